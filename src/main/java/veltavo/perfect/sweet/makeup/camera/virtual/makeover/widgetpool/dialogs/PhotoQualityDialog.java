/*
 * Shows the photo quality choices in a list and stores the one the user picks as a preference. The
 * list adapter is rebuilt in every onStart from the display list and the saved preference, so
 * refresh works only after the dialog has started. Tapping a row can open the web premium page, do
 * nothing for the row already selected, select at once, or first ask for confirmation in a warning
 * dialog. Which one happens depends on purchase state, the quality and device memory. The selected
 * row index is a static field shared by all adapter instances and read by each view holder to mark
 * its row.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ad.dialog.BaseDialog;
import intents.ActivityLauncher;
import app.colorlist.SelectableAdapter;
import app.util.ViewThrottler;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.pf.common.android.DeviceUtils;
import com.pf.common.utility.Log;

import java.util.List;

import w.dialogs.AlertDialog;

public class PhotoQualityDialog extends BaseDialog
{
    public QualityViewAdapter adapter;
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Views are looked up here so that setupAdapter, which runs later in onStart, finds
        // recyclerView already set.
        super.onCreate(savedInstanceState);
        findGridView();
        setupBackButton();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        setupAdapter();
    }

    public PhotoQualityDialog(Activity context)
    {
        super(context, R.layout.dialog_photo_quality);
    }

    public final void setupAdapter()
    {
        // A new adapter on each start re-reads the saved quality and resets the shared selected
        // index.
        adapter = new QualityViewAdapter(getHostActivity(), PhotoQuality.getDisplayList());
        recyclerView.setAdapter(adapter);
    }

    public final void setupBackButton()
    {
        // The host activity must implement ViewThrottler.ThrottleHost, or the cast throws.
        final ViewThrottler throttler = ((ViewThrottler.ThrottleHost) getHostActivity()).getThrottler();

        ImageView aboutBackBtnImage = findViewById(R.id.aboutBackBtn);
        aboutBackBtnImage.setOnClickListener(throttler.throttleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
    }

    public void refresh()
    {
        // Needs the adapter created in onStart; before that, adapter is null.
        adapter.selectSmartHd();
    }

    public static class QualityViewAdapter extends RecyclerView.Adapter<QualityViewAdapter.QualityViewHolder>
    {
        public final Activity activity;
        /**
         * Static, so it outlives any one adapter. The constructor resets it from the saved
         * preference, giving -1 when that quality is not in the list, and then no row shows as
         * selected.
         */
        public static int selectedPosition;
        public PhotoQuality currentQuality;
        public final List<PhotoQuality> qualities;

        /**
         * onCreateViewHolder maps a view type back through values(), so getItemViewType must
         * return these ordinals and the constant order must stay as it is. Each factory inflates
         * from the parent's context rather than using the inflater passed in.
         */
        public enum ViewType implements SelectableAdapter.ViewHolderFactory<QualityViewHolder>
        {
            NO_BORDER
            {
                @Override
                public QualityViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent)
                {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_with_check_circle_no_div, parent, false);
                    QualityViewHolder viewHolder = new QualityViewHolder(v);
                    return viewHolder;
                }
            },
            WITH_BORDER
            {
                @Override
                public QualityViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent)
                {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_with_check_circle, parent, false);
                    QualityViewHolder viewHolder = new QualityViewHolder(v);
                    return viewHolder;
                }
            },
            HOT
            {
                @Override
                public QualityViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent)
                {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_with_check_circle_hot_no_div, parent, false);
                    QualityViewHolder viewHolder = new QualityViewHolder(v);
                    return viewHolder;
                }
            }
        }

        public QualityViewAdapter(Activity activity, List<PhotoQuality> qualities)
        {
            this.activity = activity;
            this.qualities = qualities;
            this.currentQuality = PreferenceHelper.getPhotoQuality();
            selectedPosition= this.qualities.indexOf(currentQuality);
        }

        @Override
        public  int getItemViewType(int position)
        {
            // Only row 0 holding SMART_HD gets HOT; every other row gets NO_BORDER, and
            // WITH_BORDER is never returned here.
            int viewType = 0;
            if (position == 0)
            {
                PhotoQuality pq = qualities.get(position);
                if (pq == PhotoQuality.SMART_HD)
                {
                    viewType = ViewType.HOT.ordinal();
                }
                else
                {
                    viewType = ViewType.NO_BORDER.ordinal();
                }
            }
            else
            {
                viewType = ViewType.NO_BORDER.ordinal();
            }

            return viewType;
        }

        @Override
        public QualityViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return ViewType.values()[viewType].createViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(QualityViewHolder holder, final int position)
        {
            final PhotoQuality quality = qualities.get(position);
            holder.bindTitle(quality.getTitleRes());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                        // When purchases are possible, the row is SMART_HD and the store is not
                        // the China one, the web premium page opens for a result under the request
                        // tag. Nothing is selected on this path.
                        if(IAPInfo.getInstance().canPurchase() &&
                            quality == PhotoQuality.SMART_HD
                            && ! StoreProvider.CURRENT.isChina()
                           )
                    {
                        //////start web iap
                        String requestTag = "setting_photo_quality";
                        String requestUrl = IAPWebStoreHelper.buildPremiumPageUrl(requestTag);

                        Log.debug("PhotoQualityDialog", "startIAPWebViewActivity");

                        ActivityLauncher.startForResultWithLog(activity, requestUrl, 34567, requestTag);

                    }
                    else if (QualityViewAdapter.selectedPosition == position)
                    {
                        return;
                    }
                    else
                    {
                        // Qualities other than ULTRA_HIGH and SMART_HD are selected at once. Those
                        // two are selected at once only if no large photo has failed before and
                        // the memory size is known and above 1153024; otherwise the warning is
                        // shown, so a null memory size also leads to the warning.
                        Integer memorySize = DeviceUtils.getMemorySize();
                        if (quality != PhotoQuality.ULTRA_HIGH && quality != PhotoQuality.SMART_HD
                                || !PreferenceHelper.isApplyLargePhotoFailedOnce() && memorySize != null && memorySize > 1153024)
                        {
                            selectQuality(quality, position);
                        }
                        else
                        {
                            showWarningDialog(quality, position);
                        }
                    }
                }
            });

            // Selection is re-read from the static index on every bind, which is how
            // notifyDataSetChanged in selectQuality moves the check mark.
            holder.updateSelected(position);
        }

        @Override
        public int getItemCount()
        {
            return qualities.size();
        }

        public final void showWarningDialog(final PhotoQuality quality, final int position)
        {
            // A past large-photo failure picks the failed-once message over the message for the
            // quality. Only OK selects the quality, while Cancel just closes the warning.
            new AlertDialog.StyledBuilder(activity)
                    .setNoTitle()
                    .setMessageRes(
                            PreferenceHelper.isApplyLargePhotoFailedOnce()? R.string.setting_ultra_high_warning_failed_once:
                                    (quality == PhotoQuality.SMART_HD
                                            ? R.string.setting_smart_hd_warning
                                            : R.string.setting_ultra_high_warning))
                    .setPositiveButtonRes(R.string.dialog_Ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            selectQuality(quality, position);
                        }
                    })
                    .setNegativeButtonRes(R.string.dialog_Cancel, null)
                    .show();
        }

        // Selects SMART_HD at once, unless a warning has to be confirmed first
        public final void selectSmartHd()
        {
            // Unlike the row click, a null memory size here selects at once. A known size must be
            // above 1572864, and no large photo may have failed before.
            Integer memorySize = DeviceUtils.getMemorySize();
            if (!PreferenceHelper.isApplyLargePhotoFailedOnce() && (memorySize == null || !(memorySize <= 1.572864E06)))
            {
                // Records the selection as row 0, so the mark lands on SMART_HD only when SMART_HD
                // is the first listed quality.
                selectQuality(PhotoQuality.SMART_HD, 0);
                return;
            }
            showWarningDialog(PhotoQuality.SMART_HD, 0);
        }

        public final void selectQuality(PhotoQuality quality, int position)
        {
            // The index is updated before notifying, so every rebind sees the new selection.
            QualityViewAdapter.selectedPosition = position;
            saveQuality(quality);
            QualityViewAdapter.this.notifyDataSetChanged();
        }

        public final void saveQuality(PhotoQuality quality)
        {
            currentQuality = quality;
            // Stored in its toString form.
            PreferenceHelper.setPhotoQualityString(quality.toString());
        }

        public static class QualityViewHolder extends RecyclerView.ViewHolder
        {
            public QualityViewHolder(View itemView) {
                super(itemView);
            }

            public void bindTitle(int titleRes)
            {
                TextView textView = itemView.findViewById(R.id.bc_selector_left_text);
                textView.setText(titleRes);
            }

            public void updateSelected(int position)
            {
                if (position == QualityViewAdapter.selectedPosition)
                    itemView.setSelected(true);
                else
                    itemView.setSelected(false);
            }
        }
    }

    public final void findGridView()
    {
        // Must run before setupAdapter, which sets the adapter on this view.
        recyclerView = findViewById(R.id.theGridView);
    }
}
