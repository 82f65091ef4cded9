/*
 * Shows a video-call confirmation dialog that states the call price and, when allowed, the
 * caller's coin rate and how many minutes their balance buys. The nested Builder gathers the
 * activity, price text, listeners and coin rate, and picks the prompt string from where the call
 * starts; create copies those values into the dialog's final fields. When the dialog is created,
 * initViews looks up its views, highlights the price inside the prompt, fills the coin area
 * through updateCoinInfo and wires the back and call buttons. The balance comes from the current
 * account's user info, summing regular credit and time-limited coins.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.network.account.UserInfo;

import app.util.BooleanUtils;
import ad.dialog.BaseDialog;

public class BrandCallDialog extends BaseDialog {

    public final Activity activity;
    public final View.OnClickListener callListener;
    public final View.OnClickListener backListener;
    public final String priceText;
    public final int coinPerMin;
    public final boolean hideBalance;

    public TextView coinPerMinView;
    public TextView balancePromptView;
    public View coinPerMinAreaView;
    @StringRes
    public final int promptRes;

    public enum CallFromWhere {
        BRAND,
        BA
    }

    public static class Builder {
        public final Activity activity;
        @LayoutRes
        public final int layoutRes;
        /**
         * Defaults to false, so the dialog ignores back presses and outside touches unless
         * setCancelable2(true) is called.
         */
        public boolean cancelable;

        public View.OnClickListener primaryListener;

        public View.OnClickListener secondaryListener;

        public DialogInterface.OnDismissListener dismissListener;

        public String priceText;

        public int coinPerMin;

        public boolean hideBalance;

        @StringRes
        public int promptRes;

        /**
         * The layout is fixed here; callFromWhere only decides which prompt string initViews later
         * formats with priceText.
         */
        public Builder(Activity activity, boolean hideBalance, String priceText, CallFromWhere callFromWhere) {
            this.activity = activity;
            this.hideBalance = hideBalance;
            this.priceText = priceText;
            this.layoutRes = R.layout.dialog_one_to_one_call;
            switch(callFromWhere) {
                case BRAND:
                    promptRes = R.string.make_video_consultation_with_a_beauty_adviser;
                    break;
                case BA:
                    promptRes = R.string.start_video_consultation_with_beauty_adviser;
                    break;
                default:
                    break;
            }
        }

        public BrandCallDialog show() {
            BrandCallDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public BrandCallDialog create() {
            return new BrandCallDialog(this);
        }

        public Builder setSecondaryListener(@Nullable View.OnClickListener buttonText) {
            this.secondaryListener = buttonText;
            return this;
        }

        public Builder setPrimaryListener(@Nullable View.OnClickListener priceText) {
            this.primaryListener = priceText;
            return this;
        }

        public Builder setCancelable2(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCoinPerMin(int coinPerMin) {
            this.coinPerMin = coinPerMin;
            return this;
        }
    }

    /**
     * Adds regular credit and time-limited coins, each converted by BooleanUtils.toLong, and
     * returns 0 when there is no user info or no credit record.
     */
    public static long getTotalCredit() {
        long credit = 0;
        final UserInfo info = AccountManager.getUserInfo();
        if ( info != null && info.credit != null) {
            credit = BooleanUtils.toLong(info.credit.credit) + BooleanUtils.toLong(info.credit.timeLimitCoin);
        }
        return credit;
    }

    /**
     * Dismisses before notifying the back listener, so the listener runs with the dialog already
     * closing; a null listener just closes the dialog.
     */
    private void onBackClicked(View v) {
        dismiss();
        if (backListener != null) {
            backListener.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    public final void initViews() {
        TextView prompt = findViewById(R.id.prompt);
        ImageView btnBack = findViewById(R.id.btnBack);
        View btnCall = findViewById(R.id.btnCall);
        coinPerMinView = findViewById(R.id.coinPerMin);
        balancePromptView = findViewById(R.id.balancePrompt);
        coinPerMinAreaView = findViewById(R.id.coinPerMinArea);

        final Spannable wordtoSpan = new SpannableString(String.format(activity.getResources().getString(promptRes), priceText));
        // The highlight starts at the first '%' of the unformatted template and spans the length
        // of the price; e.g. template 'Call for %s now' with price '$5' gives start 9 and end 11,
        // exactly '$5'. This lines up only while no text before the placeholder changes length
        // when formatted.
        final int start = activity.getResources().getString(promptRes).indexOf("%");
        wordtoSpan.setSpan(new ForegroundColorSpan(activity.getResources().
                getColor(R.color.call_panel_text_color_pink)), start, priceText.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        prompt.setText(wordtoSpan);

        updateCoinInfo();

        btnBack.setOnClickListener(v -> onBackClicked(v));
        btnCall.setOnClickListener(callListener);
    }

    public void updateCoinInfo() {
        // A zero coin rate hides the area, which also keeps the minutes division below from
        // dividing by zero; INVISIBLE keeps the rate area's space in the layout, while GONE
        // removes the balance line.
        if (hideBalance || AccountManager.getUserInfo() == null || coinPerMin == 0) {
            coinPerMinAreaView.setVisibility(View.INVISIBLE);
            balancePromptView.setVisibility(View.GONE);
        }
        else {
            balancePromptView.setVisibility(View.VISIBLE);
            coinPerMinAreaView.setVisibility(View.VISIBLE);
            coinPerMinView.setText(String.format(activity.getResources().getString(R.string.coin_per_min), String.valueOf(coinPerMin)));
            // Minutes use integer division, so credit 120 plus 30 time-limited coins at 50 coins
            // per minute shows 3 minutes out of 150 coins.
            balancePromptView.setText(String.format(activity.getResources().getString(R.string.your_call_minutes_available), String.valueOf(getTotalCredit() / coinPerMin), String.valueOf(getTotalCredit())));
        }
    }

    /**
     * Copies the builder values into final fields and applies the dismiss listener and cancelable
     * flag, so later changes to the builder don't affect this dialog.
     */
    public BrandCallDialog(Builder builder) {
        super(builder.activity, builder.layoutRes, 0);
        activity = builder.activity;
        callListener = builder.primaryListener;
        backListener = builder.secondaryListener;
        priceText = builder.priceText;
        coinPerMin = builder.coinPerMin;
        hideBalance = builder.hideBalance;
        promptRes = builder.promptRes;

        setOnDismissListener(builder.dismissListener);
        setCanceledOnTouchOutside(builder.cancelable);
        setCancelable(builder.cancelable);
    }
}
