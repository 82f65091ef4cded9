/*
 * Builds a developer panel over a supplied view. The constructor wires that view's buttons and
 * switches. Each handler either writes a developer preference to DaltaRexPrefs or opens a
 * SimpleMessageDialog whose OK button acts on what was typed or selected. A live can be joined by
 * id: fetchLiveFragment turns a network live-info response into an embedded player fragment, which
 * is swapped into the host's fragment container. A live can also be opened in a separate activity
 * from a URL or an id. The dialog field is shared by every dialog: each show method replaces it,
 * and OK handlers read dialog only when clicked, so they act on the dialog that was shown last.
 */
package app.live.banner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;


import app.appinfo.PfCommons;
import app.futures.FutureCallbacks;
import app.daltarex.DaltaRexConfig;
import app.daltarex.DaltaRexPrefs;
import app.resources.ViewIds;
import app.ui.ToastHelper;

import com.android.vending.billing.util.Purchase;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.LiveReplayActivity;
import com.torletro.beautycircle.utility.LiveIntentUtils;
import com.torletro.beautycircle.utility.iab.IAPUtils;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import inapp.billing.PurchaseListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ycl.daltarex.model.Live;
import ycl.daltarex.model.network.NetworkLive;
import ycl.daltarex.model.network.NetworkLive.Status;
import ycl.daltarex.pages.live.LiveRoomInfo;
import app.daltarex.pages.live.fragment.LiveFragmentFactory;
import app.daltarex.pages.live.fragment.LiveFragmentFactory.AudienceType;
import ycl.daltarex.utility.LivePreviewImageManager;
import ycl.daltarex.w.dialogs.SimpleMessageDialog;
import ycl.daltarex.w.dialogs.SimpleMessageDialog.DialogButton;
import ycl.daltarex.w.dialogs.SimpleMessageDialog.LayoutType;

/**
 * Debug panel for live features.
 */
public class LiveDebugPanel {

    /**
     * Used to build every dialog, to start activities and as the host for purchases.
     */
    public final Activity activity;
    public final View view;
    public final FragmentManager fragmentManager;
    /**
     * Set only after a successful join by id; holds the last player fragment placed into the
     * live_player_fragment container.
     */
    public Fragment fragment;
    /**
     * Created once in the constructor and reused for every purchase started from the panel.
     */
    public final IAPUtils iapUtils;

    /**
     * All three arguments are required. The view must already contain every id looked up in
     * setupListeners, because the constructor wires them at once and a missing view fails on first
     * use.
     */
    public LiveDebugPanel(Activity activity, View view, FragmentManager manager) {
        if (activity == null || view == null || manager == null) {
            throw new IllegalArgumentException("Illegal Argument");
        }
        this.activity = activity;
        this.view = view;
        this.fragmentManager = manager;
        iapUtils = new IAPUtils(activity, false, false);
        // Runs after the final fields are assigned. cancelButton has a field initializer, so it is
        // already built before this call even though it is declared further down.
        setupListeners();
    }

    /**
     * Completes the returned future once the live-info request answers. It gets an embedded player
     * fragment when the live has started or ended and has a usable URL; otherwise it gets an
     * IllegalStateException naming the status or error code. For example, a Started response with
     * an empty secure URL and a non-empty pullUrl plays pullUrl, while an Ended response with an
     * empty replayUrl fails with "Invalid url".
     */
    public final ListenableFuture<Fragment> fetchLiveFragment(final long liveId) {
        final SettableFuture<Fragment> future = SettableFuture.create();
        NetworkLive.getLiveInfo(liveId).chainTo(new PromisedTask.ResultTask<Live.GetLiveInfoResponse>() {
            @Override
            public void onResult(Live.GetLiveInfoResponse getLiveInfoResponse) {
                Status status = Status.fromValue(getLiveInfoResponse.status);
                // Any status other than Started or Ended fails here, before any URL is looked at.
                if (status != Status.Started && status != Status.Ended) {
                    future.setException(new IllegalStateException("Invalid status:" + status));
                    return;
                }
                String pullUrl = null;
                if (Status.fromValue(getLiveInfoResponse.status) == Status.Started) {
                    //prefer the secure pull url when present
                    pullUrl = TextUtils.isEmpty(getLiveInfoResponse.pullUrlSecure) ? getLiveInfoResponse.pullUrl : getLiveInfoResponse.pullUrlSecure;
                } else if (Status.fromValue(getLiveInfoResponse.status) == Status.Ended) {
                    // Ended lives play their replay recording instead of a pull stream.
                    pullUrl = getLiveInfoResponse.replayUrl;
                }

                if (TextUtils.isEmpty(pullUrl)) {
                    future.setException(new IllegalStateException("Invalid url, status:" + status));
                    return;
                }

                // The fragment is built with the embedded container id; the caller decides where
                // it is finally attached.
                Fragment embeddedFragment = LiveFragmentFactory
                        .create(AudienceType.EMBEDDED)
                        .setContainerId(ViewIds.live_embedded_fragment_container)
                        .setRoomInfo(new LiveRoomInfo.LiveRoomInfoBuilder()
                                .setLiveInfo(getLiveInfoResponse)
                                .setPlayUrl(pullUrl)
                                .setUrlType(3).build())
                        .build();

                future.set(embeddedFragment);
            }

            @Override
            public void onErrorCode(int errCode) {
                super.onErrorCode(errCode);
                // A SettableFuture completes only when set, so without this line callers would
                // wait forever on a network error.
                future.setException(new IllegalStateException("error code:" + errCode));
            }

        });
        return future;
    }

    /**
     * Shared negative button for the log, item-count, test-case and live-id dialogs; it carries no
     * click listener of its own.
     */
    public final SimpleMessageDialog.DialogButton cancelButton =
            new SimpleMessageDialog.DialogButton(
                    "CANCEL", null, true, DialogButton.STYLE_NORMAL);

    /**
     * The most recently built dialog. Every show method overwrites it, and OK handlers read input
     * or selection from it at click time.
     */
    public SimpleMessageDialog dialog;

    /**
     * Looks up each control in view and attaches its handler; called once from the constructor.
     */
    public final void setupListeners() {
        //enter by liveid, Development testing purposes
        touchText = (TextView) view.findViewById(ViewIds.static_text_touch);
        touchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                joinLiveById();
            }
        });
        //switch player log
        final SwitchCompat playerLogSwitch = (SwitchCompat) view.findViewById(ViewIds.live_player_log_switch);
        // Each switch starts from the stored preference and writes every change straight back to
        // DaltaRexPrefs.
        playerLogSwitch.setChecked(DaltaRexPrefs.isDeveloperDumpLivePlayerLog());
        playerLogSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DaltaRexPrefs.setDeveloperDumpLivePlayerLog(isChecked);
            }
        });

        //switch message log
        final SwitchCompat messageLogSwitch = (SwitchCompat) view.findViewById(ViewIds.live_message_log_switch);
        messageLogSwitch.setChecked(DaltaRexPrefs.isDeveloperDumpMessageLog());
        messageLogSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DaltaRexPrefs.setDeveloperDumpMessageLog(isChecked);
            }
        });

        //switch status view
        final SwitchCompat statusViewSwitch = (SwitchCompat) view.findViewById(ViewIds.live_status_view_switch);
        statusViewSwitch.setChecked(DaltaRexPrefs.isDeveloperShowPlayerStatusView());
        statusViewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DaltaRexPrefs.setDeveloperShowPlayerStatusView(isChecked);
            }
        });

        //switch training live
        final SwitchCompat trainingSwitch = (SwitchCompat) view.findViewById(ViewIds.live_show_training_switch);
        trainingSwitch.setChecked(DaltaRexPrefs.isDeveloperShowTrainingLive());
        trainingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DaltaRexPrefs.setDeveloperShowTrainingLive(isChecked);
            }
        });

        //open live by url or liveId
        view.findViewById(ViewIds.test_fullscreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLiveByInput();
            }
        });

        //open debug log located in DaltaRexConfig.getLogDirectory
        ((TextView) view.findViewById(ViewIds.open_log)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listFiles returns null when the directory is missing or cannot be read; the null
                // check below treats that the same as an empty directory.
                final File[] files = new File(DaltaRexConfig.getLogDirectory()).listFiles();
                final List<File> files1 = new ArrayList<>();
                final List<String> fileNames = new ArrayList<>();
                if (files != null) {
                    for (File file : files) {
                        // Subdirectories are skipped. files1 and fileNames are filled in step, so
                        // index i in one matches index i in the other.
                        if (file.isFile()) {
                            files1.add(file);
                            fileNames.add(file.getName());
                        }
                    }
                }
                if (files1.isEmpty()) {
                    ToastHelper.show("No debug log!");
                } else {
                    // Both lists are reversed together, so the selected index in the dialog still
                    // picks the matching file.
                    Collections.reverse(files1);
                    Collections.reverse(fileNames);

                    SimpleMessageDialog.DialogButton okButton = new SimpleMessageDialog.DialogButton(
                            "OK",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // The file at the selected index is offered as plain text
                                        // to any app that handles ACTION_VIEW.
                                        intent.setDataAndType(Uri.fromFile(files1.get(dialog.getSelectedIndex())), "text/plain");
                                        activity.startActivity(intent);
                                    } catch (Throwable tr) {
                                        ToastHelper.show("No App to open log!");
                                    }
                                }
                            },
                            true,
                            DialogButton.STYLE_NORMAL);

                    // The dialog is assigned here so that the OK handler above can read its
                    // selection when clicked.
                    dialog = new SimpleMessageDialog.Builder(activity, false)
                            .setLayoutType(LayoutType.LAYOUT_TYPE_VERTICAL_BUTTON)
                            .setNegativeButton(cancelButton)
                            .setPositiveButton(okButton)
                            .setItems(fileNames)
                            .build();
                    dialog.show();
                }
            }
        });

        //video wall large item count
        view.findViewById(ViewIds.enter_video_wall_large_item_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLargeItemCountDialog();
            }
        });

        //iap purchase
        view.findViewById(ViewIds.iab_purchase_flow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPurchaseDialog();
            }
        });

        //video wall test case
        view.findViewById(ViewIds.enter_video_wall_test_case).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTestingCaseDialog();
            }
        });
    }

    /**
     * Shows a single-input dialog prefilled with a sample id. joinLiveById and openLiveByInput
     * each pass their own OK button, so this one dialog drives both flows.
     */
    public final void showLiveIdDialog(DialogButton cancelButton, DialogButton okButton) {
        dialog = new SimpleMessageDialog.Builder(activity, false)
                .setLayoutType(LayoutType.LAYOUT_TYPE_VERTICAL_BUTTON)
                .setInput(true, "221")
                .setNegativeButton(cancelButton)
                .setPositiveButton(okButton)
                .setTitle("Enter liveId", DialogButton.STYLE_INPUT)
                .build();
        dialog.show();
    }

    /**
     * Stores a typed positive number as the video wall large item count and stores 0 for anything
     * else. For example, "5" stores 5 and "-3" stores 0. "abc" throws NumberFormatException in
     * parseInt, which the catch turns into 0 and a debug log.
     */
    public final void showLargeItemCountDialog() {
        SimpleMessageDialog.DialogButton okButton = new SimpleMessageDialog.DialogButton(
                "OK",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            int count = Integer.parseInt(dialog.getInputText());
                            if (count > 0) {
                                DaltaRexPrefs.setDeveloperVideoWallLargeItemCount(count);
                            } else {
                                DaltaRexPrefs.setDeveloperVideoWallLargeItemCount(0);
                            }
                        } catch (Throwable tr) {
                            DaltaRexPrefs.setDeveloperVideoWallLargeItemCount(0);
                            Log.debug("LiveVideoCardViewHolder", "" + tr);
                        }
                    }
                },
                true,
                DialogButton.STYLE_NORMAL);

        dialog = new SimpleMessageDialog.Builder(activity, false)
                .setLayoutType(LayoutType.LAYOUT_TYPE_VERTICAL_BUTTON)
                .setInput(true, "1")
                .setNegativeButton(cancelButton)
                .setPositiveButton(okButton)
                .setTitle("Set live video wall large item count", DialogButton.STYLE_INPUT)
                .build();
        dialog.show();
    }

    /**
     * Saves the typed text as the video wall test case without checking it against the values
     * named in the title. It resets the large item count to 0 whatever is typed, and if reading
     * the input throws, both settings are cleared.
     */
    public final void showTestingCaseDialog() {
        SimpleMessageDialog.DialogButton okButton
                = new SimpleMessageDialog.DialogButton("OK",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DaltaRexPrefs.setDeveloperVideoWallTestCase(dialog.getInputText());
                            DaltaRexPrefs.setDeveloperVideoWallLargeItemCount(0);
                        } catch (Throwable tr) {
                            DaltaRexPrefs.setDeveloperVideoWallTestCase("");
                            DaltaRexPrefs.setDeveloperVideoWallLargeItemCount(0);
                            Log.debug("LiveVideoCardViewHolder", "" + tr);
                        }
                    }
                },
                true,
                DialogButton.STYLE_NORMAL);

        dialog = new SimpleMessageDialog.Builder(activity, false)
                .setLayoutType(LayoutType.LAYOUT_TYPE_VERTICAL_BUTTON)
                .setInput(true, "A")
                .setNegativeButton(cancelButton)
                .setPositiveButton(okButton)
                .setTitle("Set live video wall testing case! Can be either \"A\" or \"B\".", DialogButton.STYLE_INPUT)
                .build();
        dialog.show();
    }

    /**
     * Asks for confirmation and, on Purchase, starts an in-app purchase of a fixed product through
     * iapUtils. A failure is reported in a toast with its error code.
     */
    public final void showPurchaseDialog() {
        // This local button shadows the shared cancelButton field and uses the emphasized style.
        final DialogButton cancelButton
                = new DialogButton("Cancel",
                null,
                true,
                DialogButton.STYLE_EMPHASIZED);
        View.OnClickListener okOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iapUtils.purchase(activity, "ymk_coin_package_tier1",
                        new PurchaseListener() {
                            @Override
                            public void onFailure(int errorCode) {
                                ToastHelper.showText("purchase failed. errorCode: " + errorCode);
                            }

                            @Override
                            public void onPurchased(Purchase purchase) {

                            }
                        }
                );
            }
        };
        SimpleMessageDialog.DialogButton okButton
                = new SimpleMessageDialog.DialogButton("Purchase", okOnClickListener,
                true,
                DialogButton.STYLE_NORMAL);

        dialog = new SimpleMessageDialog.Builder(activity, false)
                .setLayoutType(LayoutType.LAYOUT_TYPE_VERTICAL_BUTTON)
                .setNegativeButton(cancelButton)
                .setPositiveButton(okButton)
                .setTitle("Are you sure to purchase the coins for 0.99 USD?", DialogButton.STYLE_INPUT)
                .build();
        dialog.show();
    }

    /**
     * Reads a live id from the dialog. For a non-zero id it fetches the embedded player fragment
     * and, separately, requests the live info again to show a preview image. Input "0" shows a
     * toast and calls openEpg; non-numeric input throws in parseLong and is only logged.
     */
    public final void joinLiveById() {
        DialogButton okButton = new DialogButton(
                "OK",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            final long liveId = Long.parseLong(dialog.getInputText());
                            if (liveId == 0) {
                                ToastHelper.show("Invalid liveId!");
                                LiveIntentUtils.openEpg(activity);
                                return;
                            }

                            final FutureCallback<Fragment> callback = new FutureCallback<Fragment>() {

                                @Override
                                public void onSuccess(final Fragment fragment) {
                                    //fetch live success
                                    touchText.setText("");
                                    // The fragment is kept in the field and replaces whatever is
                                    // in live_player_fragment. commit schedules the transaction
                                    // rather than running it at once.
                                    LiveDebugPanel.this.fragment = fragment;
                                    final FragmentTransaction ft = fragmentManager.beginTransaction();
                                    ft.replace(ViewIds.live_player_fragment, LiveDebugPanel.this.fragment);
                                    ft.commit();
                                }

                                @Override
                                public void onFailure(final Throwable throwable) {
                                    //fetch live fail
                                    ToastHelper.show(throwable.getMessage());
                                    // Any fetch failure, including a bad status or missing URL
                                    // reported by fetchLiveFragment, shows its message and falls
                                    // back to openEpg.
                                    LiveIntentUtils.openEpg(activity);
                                }
                            };
                            // The player fetch and the snapshot request below are independent
                            // calls; neither waits for the other.
                            FutureCallbacks.addCallback(fetchLiveFragment(liveId), callback);

                            //----------------------
                            //Set live room snapshot
                            //----------------------
                            NetworkLive.getLiveInfo(liveId).chainTo(new PromisedTask.ResultTask<Live.GetLiveInfoResponse>() {
                                @Override
                                public void onResult(final Live.GetLiveInfoResponse getLiveInfoResponse) {

                                    // The response is handed to the UI thread before any view is
                                    // looked up or changed.
                                    PfCommons.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ImageView liveRoomBackground =
                                                    (ImageView) view.findViewById(ViewIds.live_preview_anim);
                                            // With no preview view, no response or no snapshots,
                                            // nothing is displayed and the current background
                                            // stays as it is.
                                            if (liveRoomBackground == null ||
                                                    getLiveInfoResponse == null ||
                                                    getLiveInfoResponse.snapshots == null ||
                                                    getLiveInfoResponse.snapshots.isEmpty()) {
                                                return;
                                            }
                                            // The image is loaded by live id, not from the
                                            // snapshot list; the list only decides whether to try.
                                            LivePreviewImageManager.display(liveId, liveRoomBackground);
                                        }
                                    });
                                }
                            });
                        } catch (Throwable tr) {
                            Log.debug("LiveVideoCardViewHolder", "" + tr);
                        }
                    }
                },
                true,
                DialogButton.STYLE_NORMAL);

        showLiveIdDialog(cancelButton, okButton);
    }

    /**
     * Accepts either a stream URL or a live id. Text starting with "http" (so "https" too) opens
     * the replay activity directly with that URL and an empty live-info response. Anything else is
     * parsed as an id and fetched; it opens in the replay screen when Ended and in the live screen
     * for any other status.
     */
    public final void openLiveByInput() {
        DialogButton okButton = new DialogButton(
                "OK",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String input = dialog.getInputText();
                            if (input.startsWith("http")) {
                                Intents.IntentBuilder intentBuilder = Intents.IntentBuilder.from(activity).setClass(LiveReplayActivity.class);
                                // The room info is passed as its toString form under this key.
                                // ExoPlayer's inferContentType picks the URL type from the URL,
                                // for example treating a path ending in .m3u8 as HLS.
                                intentBuilder.getIntent().putExtra("BaseLiveFragment_KEY_LIVE_ROOM_INFO", new LiveRoomInfo.LiveRoomInfoBuilder()
                                        .setLiveInfo(new Live.GetLiveInfoResponse())
                                        .setPlayUrl(input)
                                        .setUrlType(com.google.android.exoplayer2.util.Util.inferContentType(input))
                                        .build()
                                        .toString());
                                intentBuilder.start();
                            } else {
                                // Zero is rejected as in joinLiveById; a non-numeric value throws
                                // here and is only logged by the outer catch.
                                final long liveId = Long.parseLong(dialog.getInputText());
                                if (liveId == 0) {
                                    ToastHelper.show("Invalid liveId!");
                                    LiveIntentUtils.openEpg(activity);
                                    return;
                                }
                                FutureCallbacks.addCallback(LiveIntentUtils.fetchLiveInfo(liveId), new FutureCallback<Live.GetLiveInfoResponse>() {
                                    @Override
                                    public void onSuccess(final Live.GetLiveInfoResponse response) {
                                        if (Status.fromValue(response.status) == Status.Ended) {
                                            LiveIntentUtils.newReplayIntentBuilder(activity).setLiveInfo(response).start();
                                        } else {
                                            LiveIntentUtils.newLiveIntentBuilder(activity).setLiveInfo(response).start();
                                        }
                                    }

                                    // A failed lookup is logged and falls back to openEpg.
                                    @Override
                                    public void onFailure(final Throwable throwable) {
                                        Log.debug("LiveVideoCardViewHolder", "" + throwable);
                                        LiveIntentUtils.openEpg(activity);
                                    }
                                });
                            }
                        } catch (Throwable tr) {
                            Log.debug("LiveVideoCardViewHolder", "" + tr);
                        }
                    }
                },
                true,
                DialogButton.STYLE_NORMAL);

        showLiveIdDialog(cancelButton, okButton);
    }

    /**
     * Assigned in setupListeners and cleared when a live is joined successfully.
     */
    public TextView touchText;

    /**
     * Returns the same IAPUtils instance that the constructor created.
     */
    public IAPUtils getIapUtils() {
        return iapUtils;
    }
}
