/*
 * Consultation settings page with a back button, a country row and a feedback row. On init it
 * requests the available countries asynchronously. When the list arrives, it keeps the stored
 * country if that country is in the list and otherwise takes the first entry. It applies that
 * choice through CountryPickerActivity.setCountry only when the choice differs from the stored
 * locale code, and clears the SKU cache afterwards. An empty result or a failed lookup applies the
 * United States instead. The country row opens ConsultationCountryActivity, and onResumed rewrites
 * the row's region name so a change made there shows on return.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.country.Country;
import app.feedback.FeedbackEntryActivity;
import app.content.LocaleHelper;
import app.content.ListItemBinder;
import app.futures.FutureCallbacks;
import app.util.CollectionUtils;
import app.util.LocaleUtils2;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.util.concurrent.FutureCallback;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

public class ConsultationSettingActivity extends FeedbackEntryActivity {

    /**
     * Holds the text view returned by bindGotoItem in initData; it stays null until then, which is
     * why onResumed checks it.
     */
    public TextView countryNameView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_consultation_setting;
    }

    @Override
    public String getScreenName() {
        return "CONSULTATION_SETTING_PAGE_ACTIVITY";
    }

    @Override
    public void initData()
    {
        // The back button is looked up twice and wired only if the layout contains it.
        if(findViewById(R.id.btn_setting_back) != null){
            findViewById(R.id.btn_setting_back).setOnClickListener(backClickListener);
        }

        FutureCallbacks.addCallback(LocaleHelper.getAvailableLocales(), new FutureCallback<List<Country>>() {
            @Override
            public void onSuccess(@Nullable List<Country> result) {
                // A null or empty list is handled as a download failure, which falls through to
                // the United States default below.
                if (CollectionUtils.isEmpty(result)) {
                    onFailure(new YMKNetworkAPI.DownloadFailedException());
                    return;
                }

                Country country;
                final String savedCode = LocaleHelper.getStoredLocale();
                // With a stored code found among the available countries, the country is rebuilt
                // from the stored language and country; otherwise the first available country is used.
                if (!TextUtils.isEmpty(savedCode) && isAvailable(result, savedCode)) {
                    Locale selectedLocale = new Locale(LocaleHelper.getLanguage(), LocaleHelper.getCountry());
                    country = new Country(selectedLocale, LocaleUtils2.getEffectiveLocale());
                } else {
                    // Safe to index because the empty case returned above.
                    country = result.get(0);
                }

                // The comparison ignores case, so a stored code and a country code that differ
                // only in letter case count as equal and nothing is re-applied.
                if (!LocaleHelper.getStoredLocale().equalsIgnoreCase(country.getCode())) {
                    // The session is created with createSession(0L, 0) and closed by setCountry's
                    // cleanup; the Runnable clears the SKU cache only after the caches were
                    // cleaned successfully.
                    CountryPickerActivity.setCountry(country, getSupportForSetCountry(ConsultationSettingActivity.this).createSession(0L, 0), new Runnable() {
                        @Override
                        public void run() {
                            SkuManager2.clearCache();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable failure) {
                // Fallback with Locale.US for both arguments and no follow-up action.
                CountryPickerActivity.setCountry(new Country(Locale.US, Locale.US), getSupportForFailure(ConsultationSettingActivity.this).createSession(0L, 0), null);
            }
        });

        countryNameView = ListItemBinder.bindGotoItem(
            findViewById(R.id.btn_change_country),
            R.string.setting_countries,
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the consultation country picker, whose dismissal starts consultation
                    // mode.
                    Intent intent = new Intent(getApplicationContext(), ConsultationCountryActivity.class);
                    startActivity(intent);
                }
            });

        //feedback
        ListItemBinder.bindGotoItem(findViewById(R.id.btn_send_feedback), R.string.setting_feedback, feedbackClickListener);
        // The row is shown explicitly after it is bound, so it is visible whatever its visibility
        // in the layout.
        findViewById(R.id.btn_send_feedback).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResumed() {
        super.onResumed();

        // Re-reads the region name on every resume so it reflects a country picked in the activity
        // started above.
        TextView countryNameView = this.countryNameView;
        if (countryNameView != null) {
            countryNameView.setText(LocaleHelper.getRegionName());
        }
    }

    /**
     * Both accessors return the same support field; they differ only in the call site that uses
     * them.
     */
    public static BaseFragmentActivity.Support getSupportForSetCountry(ConsultationSettingActivity activity) {
        return activity.support;
    }

    public static BaseFragmentActivity.Support getSupportForFailure(ConsultationSettingActivity activity) {
        return activity.support;
    }

    /**
     * Returns true on the first case-insensitive code match; null list entries are skipped, and
     * code must be non-null because it is the receiver.
     */
    private static boolean isAvailable(List<Country> countries, String code) {
        for (Country available : countries) {
            if (available != null && code.equalsIgnoreCase(available.getCode())) {
                return true;
            }
        }
        return false;
    }
}
