/*
 * Sends the mails queued by ConsultationShareImageUnit and shows their progress on a bar. onCreate
 * binds the views, then checks the network: with none, the error text is shown; otherwise
 * sendPendingMail starts sending and subscribes to the progress stream on the main thread.
 * Completion or an error hides the bar and the "sending" text and shows the information view;
 * onDestroy disposes of the subscription.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationShareImageUnit;

import com.pf.common.utility.NetworkUtils;

import io.reactivex.disposables.Disposable;

public class SendMailProgressActivity extends BaseFragmentActivity {
    private ProgressBar progressBar;
    private TextView sendMailInformation;
    private View sendingMailText;
    private Disposable sendDisposable;

    private void sendPendingMail() {
        // sendUnsentMails starts the send and returns the pending count together with a progress
        // stream.
        ConsultationShareImageUnit.UnsentEmailUnit.SendState sendState = ConsultationShareImageUnit.sendUnsentMails();
        int totalMail = sendState.pendingCount;
        // With nothing pending no subscription is made, so sendDisposable stays null, which
        // onDestroy checks for.
        if (totalMail == 0) {
            showSendComplete();
            return;
        }
        // The bar's max is the pending count, so with 5 pending a progress value of 2 fills two
        // fifths of the bar.
        progressBar.setMax(totalMail);

        // Results are moved to the main thread because every callback here touches views.
        sendDisposable = sendState.progress.
                observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).
                doOnComplete(this::showSendComplete).
                subscribe(
                        value -> progressBar.setProgress(value),
                        e -> showNetworkError()
                );
    }

    private void showNetworkError() {
        sendingMailText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        sendMailInformation.setVisibility(View.VISIBLE);
        // Unlike completion, the network error also sets the message text.
        sendMailInformation.setText(R.string.network_not_available);
    }

    private void showSendComplete() {
        sendingMailText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        sendMailInformation.setVisibility(View.VISIBLE);
    }

    private void checkNetworkAndSend() {
        if (!NetworkUtils.isNetworkAvailable(Globals.getInstance())) {
            showNetworkError();
        } else {
            sendPendingMail();
        }
    }

    private void init() {
        findViewById(R.id.topToolBarBackBtnContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendMailProgressActivity.this.onBackPressed();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        sendMailInformation = (TextView) findViewById(R.id.send_mail_information);
        sendingMailText = findViewById(R.id.sending_mail_text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_mail);

        // init must run before checkNetworkAndSend because the send and error paths use the view
        // fields it sets.
        init();

        checkNetworkAndSend();
    }

    @Override
    public void onDestroy() {
        if (sendDisposable != null) {
            sendDisposable.dispose();
        }
        super.onDestroy();
    }

}
