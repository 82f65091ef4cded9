/*
 * Lets the user post the current makeup look to the BcLib social feed, either as a plain post or
 * as a contest entry. onCreate checks that makeup state exists and, if so, init reads the intent
 * extras, loads the thumbnail, the detail views and the look categories, and wires the UI. Tapping
 * share runs a chain of checks and then requests an account token for a ShareLookTask. That task
 * builds the post info, applies face data, and then either posts directly, reuses an existing
 * look's metadata, or uploads the look files first. Every route ends in shareToContest, which
 * opens the share-in screen and sets posted, so onStart finishes the activity when the user
 * returns. The sharing flag stops a second launch, and dismissLoading closes the busy toolbar that
 * setupToolbar opened.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import app.content.dao.MediaRecord;
import app.cpu.BaseAnimatedDialog;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.appinfo.PfCommons;
import app.imagecache.ImageBufferUtils;
import app.network.response.BaseResponse;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.NetworkTrigger;
import app.util.ResourceUtils;
import app.util.StringUtils2;
import app.util.ViewSet;
import face.FaceData;
import app.editflow.WindowController;
import ad.dialog.BackPressListener;
import makeup.state.BeautifierStateHelper;
import rx.CompletableObservers;
import rx.ErrorConsumers;
import rx.ListenableFutures;
import analytics.RegisterEvent;
import app.template.serializer.ErrorMessageFormatter;
import zenlavia.ZenlaViaInfo;
import com.pf.common.network.NetworkResponse;
import app.response.MakeupItemListResponse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKShareLooksEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.editview.savemylook.DetailAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.LookPostMaker;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.CopyLinkUtil;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.ContestUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.face.FaceDataUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.beautycircle.BcLib;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.ShareInActivity;
import com.torletro.beautycircle.controller.adapter.SmartTagAdapter;
import com.torletro.beautycircle.controller.clflurry.BC_CreatePost_From_UsageEvent;
import com.torletro.beautycircle.model.LookType;
import com.torletro.beautycircle.model.network.BcNetwork;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.JdkFutureAdapters;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.PromisedTask;

import io.reactivex.functions.Consumer;

import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import w.dialogs.AlertDialog;

public class LookSharingActivity extends BaseFragmentActivity {
   public TextView categoryNameText;
   public ListView categoryMenu;
   public RecyclerView tagsMenu;
   public View arrowDownView;
   public View shareView;
   /**
    * Look guid taken from the "Guid" extra and handed to ShareLookTask as the look to post.
    */
   public String guid;
   public EditText aboutEdit;
   /**
    * Pending category request from loadCategories; dismissLoading cancels it, so a back press
    * during loading also cancels the request.
    */
   public PromisedTask<?, ?, ?> loadTask;
   /**
    * Set after the first offline failure in loadCategories so that only one network-return reload
    * is ever registered per activity instance.
    */
   public boolean retried;
   /**
    * Busy indicator that setupToolbar opens and dismissLoading closes; shareToContest also swaps
    * its view for an empty Space.
    */
   public WindowController toolbar;
   public View maskView;
   public String contestTitle;
   /**
    * Holds -1 when no "ContestID" extra was given, which is the value hasContest tests against.
    */
   public long contestId;
   public String contestDescription;
   public Bundle extraBundle;
   /**
    * True while a share-in launch is in progress; shareToContest does nothing while it is set. It
    * is cleared by a postLook error or by any result for request code 48166.
    */
   public boolean sharing;
   /**
    * Set once the share-in screen has been launched; onStart then finishes this activity.
    */
   public boolean posted;
   public String packGuid;
   public String itemGuid;
   public String bgGuid;
   public LookSharingActivity.CategoryAdapter categoryAdapter;
   public PanelDataCenter.LookType lookType;
   /**
    * Current smart tags. setTags replaces the whole list, and the same list object is passed on as
    * the post's keywords.
    */
   public ArrayList<String> tags;

   public LookSharingActivity() {
      this.lookType = PanelDataCenter.LookType.NONE;
      this.tags = new ArrayList<>();
   }

   /**
    * Finds the face to use for the post. If imageId has no image state, the result is NO_FACE.
    * Otherwise the code loads the current session file (global session path + "/" + file name),
    * detects faces with no rotation, and picks the one at the state's faceIndex. An empty
    * detection result also gives NO_FACE. An index past the end of the list throws, and the error
    * reaches the Single that wraps this call.
    */
   public static FaceData detectFaceData(final StatusManager statusManager, final long imageId, final SessionManager session) throws Exception {
      ImageStateInfo state;
      state = statusManager.getImageStateOf(imageId);

      if (state == null) {
         return FaceDataUnit.NO_FACE;
      } else {
         // The buffer path comes from the session's current image state, while the face index
         // comes from the state looked up by imageId.
         final ImageBufferWrapper image = ImageBufferUtils.loadBuffer(StatusManager.getGlobalSessionPath() + "/" + session.getCurrentImageState().getSessionFileName(), false);
         final List<FaceData> faces = VenusHelper.getInstance().detectFaces(image, UIImageOrientation.ImageRotate0);
         return CollectionUtils.isEmpty(faces) ? FaceDataUnit.NO_FACE : faces.get(state.faceIndex);
      }
   }

   /**
    * Only the NO_FACE sentinel is skipped, and it is compared by identity. Either way the returned
    * Completable is already complete, so flatMapCompletable moves on right away.
    */
   public static io.reactivex.CompletableSource applyFaceData(final FaceData faceData) throws Exception {
      if (faceData != FaceDataUnit.NO_FACE) {
         final BeautifierEditCenter mBeautifierEditCenter;
         mBeautifierEditCenter = BeautifierEditCenter.getInstance();
         mBeautifierEditCenter.setFaceData(faceData.getFaceId(), faceData.getRotation(), faceData.getBounds(), faceData.getLandmarks(), faceData.getFaceInfo().getShape());
      }

      return io.reactivex.Completable.complete();
   }

   /**
    * Runs on the main thread once detailAdapter.loadItems completes. The adapter is set to
    * disabled before its views are added to details_layout.
    */
   private void showDetails(final DetailAdapter adapter) throws Exception {
      adapter.setEnabledState(false);
      LookPostMaker.addDetailViews(adapter, (ViewGroup)this.findViewById(R.id.details_layout));
   }

   @Override
   public void handleBackPress() {
      if (this.isPaused()) {
         return;
      }

      super.handleBackPress();
      this.dismissLoading();
   }

   /**
    * Called only when finishIfSessionInvalid returned false. The order matters: shareView,
    * maskView, categoryMenu and arrowDownView must all be assigned before the final
    * hideCategoryMenu and loadCategories calls, because loadCategories calls setupToolbar, and
    * setupToolbar uses shareView.
    */
   public final void init() {
      YMKShareLooksEvent.setTitleEdited(false);
      YMKShareLooksEvent.reset();
      this.guid = this.getIntent().getStringExtra("Guid");
      if (this.getIntent().hasExtra("LOOK_TYPE")) {
         this.lookType = PanelDataCenter.LookType.fromKey(this.getIntent().getStringExtra("LOOK_TYPE"));
      }

      // getLongExtra returns -1 when the extra is missing, and hasContest treats that as "no
      // contest".
      this.contestId = this.getIntent().getLongExtra("ContestID", -1L);
      this.contestTitle = this.getIntent().getStringExtra("ContestTitle");
      this.contestDescription = this.getIntent().getStringExtra("ContestDescription");
      this.packGuid = this.getIntent().getStringExtra("packGuid");
      this.itemGuid = this.getIntent().getStringExtra("itemGuid");
      this.bgGuid = this.getIntent().getStringExtra("bgGuid");
      this.extraBundle = this.getIntent().getBundleExtra("ExtraBundle");
      // In contest mode the headings change. When the user is also logged in for contests, the
      // category picker is hidden, because that path posts through shareToContest without a
      // category.
      if (this.hasContest()) {
         ((TextView)this.findViewById(R.id.share_your_look)).setText(R.string.contest_submission);
         ((TextView)this.findViewById(R.id.descriptionText)).setText(R.string.share_to_beauty_circle_look_contest);
         if (ContestUnit.isLoggedIn()) {
            this.findViewById(R.id.look_category).setVisibility(View.GONE);
         }
      }

      this.loadMyLookThumbnail();
      this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            LookSharingActivity.this.onBackPressed();
         }
      });
      final DetailAdapter detailAdapter = new DetailAdapter(this, BeautifierStateHelper.getLastMakeupState());
      // The disposable is tied to the activity. The details are shown on the main thread after the
      // items load, and errors are only logged.
      this.addDisposable(detailAdapter.loadItems().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(() -> LookSharingActivity.this.showDetails(detailAdapter), ErrorConsumers.errorLogger));
      this.shareView = this.findViewById(R.id.share_to);
      this.shareView.setOnClickListener(new LookSharingActivity.ShareClickListener());
      this.aboutEdit = (EditText)this.findViewById(R.id.about);
      String text = this.getString(R.string.try_look_with_youcam_makeup);
      // The default caption is the string resource followed by an HTML character reference, which
      // fromHtml turns into the displayed character.
      text = text + " &#x1F60D;";
      this.aboutEdit.setText(StringUtils2.fromHtml(text));
      this.aboutEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         boolean cleared;

         @Override
         public void onFocusChange(View view, boolean hasFocus) {
            // Runs on every focus change, gained or lost, so the title counts as edited even if
            // the user types nothing.
            YMKShareLooksEvent.setTitleEdited(true);
            (new YMKShareLooksEvent(YMKShareLooksEvent.Operation.POST_TITLE.getName())).logSync();
            // The placeholder text is cleared the first time the field is touched
            if (!this.cleared) {
               LookSharingActivity.getAboutEdit(LookSharingActivity.this).getText().clear();
               this.cleared = true;
            }

            // When the caption field loses focus, the soft keyboard is hidden. The null check
            // covers the case where no input service is returned.
            if (view == LookSharingActivity.getAboutEdit(LookSharingActivity.this) && !hasFocus) {
               InputMethodManager inputMethodManager = (InputMethodManager)LookSharingActivity.this.getSystemService("input_method");
               if (inputMethodManager != null) {
                  inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
               }
            }

         }
      });
      // A contest title, when one is given, replaces the default caption set above.
      if (!TextUtils.isEmpty(this.contestTitle)) {
         this.aboutEdit.setText(this.contestTitle);
      }

      this.arrowDownView = this.findViewById(R.id.arrow_down);
      this.arrowDownView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            (new YMKShareLooksEvent(YMKShareLooksEvent.Operation.CATEGORY.getName())).logSync();
            LookSharingActivity.openCategoryMenu(LookSharingActivity.this);
         }
      });
      this.maskView = this.findViewById(R.id.click_mask);
      this.maskView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            LookSharingActivity.closeCategoryMenu(LookSharingActivity.this);
         }
      });
      this.categoryMenu = (ListView)this.findViewById(R.id.category_menu);
      this.categoryMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // categoryAdapter is only assigned after loadCategories completes. Until then the menu
            // has no adapter and so has no items to click.
            LookType selected = (LookType)LookSharingActivity.getCategoryMenu(LookSharingActivity.this).getAdapter().getItem(position);
            LookSharingActivity.getCategoryAdapter(LookSharingActivity.this).setSelectedPosition(position);
            LookSharingActivity.getCategoryNameText(LookSharingActivity.this).setText(selected.name);
            LookSharingActivity.closeCategoryMenu(LookSharingActivity.this);
         }
      });
      this.tagsMenu = (RecyclerView)this.findViewById(R.id.post_tags_menu);
      this.tagsMenu.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
         private final GestureDetector gestureDetector;

         {
            // Any single tap on the tag list, wherever it lands, opens the tag editor.
            this.gestureDetector = new GestureDetector(LookSharingActivity.getTagsMenu(LookSharingActivity.this).getContext(), new GestureDetector.SimpleOnGestureListener() {
               @Override
               public boolean onSingleTapUp(MotionEvent event) {
                  LookSharingActivity.launchTagEditor(LookSharingActivity.this);
                  return true;
               }
            });
         }

         @Override
         public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            this.gestureDetector.onTouchEvent(event);
            // SimpleOnItemTouchListener returns false here, so the detector only watches the
            // event. The list still scrolls and its children still get their touches.
            return super.onInterceptTouchEvent(recyclerView, event);
         }
      });
      this.findViewById(R.id.add_tag_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            LookSharingActivity.launchTagEditor(LookSharingActivity.this);
         }
      });
      // The category menu starts hidden. loadCategories then shows the busy indicator until the
      // look types arrive or fail.
      this.hideCategoryMenu();
      this.loadCategories();
   }

   /**
    * The adapter is rebuilt around the new list. The "add tag" hint shows only when there are no
    * tags.
    */
   public final void setTags(ArrayList<String> newTags) {
      this.tags = newTags;
      this.updateTagsAdapter();
      this.findViewById(R.id.add_tag_hint).setVisibility(this.tags.isEmpty() ? View.VISIBLE : View.GONE);
   }

   /**
    * The share button stays unclickable until dismissLoading runs. The busy indicator's back press
    * is forwarded to the activity, and returning false leaves the event unconsumed.
    */
   public void setupToolbar() {
      this.shareView.setClickable(false);
      this.toolbar = (WindowController)this.showBusyIndicator(0L, 0);
      this.toolbar.setViews(ViewSet.ofActivity(this, R.id.back));
      this.toolbar.setEnabled(true);
      this.toolbar.setConfig(new BackPressListener() {
         @Override
         public boolean onBackPressed() {
            LookSharingActivity.this.onBackPressed();
            return false;
         }
      });
   }

   /**
    * Returns true when the activity was sent back to LauncherActivity and finished, because no
    * makeup state flag is set. The new Throwable only supplies a stack trace for the log.
    */
   public final boolean finishIfSessionInvalid() {
      boolean available = BeautifierStateHelper.isStateFlagSet();

      if (!available) {
         Log.errorThrowable("LookSharingActivity", "Cake.isSessionInitialized() is false", new Throwable());
         this.startActivity(new Intent(this.getApplicationContext(), LauncherActivity.class));
         this.finish();
      }

      return !available;
   }

   /**
    * Builds a new SmartTagAdapter each time rather than updating the old one.
    */
   public final void updateTagsAdapter() {
      final SmartTagAdapter adapter = new SmartTagAdapter(this, this.tags);
      this.tagsMenu.setAdapter(adapter);
   }

   @Override
   public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      // Only an OK result carrying a smartTags list replaces the tags; a cancel keeps the current
      // ones.
      if (requestCode == 48169 && resultCode == Activity.RESULT_OK) {
         // The data Intent is read without a null check whenever the result is RESULT_OK.
         final ArrayList<String> keywords = data.getStringArrayListExtra("smartTags");
         if (keywords != null) {
            this.setTags(keywords);
         }
      } else if (requestCode == 48166) {
         this.sharing = false;
      }
   }

   @Override
   public void onCreate(final Bundle savedInstanceState) {
      // The layout is set before the session check so that init can find its views. When the check
      // fails, init is skipped entirely.
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_look_sharing);
      if (!this.finishIfSessionInvalid()) {
         this.init();
      }

   }

   @Override
   public void onStart() {
      super.onStart();
      // The session is checked again when the activity comes back into view. After a successful
      // post, coming back closes this screen.
      this.finishIfSessionInvalid();
      if (this.posted) {
         this.finish();
      }

   }

   /**
    * Clears the category name, shows the busy toolbar and requests the look types. The results get
    * a new CategoryAdapter; the network-return reload also comes back through here.
    */
   public final void loadCategories() {
      this.categoryNameText = (TextView)this.findViewById(R.id.category_name);
      this.categoryNameText.setText((CharSequence)null);
      this.setupToolbar();
      this.loadTask = BcNetwork.listLookTypes().then(new PromisedTask<BaseResponse<LookType>, Void, BaseResponse<LookType>>() {
         @Override
         public BaseResponse<LookType> doWork(BaseResponse<LookType> response) {
            return response;
         }

         @Override
         public synchronized void complete(BaseResponse<LookType> response) {
            LookSharingActivity.this.dismissLoading();
            // A new adapter is stored even when the results are empty. shareToContest checks for
            // an empty category list before it reads the selection.
            LookSharingActivity.setCategoryAdapter(LookSharingActivity.this, new CategoryAdapter(response.results));
            // With results, the first category is selected and shown, for example
            // "results[0].name". With no results, the menu adapter and the name are left as they
            // were.
            if (!CollectionUtils.isEmpty(response.results)) {
               LookSharingActivity.getCategoryAdapter(LookSharingActivity.this).setSelectedPosition(0);
               LookSharingActivity.getCategoryMenu(LookSharingActivity.this).setAdapter(LookSharingActivity.getCategoryAdapter(LookSharingActivity.this));
               LookSharingActivity.getCategoryNameText(LookSharingActivity.this).setText(LookSharingActivity.getCategoryAdapter(LookSharingActivity.this).getSelectedItem().name);
            }

         }

         @Override
         public void onErrorCode(int errorCode) {
            super.onErrorCode(errorCode);
            Log.warn("LookSharingActivity", "initializeCategory::errorCode=" + errorCode);
            LookSharingActivity.this.dismissLoading();
            // Without network, retry once as soon as the connection comes back
            if (!NetworkUtils.isNetworkAvailable()) {
               if (!LookSharingActivity.isRetried(LookSharingActivity.this)) {
                  LookSharingActivity.setRetried(LookSharingActivity.this, true);
                  final NetworkTrigger trigger = NetworkTrigger.create(this::postReload);
                  trigger.register();
                  // Cancelling this dialog unregisters the network trigger, so no reload happens
                  // afterwards.
                  new BaseAnimatedDialog(LookSharingActivity.this) {
                     @Override
                     public void onCancelled() {
                        this.dismiss();
                        trigger.unregister();
                     }
                  };
               }
            }
         }

         // The reload is posted through PfCommons.post and not run directly. loadCategories then
         // runs again from the start, including a fresh busy toolbar.
         private void postReload() {
            PfCommons.post(() -> LookSharingActivity.reloadCategories(LookSharingActivity.this));
         }
      });
   }

   /**
    * Shared exit point for every success and failure path: it re-enables share, closes the busy
    * toolbar if one exists, and cancels the category request if one was made.
    */
   public void dismissLoading() {
      this.shareView.setClickable(true);
      if (this.toolbar != null) {
         this.toolbar.close();
      }

      if (this.loadTask != null) {
         this.loadTask.cancelTask(false);
      }

   }

   /**
    * The busy indicator is hidden on both success and failure. The future is tied to activity
    * liveness through HangupListeners.activityAlive.
    */
   public final void loadMyLookThumbnail() {
      showBusyIndicator(0L, 0);
      FutureCallbacks.addCallback(Stylist.getInstance().getMyLookThumbnail(this, HangupListeners.activityAlive(this)), new DefaultFutureCallback<Bitmap>() {
         @Override
         public void onSuccess(@NonNull Bitmap bitmap) {
            ((ImageView)LookSharingActivity.this.findViewById(R.id.image)).setImageBitmap(bitmap);
            LookSharingActivity.this.hideBusyIndicator();
         }

         @Override
         public void onFailure(Throwable error) {
            Log.errorThrowable("LookSharingActivity", "getMyLookThumbnail", error);
            LookSharingActivity.this.hideBusyIndicator();
         }
      });
   }

   /**
    * The menu is placed by setting its top margin to look_details' y position in the window. For
    * example, if look_details sits at y=420, the menu gets topMargin 420.
    */
   public final void showCategoryMenu() {
      this.maskView.setVisibility(View.VISIBLE);
      this.categoryMenu.setVisibility(View.VISIBLE);
      this.arrowDownView.setActivated(true);
      View lookDetails = this.findViewById(R.id.look_details);
      int[] coords = new int[2];
      lookDetails.getLocationInWindow(coords);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.categoryMenu.getLayoutParams();
      params.setMargins(0, coords[1], 0, 0);
      this.categoryMenu.setLayoutParams(params);
   }

   public final void hideCategoryMenu() {
      this.maskView.setVisibility(View.GONE);
      this.categoryMenu.setVisibility(View.GONE);
      this.arrowDownView.setActivated(false);
   }

   /**
    * The current tags go to the smart-tag editor. Its result comes back through onActivityResult
    * and replaces the tags through setTags.
    */
   public final void openTagEditor() {
      new YMKShareLooksEvent(YMKShareLooksEvent.Operation.ADD_TAGS.getName()).logSync();
      Intents.startSmartTags(this, this.tags);
   }

   /**
    * Completes once face data has been applied to the edit center, on the main thread. Stored face
    * data is loaded when the image has a media record and the session is unedited. Otherwise faces
    * are detected again on the beautifier scheduler, because the stored data may no longer match
    * the edited image.
    */
   public final io.reactivex.Completable prepareShareImage() {
      final StatusManager stm = StatusManager.getInstance();
      final SessionManager session = stm.getCurrentSession();
      final long sessionId = stm.getImageId();
      final MediaRecord media = EditViewActivity.getMediaRecord(sessionId);
      io.reactivex.Single<FaceData> faceDataSource;
      if (media != MediaRecord.EMPTY && !session.isEdited()) {
         faceDataSource = VenusHelper.getInstance().loadFaceData(media, sessionId);
      } else {
         faceDataSource = io.reactivex.Single.fromCallable(() -> detectFaceData(stm, sessionId, session)).subscribeOn(BeautifierManager.getInstance().getScheduler());
      }

      return faceDataSource.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMapCompletable(faceData -> LookSharingActivity.applyFaceData(faceData));
   }

   /**
    * Static accessors through which the listeners and tasks below read and write activity state.
    * Each setter returns the value it assigned.
    */
   public static EditText getAboutEdit(LookSharingActivity activity) {
      return activity.aboutEdit;
   }

   public static TextView getCategoryNameText(LookSharingActivity activity) {
      return activity.categoryNameText;
   }

   public static boolean isSharing(LookSharingActivity activity) {
      return activity.sharing;
   }

   public static boolean setSharing(LookSharingActivity activity, boolean sharing) {
      return activity.sharing = sharing;
   }

   public static String getContestDescription(LookSharingActivity activity) {
      return activity.contestDescription;
   }

   public static CategoryAdapter getCategoryAdapter(LookSharingActivity activity) {
      return activity.categoryAdapter;
   }

   public static CategoryAdapter setCategoryAdapter(LookSharingActivity activity, CategoryAdapter adapter) {
      return activity.categoryAdapter = adapter;
   }

   public static long getContestId(LookSharingActivity activity) {
      return activity.contestId;
   }

   public static Bundle getExtraBundle(LookSharingActivity activity) {
      return activity.extraBundle;
   }

   public static WindowController getToolbar(LookSharingActivity activity) {
      return activity.toolbar;
   }

   public static boolean setPosted(LookSharingActivity activity, boolean posted) {
      return activity.posted = posted;
   }

   public static String getGuid(LookSharingActivity activity) {
      return activity.guid;
   }

   public static PanelDataCenter.LookType getLookType(LookSharingActivity activity) {
      return activity.lookType;
   }

   public static ArrayList getTags(LookSharingActivity activity) {
      return activity.tags;
   }

   public static String getPackGuid(LookSharingActivity activity) {
      return activity.packGuid;
   }

   public static String getItemGuid(LookSharingActivity activity) {
      return activity.itemGuid;
   }

   public static String getBgGuid(LookSharingActivity activity) {
      return activity.bgGuid;
   }

   public static void openCategoryMenu(LookSharingActivity activity) {
      activity.showCategoryMenu();
   }

   public static void closeCategoryMenu(LookSharingActivity activity) {
      activity.hideCategoryMenu();
   }

   public static ListView getCategoryMenu(LookSharingActivity activity) {
      return activity.categoryMenu;
   }

   public static RecyclerView getTagsMenu(LookSharingActivity activity) {
      return activity.tagsMenu;
   }

   public static void launchTagEditor(LookSharingActivity activity) {
      activity.openTagEditor();
   }

   public static boolean isRetried(LookSharingActivity activity) {
      return activity.retried;
   }

   public static boolean setRetried(LookSharingActivity activity, boolean retried) {
      return activity.retried = retried;
   }

   public static void reloadCategories(LookSharingActivity activity) {
      activity.loadCategories();
   }

   public static io.reactivex.Completable getShareObservable(LookSharingActivity activity) {
      return activity.prepareShareImage();
   }

   public static boolean isContest(LookSharingActivity activity) {
      return activity.hasContest();
   }

   /**
    * True only when a "ContestID" extra other than -1 was supplied.
    */
   public final boolean hasContest() {
      return this.contestId != -1L;
   }

   /**
    * Adapter for the category drop-down. selectedPosition starts at 0. getSelectedItem throws on
    * an empty list, so callers check for emptiness first.
    */
   public static final class CategoryAdapter extends BaseAdapter {
      public final List<LookType> categories;
      public int selectedPosition;

      public CategoryAdapter(List<LookType> categories) {
         this.categories = categories;
      }

      @Override
      public long getItemId(int position) {
         return (long)position;
      }

      @Override
      public LookType getItem(int position) {
         return this.categories.get(position);
      }

      @Override
      public int getCount() {
         return this.categories.size();
      }

      public LookType getSelectedItem() {
         return this.getItem(this.selectedPosition);
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         // Recycled rows are reused, and only their name text is reset.
         if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_share_look_category, parent, false);
         }

         ((TextView)convertView.findViewById(R.id.category_name)).setText(this.getItem(position).name);
         return convertView;
      }

      public void setSelectedPosition(int position) {
         this.selectedPosition = position;
      }
   }

   /**
    * Opens the busy toolbar first, then stops at the first failed check, in this order: empty
    * caption, no network, empty makeup state, production mode with the test server. Each failure
    * shows an alert and calls dismissLoading. When all checks pass, the outcome of the account
    * token request drives the ShareLookTask callbacks.
    */
   public class ShareClickListener implements View.OnClickListener {
      @Override
      public void onClick(View view) {
         LookSharingActivity.this.setupToolbar();
         if (LookSharingActivity.getAboutEdit(LookSharingActivity.this).getText().toString().isEmpty()) {
            (new AlertDialog.Builder(LookSharingActivity.this)).setNoTitle().setMessageRes(R.string.save_my_look_empty_name_warning).setPositiveButtonRes(R.string.dialog_Ok, null).show();
            LookSharingActivity.this.dismissLoading();
         } else if (!YMKNetworkAPI.isNetworkAvailable()) {
            (new AlertDialog.Builder(LookSharingActivity.this)).setNoTitle().setMessageRes(R.string.network_not_available).setPositiveButtonRes(R.string.dialog_Ok, null).show();
            LookSharingActivity.this.dismissLoading();
         } else if (BeautifierStateHelper.getLastMakeupState().isEmpty()) {
            (new AlertDialog.Builder(LookSharingActivity.this)).setNoTitle().setMessageRes(R.string.post_unsuccessdul_please_try_again).setPositiveButtonRes(R.string.dialog_Ok, null).show();
            LookSharingActivity.this.dismissLoading();
         } else if (BcLib.getServerModeValue().equals("PRODUCTION") && YMKNetworkAPI.isUsingTestServer()) {
            (new AlertDialog.Builder(LookSharingActivity.this)).setNoTitle().setMessageRes(R.string.post_unsuccessful_please_switch_server).setPositiveButtonRes(R.string.dialog_Ok, null).show();
            LookSharingActivity.this.dismissLoading();
         } else {
            // The share event records the chosen category name and the number of tags, for example
            // 3 tags gives a count of 3.
            new YMKShareLooksEvent(YMKShareLooksEvent.Operation.SHARE.getName(), LookSharingActivity.getCategoryNameText(LookSharingActivity.this).getText().toString(), LookSharingActivity.getTags(LookSharingActivity.this).size()).logSync();
            // This dialog's onFinished closes itself and calls dismissLoading.
            new LookSharingActivity.ShareCancelTask(LookSharingActivity.this);
            RegisterEvent.logEvent("create_post_ymk", null);
            AccountManager.requestAccountToken(LookSharingActivity.this, ResourceUtils.getString(R.string.bc_promote_register_title_upload_look), new LookSharingActivity.ShareLookTask(LookSharingActivity.this, LookSharingActivity.getGuid(LookSharingActivity.this), LookSharingActivity.getLookType(LookSharingActivity.this), LookSharingActivity.getPackGuid(LookSharingActivity.this), LookSharingActivity.getItemGuid(LookSharingActivity.this), LookSharingActivity.getBgGuid(LookSharingActivity.this)));
         }
      }
   }

   /**
    * Runs the post once an account token is available. imageSource lets filterFutureAction drop
    * the look-post callback after the activity is gone. The lookInfo and accessToken fields it
    * uses are set on this task by the flow, lookInfo in onLookImageReady.
    */
   public class ShareLookTask extends ContestUnit.ContestLookPoster {
      public final HangupListeners.ActivityHandle imageSource;

      public ShareLookTask(Activity activity, String lookGuid, PanelDataCenter.LookType lookType, String packGuid, String itemGuid, String bgGuid) {
         super(activity, lookGuid, lookType, packGuid, itemGuid, bgGuid);
         this.imageSource = HangupListeners.activityAlive(this.activity);
      }

      /**
       * A failed or cancelled token request only ends the loading state; nothing is posted.
       */
      @Override
      public void onFail() {
         Log.warn("LookSharingActivity", "Get AccountToken Fail");
         LookSharingActivity.this.dismissLoading();
      }

      @Override
      public void onCancel() {
         Log.debug("LookSharingActivity", "Get AccountToken Cancel");
         LookSharingActivity.this.dismissLoading();
      }

      /**
       * Builds the post info from the last makeup state and the visible category name. On success
       * it applies face data through prepareShareImage before choosing how to post, and errors
       * from that step are only logged.
       */
      @Override
      public void startLookPost() {
         FutureCallbacks.addCallback(LookPostMaker.buildLookPost(lookGuid, lookType, activity, BeautifierStateHelper.getLastMakeupState(), LookSharingActivity.getCategoryNameText(LookSharingActivity.this).getText().toString()), HangupListeners.filterFutureAction(this.imageSource, new DefaultFutureCallback<LookPostMaker.LookPostInfo>() {
            @Override
            public void onSuccess(LookPostMaker.LookPostInfo postInfo) {
               LookSharingActivity.this.addDisposable(LookSharingActivity.getShareObservable(LookSharingActivity.this).subscribe(() -> this.onLookImageReady(postInfo), ErrorConsumers.errorLogger));
            }

            private void onLookImageReady(LookPostMaker.LookPostInfo postInfo) throws Exception {
               ShareLookTask.this.lookInfo = postInfo;
               // The branches are checked in order. A logged-in contest entry is shared at once. A
               // locked, NFT-enabled or available look reuses its server metadata. Otherwise the
               // stored look decides: if it is incomplete, its files are uploaded first; if it is
               // complete, it is posted with its existing data, with isExistingLook false.
               if (LookSharingActivity.isContest(LookSharingActivity.this) && ContestUnit.isLoggedIn()) {
                  ShareLookTask.this.shareToContest(null, null, null);
               } else if (ShareLookTask.this.lookInfo.isLocked || ShareLookTask.this.lookInfo.nftEnabled || ShareLookTask.this.lookInfo.isAvailable()) {
                  ShareLookTask.this.fetchLookThenPost(ShareLookTask.this.lookGuid);
               } else {
                  LookSharingActivity.this.addDisposable(PanelDataCenter.loadLook(ShareLookTask.this.lookGuid).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(zenlaVia -> {
                     if (!zenlaVia.isComplete()) {
                        ShareLookTask.this.uploadLookFile();
                     } else {
                        ShareLookTask.this.postLook(zenlaVia, false);
                     }
                  }, ErrorConsumers.errorLogger));
               }
            }

            // A failure building the post info shows the formatted error and ends the loading
            // state.
            @Override
            public void onFailure(Throwable error) {
               Log.errorThrowable("LookSharingActivity", "getMyLookImage", error);
               String message = ErrorMessageFormatter.formatErrorMessage(error);
               (new AlertDialog.Builder(LookSharingActivity.this)).setPositiveButtonRes(R.string.dialog_Ok, null).setMessage(message).show();
               LookSharingActivity.this.dismissLoading();
            }
         }));
      }

      @Override
      public void postLook(final ZenlaViaInfo zenlaVia, boolean isExistingLook) {
         final String shareUrl = buildLookUrl(zenlaVia);
         CopyLinkUtil.INSTANCE.createCopyLink(shareUrl + "&editMode=Edit", zenlaVia, isExistingLook).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMapCompletable(copyLink -> ShareLookTask.this.shareLook(shareUrl, zenlaVia, copyLink)).subscribe(CompletableObservers.forError(error -> {
            Log.errorThrowable("LookSharingActivity", "get shareUrl error", error);
            LookSharingActivity.setSharing(LookSharingActivity.this, false);
            LookSharingActivity.this.dismissLoading();
         }));
      }

      @Override
      public void fetchLookThenPost(String lookGuid) {
         new Factory.LookInfoRequest(Collections.singletonList(lookGuid), NetworkTaskHelper.defaultPolicy()).query().subscribe(new ConsumerSingleObserver<>(new MetadataConsumer(lookGuid), error -> {
            Log.errorThrowable("LookSharingActivity", "GetMKItemMetadataByGuidBuilderEx failed", error);
            LookSharingActivity.this.dismissLoading();
         }));
      }

      @Override
      public void shareToContest(String shareUrl, String copyLink, ZenlaViaInfo zenlaVia) {
         if (!LookSharingActivity.isSharing(LookSharingActivity.this)) {
            LookSharingActivity.setSharing(LookSharingActivity.this, true);
            ShareInActivity.ShareInParam param = new ShareInActivity.ShareInParam();
            param.title = LookSharingActivity.getAboutEdit(LookSharingActivity.this).getText().toString();
            param.description = LookSharingActivity.getContestDescription(LookSharingActivity.this);
            param.imageUri = ShareLookTask.this.lookInfo.sampleImagePath;
            param.subImageUriList = new ArrayList<>();
            param.postType = "NORMAL";
            param.keywords = LookSharingActivity.getTags(LookSharingActivity.this);
            param.showCreatedPost = true;
            param.shareDialogTitle = LookSharingActivity.this.getResources().getString(R.string.sharing_look);
            param.uploadProgressDialogLayoutResId = R.layout.dialog_share_look_upload_progress;
            // A share URL or an available look turns the post into "YMK_LOOK" with the product and
            // look detail sub-images. The external link is left out for NFT-locked looks, and
            // lookTypeId is null when no categories were loaded.
            if (shareUrl != null || ShareLookTask.this.lookInfo.isAvailable()) {
               ContestUnit.ContestLookPoster.addSubImage(param, ShareLookTask.this.lookInfo.productDetailsImagePath);
               ContestUnit.ContestLookPoster.addSubImage(param, ShareLookTask.this.lookInfo.lookDetailsImagePath);
               param.extLookUrl = ShareLookTask.this.lookInfo.nftLocked ? null : shareUrl;
               param.postType = "YMK_LOOK";
               param.lookTypeId = LookSharingActivity.getCategoryAdapter(LookSharingActivity.this) != null && !CollectionUtils.isEmpty(LookSharingActivity.getCategoryAdapter(LookSharingActivity.this).categories) ? LookSharingActivity.getCategoryAdapter(LookSharingActivity.this).getSelectedItem().id : null;
            }

            param.categoryType = "SELFIE";
            if (LookSharingActivity.isContest(LookSharingActivity.this)) {
               param.contestId = LookSharingActivity.getContestId(LookSharingActivity.this);
               BC_CreatePost_From_UsageEvent.setSource("contest");
            } else {
               BC_CreatePost_From_UsageEvent.setSource("result_page");
            }

            param.noResizeSubPost = true;
            param.premLook = ShareLookTask.this.lookInfo.hasCoupon;
            // The purchased items are copied into a new list, and stay null when there are none.
            param.premPatterns = ShareLookTask.this.lookInfo.purchasedItems != null ? new ArrayList<>(ShareLookTask.this.lookInfo.purchasedItems) : null;
            param.nftLook = ShareLookTask.this.lookInfo.nftEnabled || ShareLookTask.this.lookInfo.nftLocked;
            if (copyLink != null) {
               param.copyLink = copyLink;
            }

            if (zenlaVia != null) {
               param.srcPost = zenlaVia.getPostId();
               param.userId = zenlaVia.getAuthorUserId();
            }

            // After the share-in screen is launched, the busy toolbar is replaced with an empty
            // Space. posted is set so that onStart closes this activity when the user returns.
            Intents.startShareIn(LookSharingActivity.this, null, param, true, LookSharingActivity.getExtraBundle(LookSharingActivity.this));
            LookSharingActivity.getToolbar(LookSharingActivity.this).setView(new Space(LookSharingActivity.this));
            LookSharingActivity.setPosted(LookSharingActivity.this, true);
         }
      }

      @Override
      public void uploadLookFile() {
         if (ShareLookTask.this.lookInfo.isAvailable()) {
            this.shareToContest(null, null, null);
         } else {
            NetworkFile.UploadFileInfo shareLook = new NetworkFile.UploadFileInfo(new File(ShareLookTask.this.lookInfo.templateId));
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("zip");
            shareLook.setMimeType(mimeType);
            // Upload the look template first, then its cover image, then create the post
            LookSharingActivity.this.addDisposable(NetworkFile.getUploadUrls(this.accessToken, Collections.singletonList(shareLook), NetworkFile.FileType.ShareLook.fileType).toSingle().flatMap(uploadUrlResults -> {
               if (CollectionUtils.isEmpty(uploadUrlResults.results)) {
                  throw new IllegalArgumentException("getUploadUrlResults is empty");
               } else {
                  // The upload responses themselves are discarded. The upload-URL result is passed
                  // on because its download URLs are what the post needs.
                  return ListenableFutures.fromListenable(ShareLookTask.this.uploadFiles(uploadUrlResults.results), CallingThread.ANY).map(responses -> uploadUrlResults);
               }
            }).subscribe(templateResults -> {
               if (!CollectionUtils.isEmpty(templateResults.results)) {
                  if (ShareLookTask.this.lookInfo.coverPath != null) {
                     LookSharingActivity.this.addDisposable(NetworkFile.getUploadUrls(ShareLookTask.this.accessToken, Collections.singletonList(new NetworkFile.UploadFileInfo(new File(ShareLookTask.this.lookInfo.coverPath))), NetworkFile.FileType.Photo.fileType).toSingle().doOnSuccess(thumbnailResults -> {
                        if (thumbnailResults == null || CollectionUtils.isEmpty(thumbnailResults.results)) {
                           throw new IllegalArgumentException("thumbnailUploadResults is empty");
                        }
                     }).subscribe(thumbnailResults -> {

                        LookSharingActivity.this.addDisposable(ListenableFutures.fromListenable(ShareLookTask.this.uploadFiles(thumbnailResults.results), CallingThread.ANY).subscribe(responses -> {
                           // Only the first download URL of each upload is used; each request
                           // contains exactly one file.
                           ZenlaViaInfo zenlaVia = new ZenlaViaInfo(ShareLookTask.this.lookGuid, templateResults.results.get(0).download, thumbnailResults.results.get(0).download, AccountManager.getUserId(), null);
                           String shareUrl = ShareLookTask.this.buildLookUrl(zenlaVia);
                           // The shared look is saved through PanelDataCenter.updateZenlaVia
                           // before the copy link is requested.
                           LookSharingActivity.this.addDisposable(PanelDataCenter.updateZenlaVia(zenlaVia).andThen(CopyLinkUtil.INSTANCE.createCopyLink(shareUrl + "&editMode=Edit", zenlaVia, false)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(copyLink -> ShareLookTask.this.shareToContest(shareUrl, copyLink, zenlaVia), error -> {
                              Log.errorThrowable("LookSharingActivity", "getGetShareUrl failed", error);
                              LookSharingActivity.this.dismissLoading();
                           }));
                        }, error -> {
                           Log.errorThrowable("LookSharingActivity", "upload thumbnail failed", error);
                           PfCommons.runOnUiThread(() -> {
                              (new AlertDialog.Builder(LookSharingActivity.this)).setNoTitle().setMessageRes(R.string.post_unsuccessdul_please_try_again).setPositiveButtonRes(R.string.dialog_Ok, null).show();
                              LookSharingActivity.this.dismissLoading();
                           });
                        }));
                     }, error -> {
                        Log.errorThrowable("LookSharingActivity", "upload thumbnail failed", error);
                        PfCommons.runOnUiThread(() -> {
                           (new AlertDialog.Builder(LookSharingActivity.this)).setNoTitle().setMessageRes(R.string.post_unsuccessdul_please_try_again).setPositiveButtonRes(R.string.dialog_Ok, null).show();
                           LookSharingActivity.this.dismissLoading();
                        });
                     }));
                  } else {
                     // Without a cover, the look is posted with the template URL only and no
                     // thumbnail, as a new look.
                     ShareLookTask.this.postLook(new ZenlaViaInfo(ShareLookTask.this.lookGuid, templateResults.results.get(0).download, null, AccountManager.getUserId(), null), false);
                  }
               }

            }, error -> {
               Log.errorThrowable("LookSharingActivity", "upload look template failed", error);
               PfCommons.runOnUiThread(() -> {
                  (new AlertDialog.Builder(LookSharingActivity.this)).setNoTitle().setMessageRes(R.string.post_unsuccessdul_please_try_again).setPositiveButtonRes(R.string.dialog_Ok, null).show();
                  LookSharingActivity.this.dismissLoading();
               });
            }));
         }

      }

      @Deprecated
      public final ListenableFuture<List<List<NetworkFile.UploadFileResult>>> uploadFiles(Collection<NetworkFile.UploadUrlResult> uploadUrlResults) {
         if (CollectionUtils.isEmpty(uploadUrlResults)) {
            return Futures.immediateFailedFuture(new Throwable("uploadUrlResults is empty."));
         }

         Collection uploads = new ArrayList<>();
         for (NetworkFile.UploadUrlResult result : uploadUrlResults) {
            File file = new File(result.filePath);
            if (file.exists()) {
               uploads.add(NetworkFile.uploadFiles(Collections.singletonList(result)));
               continue;
            }

            uploads.add(Futures.immediateFailedFuture(new FileNotFoundException(result.filePath)));
         }

         return Futures.allAsList(uploads);
      }

      /**
       * Wraps shareToContest as a CompletableSource for flatMapCompletable. It completes as soon
       * as the share-in screen has been launched.
       */
      private io.reactivex.CompletableSource shareLook(String shareUrl, ZenlaViaInfo zenlaVia, String copyLink) throws Exception {
         ShareLookTask.this.shareToContest(shareUrl, copyLink, zenlaVia);
         return io.reactivex.Completable.complete();
      }

      /**
       * Handles the metadata response for a reused look. An empty item list ends the loading
       * state. Otherwise user info is requested and UserInfoCallback finishes the post.
       */
      public class MetadataConsumer implements Consumer<NetworkResponse<MakeupItemListResponse>> {
         public final String lookGuid;

         public MetadataConsumer(String lookGuid) {
            this.lookGuid = lookGuid;
         }

         @Override
         public void accept(NetworkResponse<MakeupItemListResponse> response) {
            List<MakeupItemMetadata> template = response.getBody().getItems();
            if (CollectionUtils.isEmpty(template)) {
               Log.error("LookSharingActivity", "response is empty");
               LookSharingActivity.this.dismissLoading();
            } else {
               NetworkUser.listUserInfos(Collections.emptyList(), true).done(new UserInfoCallback(template));
            }

         }

         public class UserInfoCallback extends PromisedTask.ResultTask<NetworkUser.UsrInfosResult> {
            public final List<MakeupItemMetadata> lookTemplate;

            public UserInfoCallback(List<MakeupItemMetadata> lookTemplate) {
               this.lookTemplate = lookTemplate;
            }

            /**
             * The author id comes from result.official and stays null when that is missing. The
             * post uses the first metadata item's thumbnail with no download URL, and is flagged
             * as an existing look.
             */
            @Override
            public void onResult(NetworkUser.UsrInfosResult result) {
               Long userId = null;
               if (result != null && result.official != null) {
                  userId = result.official.id;
               }

               ZenlaViaInfo zenlaVia = new ZenlaViaInfo(MetadataConsumer.this.lookGuid, null, this.lookTemplate.get(0).getThumbnailUrl(), userId, null);
               ShareLookTask.this.postLook(zenlaVia, true);
            }

            @Override
            public void onErrorCode(int errorCode) {
               super.onErrorCode(errorCode);
               Log.error("LookSharingActivity", "get user info error. errorCode" + errorCode);
               LookSharingActivity.this.dismissLoading();
            }
         }
      }
   }

   /**
    * Dialog shown for the duration of a share. When it finishes, it closes itself and calls
    * dismissLoading, which ends the busy state and re-enables the share button.
    */
   public class ShareCancelTask extends BaseAnimatedDialog {
      public ShareCancelTask(Activity activity) {
         super(activity);
      }

      @Override
      public void onFinished() {
         this.dismiss();
         LookSharingActivity.this.dismissLoading();
      }
   }
}
