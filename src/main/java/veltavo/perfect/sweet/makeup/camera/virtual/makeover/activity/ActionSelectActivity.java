/*
 * Shows a small chooser popup for a redirect URL passed in the launching intent. Picking the photo
 * library or the camera forwards the URL to ActionUrlHelper in Edit or Live mode, and tapping
 * outside just closes the popup. Both click handlers parse the same RedirectUrl extra and branch
 * on its first path segment, compared against string resources. Each handler then finishes the
 * activity with a fade-out. A one-shot layout listener places the popup next to the on-screen
 * rectangle described by the URL's _tryIt query parameters, or centres it on the display when
 * those are absent or unparsable. The OldIntent extra is handed through to each opener.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

import app.lantetor.LookCategoryCache;
import app.util.CollectionUtils;
import app.util.ResourceUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPListingHelper;

import checks.Preconditions2;

import java.util.List;

public class ActionSelectActivity extends BaseFragmentActivity {
    private static final String TAG = "ActionSelectActivity";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actionselect);
        Intent intent = getIntent();
        // Both extras are captured once here and read later by the listeners; a null RedirectUrl
        // makes each Uri.parse below throw, and every handler catches that.
        String redirectUrl = intent.getStringExtra("RedirectUrl");
        Intent oldIntent = intent.getParcelableExtra("OldIntent");

        View itemPhotoLibrary = findViewById(R.id.itemPhotoLibrary);
        // Each view lookup is null-checked, so a layout without that item simply gets no listener.
        if (itemPhotoLibrary != null) {
            itemPhotoLibrary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Everything is wrapped so that a malformed URL or a failing opener only logs,
                    // and the finally block closes the chooser on every path, success or failure.
                    try {
                        Uri uri = Uri.parse(redirectUrl);

                        List<String> paths = uri.getPathSegments();
                        // Dispatch is on the first path segment only; an empty path skips the
                        // three named branches and falls to the generic look opener. The library
                        // item passes the Edit mode in every branch.
                        if (!CollectionUtils.isEmpty(paths) && getString(R.string.tryEffect).equals(paths.get(0))) {
                            ActionUrlHelper.openEditOrLive(ActionSelectActivity.this, uri, "Edit", oldIntent);
                        } else if (!CollectionUtils.isEmpty(paths) && getString(R.string.tryMakeupCollection).equals(paths.get(0))) {
                            // The collection branch registers its guid before opening; query keys
                            // are case-sensitive, so this reads lowercase guid while the looks
                            // branch below reads Guid.
                            IAPListingHelper.addCollectionGuid(uri.getQueryParameter("guid"));
                            ActionUrlHelper.openTryMakeupCollectionEdit(ActionSelectActivity.this, uri, "Edit", oldIntent);
                        } else if (!CollectionUtils.isEmpty(paths) && getString(R.string.a_try_nft_look).equals(paths.get(0))) {
                            // This opener takes its mode as an editMode query parameter
                            // concatenated onto the raw string rather than as a separate argument.
                            ActionUrlHelper.openTryNftLook(ActionSelectActivity.this, Uri.parse(redirectUrl + "&editMode=Edit"), oldIntent);
                        } else {
                            // Any other first segment, including the looks segment, ends in
                            // openTryLookFromUri; the looks case also records its Guid as pending
                            // first.
                            if (!CollectionUtils.isEmpty(paths) && getString(R.string.a_trylooks).equals(paths.get(0))) {
                                LookCategoryCache.addPendingLookGuid(uri.getQueryParameter("Guid"));
                            }
                            ActionUrlHelper.openTryLookFromUri(ActionSelectActivity.this, uri, oldIntent);
                        }
                    } catch (Throwable t) {
                        Log.e(TAG, "", t);
                    } finally {
                        exitWithAnimation();
                    }
                }
            });
        }

        View itemTakePhoto = findViewById(R.id.itemTakePhoto);
        if (itemTakePhoto != null) {
            itemTakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Uri uri =Uri.parse(redirectUrl);

                        List<String> paths = uri.getPathSegments();
                        // Mirrors the library handler but passes Live, and its fallback for
                        // unmatched paths is openFilterLook instead of openTryLookFromUri.
                        if (!CollectionUtils.isEmpty(paths) && getString(R.string.tryEffect).equals(paths.get(0))) {
                            ActionUrlHelper.openEditOrLive(ActionSelectActivity.this, uri, "Live", oldIntent);
                        } else if (!CollectionUtils.isEmpty(paths) && getString(R.string.tryMakeupCollection).equals(paths.get(0))) {
                            IAPListingHelper.addCollectionGuid(uri.getQueryParameter("guid"));
                            ActionUrlHelper.openTryMakeupCollectionEdit(ActionSelectActivity.this, uri, "Live", oldIntent);
                        } else if (!CollectionUtils.isEmpty(paths) && getString(R.string.a_try_nft_look).equals(paths.get(0))) {
                            ActionUrlHelper.openTryNftLook(ActionSelectActivity.this, Uri.parse(redirectUrl + "&editMode=Live"), oldIntent);
                        } else {
                            if (!CollectionUtils.isEmpty(paths) && getString(R.string.a_trylooks).equals(paths.get(0))) {
                                LookCategoryCache.addPendingLookGuid(uri.getQueryParameter("Guid"));
                            }
                            ActionUrlHelper.openFilterLook(ActionSelectActivity.this, uri, oldIntent);
                        }
                    } catch (Throwable t) {
                        Log.e(TAG, "", t);
                    } finally {
                        exitWithAnimation();
                    }
                }
            });
        }

        final View wrapView = findViewById(R.id.item_wrap_photo);
        if (wrapView != null) {
            wrapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Unregistering first makes the positioning run once, on the first layout
                    // pass, when the popup's width and height have been measured; before that
                    // getWidth and getHeight would still be 0.
                    wrapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    try {
                        Uri uri = Uri.parse(redirectUrl);
                        // A missing or non-numeric position parameter makes this block throw and
                        // sends control to the centring fallback.
                        int x = Integer.parseInt(Preconditions2.checkNotNull(uri.getQueryParameter("_tryItPositionX")));
                        int y = Integer.parseInt(Preconditions2.checkNotNull(uri.getQueryParameter("_tryItPositionY")));
                        int w = Integer.parseInt(Preconditions2.checkNotNull(uri.getQueryParameter("_tryItWidth")));
                        int h = Integer.parseInt(Preconditions2.checkNotNull(uri.getQueryParameter("_tryItHeight")));
                        // Centres the popup horizontally over the target rectangle: with x=100,
                        // w=200 and a popup width of 120, x becomes 100+100-60=140.
                        x = x + w / 2 - wrapView.getWidth() / 2;
                        // Candidate top edge that puts the popup above the rectangle with a t2dp
                        // gap; with y=400 and a popup height of 180 it stays positive, so the
                        // popup goes above.
                        int top = y - wrapView.getHeight() - ResourceUtils.dimenPixels(R.dimen.t2dp);
                        if (top >= 0) {
                            wrapView.setX(x);
                            wrapView.setY(top);
                        } else {
                            wrapView.setBackgroundResource(R.drawable.bg_actionselect_rotate);
                            wrapView.setX(x);
                            wrapView.setY((float) (y + h + ResourceUtils.dimenPixels(R.dimen.t2dp)));
                        }
                    } catch (Exception e) {
                        // Fallback centres the popup on the whole display and sets the default
                        // background.
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        wrapView.setBackgroundResource(R.drawable.bg_actionselect);
                        wrapView.setX((metrics.widthPixels - wrapView.getWidth()) / 2f);
                        wrapView.setY((metrics.heightPixels - wrapView.getHeight()) / 2f);
                    }
                }
            });
        }

        View itemOutside = findViewById(R.id.itemOutside);
        if (itemOutside != null) {
            itemOutside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping outside the popup dismisses it without opening anything.
                    exitWithAnimation();
                }
            });
        }
    }

    /**
     * Finishes and replaces the exit transition with no enter animation and a fast fade-out of
     * this screen; the override must come right after finish to apply to this transition.
     */
    public final void exitWithAnimation() {
        finish();
        overridePendingTransition(0, R.anim.fade_out_faster);
    }
}
