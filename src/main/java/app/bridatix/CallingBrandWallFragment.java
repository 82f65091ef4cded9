/*
 * Shows a wall of one or two brand cards from which a user can start a paid or free video
 * consultation call, or toggle a reminder for a brand that is not taking calls. onResume calls
 * loadBrands, which zips the config fetch, the server time and the brand list, validates them in
 * checkListBrands, and stores them through applyBrands. updateBrandViews then loads the user's
 * coins and fetches the page title, and that request's doFinally shows the page and binds the
 * cards. A card's call click passes through network, app-version, login, age, consent and
 * permission checks before startCallWithBrand weighs the coin balance and startVideoCall requests
 * a call id and enters the meeting. Brand impressions are collected as cards are bound and sent on
 * pause, and customer reviews rotate in a text view every five seconds.
 */
package app.bridatix;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import analytics.RegisterEvent;
import app.appinfo.PfCommons;
import io.reactivex.disposables.CompositeDisposable;
import consent.BipaConsentManager;
import io.reactivex.functions.Consumer;
import dialog.VideoFloatingDialog;
import rx.ErrorConsumers;
import app.share.CameraFeatureFlags;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import intents.ActivityLauncher;
import checks.Preconditions2;
import app.ui.ToastHelper;
import app.util.BooleanUtils;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.LocaleUtils2;
import app.util.ResourceUtils;
import app.util.StringUtils2;
import io.reactivex.schedulers.Schedulers;
import w.dialogs.AlertDialog;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.WebViewerExActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneCallOtherBAPopupEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneCallingEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneConsultationEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PermissionHint;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.VideoConsultationUserActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationCameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.OneOnOneRemindService;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.model.MeetingInfo;

import com.torletro.beautycircle.controller.activity.MainActivity;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.BipaDialogBridge;
import com.torletro.beautycircle.utility.BipaDialogCallback;
import com.torletro.beautycircle.utility.doserver.DoNetworkBA;
import com.torletro.beautycircle.utility.doserver.DoNetworkBrand;
import com.torletro.beautycircle.utility.doserver.DoNetworkCall;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkMisc;
import com.torletro.beautycircle.utility.doserver.DoNetworkUser;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.renvivel.model.network.account.Credit;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CallingBrandWallFragment extends BaseCustomerFragment {
	/**
	 * Holds the subscriptions from onCreateView, onActivityCreated, loadBrands, loadCallPageTitle
	 * and the remind-me listener; onDestroy disposes them so no later emission reaches this
	 * fragment's views.
	 */
	public final CompositeDisposable disposables = new CompositeDisposable();
	public SwipeRefreshLayout swipeRefreshLayout;
	public View redDotView;
	public View mainPageView;
	public TextView promptView;
	public TextView customerReviewView;
	public BrandCardHolder mainBrandHolder;
	public BrandCardHolder secondaryBrandHolder;
	public ImageView introVideoPreview;
	public View introVideoPlayIcon;
	public View underagePage;

	/**
	 * Set true when loadBrands starts and false when it ends; refreshData2 reads it to decide
	 * between starting a load and stopping the spinner.
	 */
	public volatile boolean isRefreshing;
	/**
	 * Gates reportBrandsShown: impressions are sent on pause only when this is true; onResume
	 * copies the user-visible hint into it and resetState forces it true.
	 */
	public volatile boolean hasBeenSeen;

	/**
	 * Makes loadUserCredit compute the balance and skipCoinCheck only on the first brand load of
	 * this fragment instance.
	 */
	public boolean isFirstLoad = true;
	/**
	 * Once true, refreshData returns early, so coinBalance stops being refreshed from the server.
	 */
	public boolean skipCoinCheck;
	/**
	 * Both taken from the config response in checkListBrands and checked in onCallClicked before a
	 * call may start.
	 */
	public String minAppVersion;
	public int minAge;
	/**
	 * Credit plus time-limited coins; startCallWithBrand compares it with a brand's cost.
	 */
	public long coinBalance;
	public UserInfo userInfo;
	/**
	 * First listed brand, or the default brand when the list is empty.
	 */
	public DoNetworkBrand.BrandResult primaryBrand;
	/**
	 * Second listed brand in two-brand mode, null when only one brand is listed.
	 */
	public DoNetworkBrand.BrandResult secondaryBrand;
	/**
	 * Default brand from the list result; its online count lets a card stay callable and the click
	 * fall back to it.
	 */
	public DoNetworkBrand.BrandResult mainBrand;
	/**
	 * Server time minus local time in milliseconds, so local time plus this offset approximates
	 * server time; e.g. server 1,000,500 and local 1,000,000 give an offset of 500.
	 */
	public long serverTimeOffset;
	public boolean isOneBrand;
	/**
	 * Brand id string mapped to whether anyone was online when the brand was first recorded;
	 * cleared after each report.
	 */
	public final Map<String, Boolean> brandShownMap = new HashMap<>();
	public PermissionHint permissionHint = new PermissionHint();
	public final BipaConsentManager loginChecker = new BipaConsentManager();
	/**
	 * Runs after a login started from onCallClicked: with no user id it goes to the launcher,
	 * otherwise it asks whether the user is a beauty advisor and only reloads the brands when not.
	 */
	public final AccountManager.LoginCallback accountCallback = new AccountManager.LoginCallback() {
		@Override
		public void onSuccess(String token) {
			Long userId = AccountManager.getUserId();
			if (userId == null) {
				goToLauncher();
				return;
			}
			DoNetworkBA.isBA(userId).done(new PromisedTask.ResultTask<DoNetworkBA.Result<DoNetworkBA.IsBAResult>>() {
				@Override
				public void onResult(DoNetworkBA.Result<DoNetworkBA.IsBAResult> result) {
					// Beauty advisors are sent back to the launcher.
					if (result != null && result.getResult() != null) {
						goToLauncher();
						return;
					}
					loadBrands();
				}

				@Override
				public void onError(PromisedTask.TaskError error) {
					// A failed lookup shows the network dialog, and dismissing that dialog leaves
					// for the launcher.
					DoNetworkManager.getLogger().onRemove("CallingBrandWallFragment", "[onError]isBA:" + error);
					if (getActivity() != null) {
						VideoConsultationUtility.showNetworkUnavailableDialog(getActivity(), (dialog, which) -> goToLauncher());
					}
				}
			});
		}
	};

	public CallingBrandWallFragment() {
	}

	public boolean isRefreshing() {
		return isRefreshing;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void resetState() {
		Log.debug("CallingBrandWallFragment", "Set hasBeenSeen true");
		this.hasBeenSeen = true;
	}

	/**
	 * Pull-to-refresh handler: while a load is already running it clears the flag and the spinner
	 * instead of starting a second load; the running load still ends in onBrandsReady.
	 */
	private void refreshData2() {
		if (!isRefreshing()) {
			loadBrands();
		} else {
			setRefreshing(false);
		}
	}

	@Override
	public void refreshData() {
		final Long userId = AccountManager.getUserId();

		if (userId == null || skipCoinCheck) {
			return;
		}

		final String accountToken = AccountManager.getAccountToken();

		NetworkUser.queryUserInfo(userId, userId, accountToken).done(new PromisedTask.ResultTask<UserInfo>() {
			@Override
			public void onResult(UserInfo userInfo) {
				if (userInfo != null) {
					CallingBrandWallFragment.this.userInfo = userInfo;
					AccountManager.updateUserInfo(accountToken, userInfo, false);

					Credit credit = userInfo.credit;
					coinBalance = (credit != null)
							? BooleanUtils.toLong(credit.credit) + BooleanUtils.toLong(credit.timeLimitCoin)
							: 0;
				}
			}
		});
	}

	/**
	 * The flag reaches each card's bindBrand as callingDisabled, so true draws every card in the
	 * grey call state. Cards get local time plus serverTimeOffset for the service-hours check, and
	 * each bound brand is recorded for the impression report.
	 */
	public final void bindBrandCards(boolean isLiveChatUrlFromServerExist) {
		mainBrandHolder.update(primaryBrand, mainBrand, System.currentTimeMillis() + serverTimeOffset);
		mainBrandHolder.bindBrand(isLiveChatUrlFromServerExist);
		recordBrandShown(primaryBrand);

		// In one-brand mode the secondary holder is never created, so it must not be touched.
		if (!isOneBrand) {
			secondaryBrandHolder.update(secondaryBrand, mainBrand, System.currentTimeMillis() + serverTimeOffset);
			secondaryBrandHolder.bindBrand(isLiveChatUrlFromServerExist);
			recordBrandShown(secondaryBrand);
		}
	}

	/**
	 * Only brands with extra info are recorded. An id already present keeps its first online
	 * state, so rebinding after a reminder toggle does not overwrite it.
	 */
	public final void recordBrandShown(DoNetworkBrand.BrandResult brandResult) {
		if (brandResult != null && brandResult.getExtraInfo() != null) {
			String brandId = String.valueOf(brandResult.getId());
			if (!brandShownMap.containsKey(brandId)) {
				// true when a consultant of the brand is online
				brandShownMap.put(brandId, brandResult.getOnlineCount() > 0);
			}
		}
	}


	/**
	 * Sends one BRAND_SHOW event per recorded brand only when the page was seen. The map is
	 * cleared either way, so brands bound while the page was hidden are never reported later.
	 */
	public final void reportBrandsShown() {
		if (hasBeenSeen) {
			for (Map.Entry<String, Boolean> brand : brandShownMap.entrySet()) {
				new YMKOneToOneConsultationEvent.Builder(YMKOneToOneConsultationEvent.Operation.BRAND_SHOW)
						.setBrandId(brand.getKey()).setBaOnline(brand.getValue()).send();
			}
		}
		brandShownMap.clear();
	}

	/**
	 * Turning the flag on only sets the field; only turning it off stops the spinner, and only
	 * when the layout exists.
	 */
	public void setRefreshing(boolean isRefreshing) {
		this.isRefreshing = isRefreshing;
		if (!isRefreshing && swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupRefreshLayout();

		disposables.add(loadCustomerReviews().observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(this::showCustomerReview, this::onCustomerReviewError));
	}

	/**
	 * Sets the spinner colours, enables the layout and attaches refreshListener, which runs
	 * refreshData2 on each pull.
	 */
	public final void setupRefreshLayout() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setColorSchemeResources(
					R.color.bc_color_main_style,
					R.color.bc_color_main_style,
					R.color.bc_color_main_style,
					R.color.bc_color_main_style);
			swipeRefreshLayout.setEnabled(true);
			swipeRefreshLayout.setOnRefreshListener(refreshListener);
		}
	}

	/**
	 * Created with the fragment, before onActivityCreated attaches it.
	 */
	public final SwipeRefreshLayout.OnRefreshListener refreshListener = this::refreshData2;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		isOneBrand = getArguments() != null && getArguments().getBoolean("ONLY_DEFAULT_BRAND", false);

		View profileView;
		if (isOneBrand) {
			profileView = inflater.inflate(R.layout.fragment_calling_wall_poc_one_brand, container, false);
		} else {
			profileView = inflater.inflate(R.layout.fragment_calling_wall_poc_two_brand, container, false);
		}

		swipeRefreshLayout = profileView.findViewById(R.id.pullToRefreshLayout);
		mainPageView = profileView.findViewById(R.id.mainPage);
		promptView = profileView.findViewById(R.id.prompt);
		customerReviewView = profileView.findViewById(R.id.customerReview);
		customerReviewView.setText(Html.fromHtml(
				String.format(ResourceUtils.getString(R.string.customer_review), getString(R.string.default_customer_review))));

		bindBrandViews(profileView);

		introVideoPreview = profileView.findViewById(R.id.introVideoPreview);
		introVideoPlayIcon = profileView.findViewById(R.id.introVideoPlayIcon);
		underagePage = profileView.findViewById(R.id.underage_page);

		// This config fetch only drives the intro cover and video; loadBrands fetches the config
		// again for its checks.
		disposables.add(DoNetworkManager.fetch()
				.toSingle().observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::applyIntroMisc, ErrorConsumers.DEFAULT));
		return profileView;
	}

	/**
	 * Both holders share one action that hides both remind prompts. In the one-brand layout the
	 * secondary prompt view can be null, which hidePrompts allows for.
	 */
	public final void bindBrandViews(View profileView) {
		View mainRemindMePopupPrompt = profileView.findViewById(R.id.mainRemindMePopupPrompt);
		View secondaryRemindMePopupPrompt = profileView.findViewById(R.id.secondaryRemindMePopupPrompt);

		Runnable promptDisappearAction = () -> hidePrompts(mainRemindMePopupPrompt, secondaryRemindMePopupPrompt);

		mainBrandHolder = new BrandCardHolder(profileView.findViewById(R.id.btnBrandCallMain),
				mainRemindMePopupPrompt, true, promptDisappearAction);
		if (!isOneBrand) {
			secondaryBrandHolder = new BrandCardHolder(
					profileView.findViewById(R.id.btnBrandCallSecondary),
					secondaryRemindMePopupPrompt, false, promptDisappearAction);
			redDotView = profileView.findViewById(R.id.redDotForPromoting);
			// The dot shows unless the promotion was seen today; in one-brand mode redDotView
			// stays null and setRedDotVisible does nothing.
			setRedDotVisible(!DateUtils.isToday(PreferenceHelper.getPromotionSeenTime()));
		}
	}

	public final void setRedDotVisible(boolean visible) {
		if (redDotView == null) {
			return;
		}
		redDotView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		disposables.dispose();
	}

	@Override
	public void onPause() {
		super.onPause();
		reportBrandsShown();
	}

	@Override
	public void onResume() {
		Log.debug("CallingBrandWallFragment", this.getClass().getName() + " Lifecycle: " + "onResume");
		super.onResume();

		hasBeenSeen = getUserVisibleHint();
		Log.debug("CallingBrandWallFragment", "getUserVisibleHint in onResume: " + hasBeenSeen);

		userInfo = AccountManager.getUserInfo();

		loadBrands();
	}


	/**
	 * The flag is set before the early exits so each exit can clear it. Single.zip waits for all
	 * three requests and then calls checkListBrands. Any failure, including an exception thrown by
	 * checkListBrands, goes to onBrandsError, and doFinally clears the flag on success, error or
	 * dispose.
	 */
	public final void loadBrands() {
		setRefreshing(true);
		if (getActivity() == null) {
			setRefreshing(false);
			return;
		}

		if (!YMKNetworkAPI.isNetworkAvailable()) {
			setRefreshing(false);
			VideoConsultationUtility.showNetworkUnavailableDialog(getActivity());
			return;
		}

		disposables.add(Single.zip(
				DoNetworkManager.fetch().toSingle(),
				DoNetworkMisc.getServerTime().toSingle(),
				DoNetworkBrand.listBrands(AccountManager.getCountryCode(), 0L, 2).toSingle(),
				this::checkListBrands
		).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.doFinally(this::onBrandsReady)
				.subscribe(this::applyBrands, this::onBrandsError));
	}

	/**
	 * Runs on the main thread with a validated result. For example, a list holding only brand A in
	 * two-brand mode gives primary A and secondary null, while an empty list shows the default
	 * brand alone.
	 */
	private void applyBrands(DoNetworkBrand.ListBrandResult listBrandResult) throws Exception {
		mainBrand = listBrandResult.getDefaultBrand();
		if (CollectionUtils.isEmpty(listBrandResult.getBrands())) {
			primaryBrand = mainBrand;
		} else {
			primaryBrand = listBrandResult.getBrands().get(0);
			if (!isOneBrand) {
				secondaryBrand = listBrandResult.getBrands().size() > 1
						? listBrandResult.getBrands().get(1)
						: null;
			}
		}

		updateBrandViews();
	}

	/**
	 * Runs after both success and error, so the spinner never stays on.
	 */
	private void onBrandsReady() throws Exception {
		DoNetworkManager.getLogger().onAdd("CallingBrandWallFragment", "initUI listBrands done");
		setRefreshing(false);
	}


	/**
	 * Runs on the io thread as the zip combiner. It records the offset before anything can throw.
	 * An IllegalStateException for unsupported consultation makes onBrandsError show the
	 * not-supported dialog. An IllegalArgumentException for a missing default brand makes it show
	 * the load failure instead.
	 */
	private DoNetworkBrand.ListBrandResult checkListBrands(DoNetworkManager doNetworkManagerResult, DoNetworkMisc.ServerTime serverTime, DoNetworkBrand.ListBrandResult listBrandResult) throws Exception {
		serverTimeOffset = serverTime.getTime() - System.currentTimeMillis();

		if (!isOneOnOneSupported(doNetworkManagerResult)) {
			throw new IllegalStateException("1 on 1 not supported");
		} else {
			DoNetworkManager.Response.Misc misc = doNetworkManagerResult.response.misc;
			minAppVersion = misc.appVer.minimum;
			minAge = misc.minAge;

			if (listBrandResult == null || listBrandResult.getDefaultBrand() == null) {
				throw new IllegalArgumentException("ListBrandResult is null");
			} else {
				return listBrandResult;
			}
		}
	}

	/**
	 * loadUserCredit must run before refreshData, because it sets skipCoinCheck on the first load,
	 * which can make refreshData skip. A free default brand (cost 0) sets that flag.
	 * loadCallPageTitle(false) ends by binding the cards in their enabled state.
	 */
	public final void updateBrandViews() {
		if (getActivity() == null) {
			return;
		}

		this.loadUserCredit(mainBrand.getCost() == 0);
		this.refreshData();
		this.loadCallPageTitle(false);
	}

	/**
	 * The cover is loaded only when a cover link exists, with the play icon shown only if a video
	 * link exists too. The click handlers are attached only when there is a video link.
	 */
	private void applyIntroMisc(DoNetworkManager doNetworkManagerResult)
			throws Exception {
		if (doNetworkManagerResult != null
				&& doNetworkManagerResult.response != null
				&& doNetworkManagerResult.response.misc != null) {
			final String introVideoLink = doNetworkManagerResult.response.misc.introVideo;
			final String introCoverLink = doNetworkManagerResult.response.misc.introCover;
			if (!StringUtils2.isEmpty(introCoverLink)) {
				loadIntroCover(introCoverLink, !StringUtils2.isEmpty(introVideoLink));
			}
			if (!StringUtils2.isEmpty(introVideoLink)) {
				introVideoPreview.setOnClickListener(clickListener);
				introVideoPlayIcon.setOnClickListener(clickListener);
			}
		}
	}

	/**
	 * Glide ties the request to this fragment's lifecycle and caches on disk. The empty
	 * onLoadCleared leaves the last drawable in the preview.
	 */
	public final void loadIntroCover(String coverLink, boolean hasVideo) {
		introVideoPlayIcon.setVisibility(hasVideo ? View.VISIBLE : View.INVISIBLE);
		com.bumptech.glide.Glide.with(this).load(coverLink).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(new CustomTarget<Drawable>() {
			@Override
			public void onLoadCleared(@Nullable Drawable drawable) {

			}

			@Override
			public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
				introVideoPreview.setImageDrawable(drawable);
			}
		});

	}

	/**
	 * Shared by the preview image and the play icon.
	 */
	public final View.OnClickListener clickListener = CallingBrandWallFragment.this::playIntroVideo;

	/**
	 * Hides the preview and icon while the floating video dialog is up and shows them again when
	 * it is dismissed.
	 */
	private void playIntroVideo(View view) {
		new YMKOneToOneConsultationEvent.Builder(YMKOneToOneConsultationEvent.Operation.INTRO_VIDEO).send();
		introVideoPreview.setVisibility(View.INVISIBLE);
		introVideoPlayIcon.setVisibility(View.INVISIBLE);
		new VideoFloatingDialog.Builder(getActivity())
				.setOnDismiss(new Runnable() {
					@Override
					public void run() {
						introVideoPreview.setVisibility(View.VISIBLE);
						introVideoPlayIcon.setVisibility(View.VISIBLE);
					}
				}).show();
	}

	/**
	 * Also reached when the server returns no reviews, since fetchReviewList throws then.
	 */
	private void onCustomerReviewError(Throwable throwable) throws Exception {
		Log.errorThrowable("CallingBrandWallFragment", "Something wrong when get customer review.", throwable);
		customerReviewView.setText(Html.fromHtml(String.format(ResourceUtils.getString(R.string.customer_review), getString(R.string.default_customer_review))));
	}

	/**
	 * A detached fragment ignores the error.
	 */
	public final void onBrandsError(Throwable e) {
		if (getActivity() == null) {
			return;
		}

		// The not-supported dialog sends the user home and finishes the activity; no load-failure
		// dialog follows then.
		if (e instanceof IllegalStateException) {
			showNotSupportedDialog(getActivity());
			return;
		}
		DoNetworkManager.getLogger().onRemove("CallingBrandWallFragment", "[onError] initUI listBrands: " + e);
		// Posted through Globals to the UI thread.
		Globals.runOnUiThread(this::showLoadFailure);
	}

	/**
	 * Passing true makes the title request end by binding every card in the grey disabled state
	 * before the connection dialog appears.
	 */
	private void showLoadFailure() {
		loadCallPageTitle(true);
		VideoConsultationUtility.showCheckConnectionDialog(getActivity());
	}


	/**
	 * Runs on every rotation tick, so each new review fades in from transparent.
	 */
	private void showCustomerReview(final String review) throws Exception {
		customerReviewView.setText(Html.fromHtml(String.format(ResourceUtils.getString(R.string.customer_review), review)));
		fadeIn(customerReviewView);
	}

	/**
	 * Animates alpha from 0 to 1 over 1000 ms.
	 */
	public static void fadeIn(final View targetView) {
		int timespan = 1000;

		ValueAnimator fadeAnim = ValueAnimator.ofFloat(0, 1);
		fadeAnim.setDuration(timespan);

		fadeAnim.addUpdateListener(animation -> applyFadeAlpha(targetView, animation));
		fadeAnim.setTarget(targetView);
		fadeAnim.start();
	}

	private static void applyFadeAlpha(View view, ValueAnimator animation) {
		// The animated value lies between 0 and 1 and is used directly as alpha.
		float progress = (float) animation.getAnimatedValue();
		view.setAlpha(progress);
	}

	/**
	 * Binds one brand card. The constructor picks main or secondary view ids, update computes
	 * hasBrand and serviceOpen, and bindBrand uses them to draw either the call state or the
	 * remind state.
	 */
	public class BrandCardHolder {
		public DoNetworkBrand.BrandResult brand;
		public final View root;
		public final ImageView brandImage;
		public final TextView callNowView;
		public final TextView remindMeView;
		public final View servicePromptMask;
		public final TextView brandNameView;
		public final TextView liveChatLinkView;
		public final ImageView iconView;
		public final TextView serviceHoursView;
		/**
		 * Whether the brand's service hours include the server time passed to update.
		 */
		public boolean serviceOpen;
		/**
		 * True when this brand or the default brand has someone online.
		 */
		public boolean hasBrand;
		public final View descriptionContainer;
		public final View remindMePrompt;
		public final Runnable hidePromptAction;
		public final boolean isMainCard;

		/**
		 * Runs afterClick before the delegate, so the bookkeeping happens even when the delegate
		 * opens a dialog or leaves the page.
		 */
		public class DelegatingClickListener implements View.OnClickListener {
			public final View.OnClickListener delegate;
			public final Runnable afterClick;

			public DelegatingClickListener(View.OnClickListener delegate, Runnable afterClick) {
				this.afterClick = afterClick;
				this.delegate = delegate;
			}

			@Override
			public void onClick(View v) {
				afterClick.run();
				delegate.onClick(v);
			}
		}

		/**
		 * isMain is unboxed into isMainCard, so passing null would throw a NullPointerException.
		 */
		public BrandCardHolder(View root, View remindMePrompt, Boolean isMain, Runnable hideAfterDismiss) {
			this.root = root;
			this.isMainCard = isMain;
			this.remindMePrompt = remindMePrompt;
			this.hidePromptAction = hideAfterDismiss;

			if (isMain) {
				brandImage = root.findViewById(R.id.mainBrandImage);
				callNowView = root.findViewById(R.id.mainCallNow);
				remindMeView = root.findViewById(R.id.mainRemindMe);
				servicePromptMask = root.findViewById(R.id.mainServicePromptMask);
				descriptionContainer = root.findViewById(R.id.mainDescriptionContainer);
				brandNameView = root.findViewById(R.id.mainBrandName);
				iconView = root.findViewById(R.id.mainIcon);
				serviceHoursView = root.findViewById(R.id.mainServiceHours);
				liveChatLinkView = root.findViewById(R.id.mainLiveChatLink);
			} else {
				brandImage = root.findViewById(R.id.secondaryBrandImage);
				callNowView = root.findViewById(R.id.secondaryCallNow);
				remindMeView = root.findViewById(R.id.secondaryRemindMe);
				servicePromptMask = root.findViewById(R.id.secondaryServicePromptMask);
				descriptionContainer = root.findViewById(R.id.secondaryDescriptionContainer);
				brandNameView = root.findViewById(R.id.secondaryBrandName);
				iconView = root.findViewById(R.id.secondaryIcon);
				serviceHoursView = root.findViewById(R.id.secondaryServiceHours);
				liveChatLinkView = root.findViewById(R.id.secondaryLiveChatLink);
			}
		}

		/**
		 * Example: this brand has 0 online and the default brand has 3, so hasBrand is true and
		 * the card stays callable, with the click falling back to the default brand. A null brand
		 * or default brand clears both flags.
		 */
		public void update(DoNetworkBrand.BrandResult brand, DoNetworkBrand.BrandResult main, long serverTime) {
			this.brand = brand;
			if (brand != null && main != null) {
				this.hasBrand = brand.getOnlineCount() > 0 || main.getOnlineCount() > 0;
				this.serviceOpen = VideoConsultationUtility.isServiceOpen(brand.getServiceHours(), serverTime);
			} else {
				this.hasBrand = false;
				this.serviceOpen = false;
			}
		}

		/**
		 * Stores the click time only for brands whose extra info reports isPoc.
		 */
		public final void markPocClicked() {
			if (brand != null && brand.getExtraInfo() != null && brand.getExtraInfo().isPoc()) {
				PreferenceHelper.setPocBrandClickedTime(System.currentTimeMillis());
			}
		}

		/**
		 * Also marks the remind prompt as shown for good.
		 */
		private void onRemindMeDismissed() {
			markPocClicked();
			hidePrompt(true);
		}

		/**
		 * The link is shown only for a brand with isPoc, a non-empty live chat URL and an attached
		 * activity; clicks are filtered through a check that the activity is alive.
		 */
		public final void bindLiveChat() {
			final Activity activity = getActivity();
			if (brand.getExtraInfo() != null && brand.getExtraInfo().isPoc()
					&& !TextUtils.isEmpty(brand.getExtraInfo().getLiveChatUrl())
					&& activity != null) {

				liveChatLinkView.setVisibility(View.VISIBLE);
				liveChatLinkView.setOnClickListener(HangupListeners.filterViewClick(HangupListeners.activityAlive(activity),
						view -> openLiveChat(activity, view)));
			} else {
				liveChatLinkView.setVisibility(View.GONE);
			}
		}

		/**
		 * Opens the web viewer on the brand's live chat URL with a title, and passes an intent for
		 * VideoConsultationUserActivity with NO_SHOW_POU set under the key read from
		 * R.string.BACK_TARGET_INTENT.
		 */
		private void openLiveChat(Activity activity, View v) {
			new YMKOneToOneConsultationEvent.Builder(YMKOneToOneConsultationEvent.Operation.EL_WEB_MESSAGE).send();

			String elLiveChatUrl = brand.getExtraInfo().getLiveChatUrl();

			Intent afterLogin = new Intent(PfCommons.getContext(), VideoConsultationUserActivity.class);
			afterLogin.putExtra("NO_SHOW_POU", true);

			Intent intent = new Intent(activity, WebViewerExActivity.class);
			intent.putExtra("RedirectUrl", elLiveChatUrl)
					.putExtra("Title", PfCommons.getContext().getResources().getString(R.string.el_live_chat_title))
					.putExtra(PfCommons.getContext().getResources().getString(R.string.BACK_TARGET_INTENT), afterLogin);

			activity.startActivity(intent);
		}

		/**
		 * callingDisabled only changes the colour; the call click handler is still attached and
		 * simply returns for a null brand. Brands without isPoc pass an empty name to
		 * POCBrand.fromName. hidePrompt(false) hides the prompts without saving that they were
		 * seen.
		 */
		public final void bindCall(boolean callingDisabled) {

			iconView.setImageResource(R.drawable.ico_1on1_phone_white_m);
			servicePromptMask.setVisibility(View.GONE);

			callNowView.setVisibility(View.VISIBLE);
			remindMeView.setVisibility(View.GONE);

			root.setOnClickListener(new DelegatingClickListener(
					new BrandCallClickListener(this.brand),
					CallingBrandWallFragment.BrandCardHolder.this::markPocClicked));

			String brandId = brand == null || brand.getExtraInfo() == null || !brand.getExtraInfo().isPoc()
					? ""
					: brand.getExtraInfo().getTheme();

			int color = callingDisabled
					? getResources().getColor(R.color.call_btn_disable_background)
					: VideoConsultationUtility.POCBrand.fromName(brandId).getThemeColor();

			descriptionContainer.setBackgroundColor(color);
			hidePrompt(false);
		}

		/**
		 * Draws the remind state, and a click toggles the reminder through RemindMeClickListener.
		 */
		public final void bindRemind() {
			String brandId = String.valueOf(this.brand.getId());
			boolean isRemind = OneOnOneRemindService.isReminded(brandId);
			root.setOnClickListener(new DelegatingClickListener(new RemindMeClickListener(brandId),
					CallingBrandWallFragment.BrandCardHolder.this::onRemindMeDismissed));
			servicePromptMask.setVisibility(View.VISIBLE);

			// Expects at least two parts split on ", ". For example "Mon - Fri, 10:00 - 18:00"
			// becomes "Mon - Fri,\n10:00 - 18:00", and a text with no separator throws
			// ArrayIndexOutOfBoundsException.
			String[] date = brand.getServiceTimeText().split(", ");
			String dateInfo = date[0] + ",\n" + date[1];

			@Nullable String theme;
			// Any failure, such as missing extra info, leaves theme null for POCBrand.fromName.
			try {
				theme = brand.getExtraInfo().getTheme();
			} catch (Throwable th) {
				theme = null;
			}

			// The one-brand text leaves out the brand name; the two-brand text includes it.
			serviceHoursView.setText(
					isOneBrand
							? VideoConsultationUtility.POCBrand.fromName(theme).getServiceHourText(dateInfo)
							: VideoConsultationUtility.POCBrand.fromName(theme).getServiceHourText(dateInfo, brand.getInfo().getName())
			);

			bindLiveChat();

			callNowView.setVisibility(View.GONE);
			remindMeView.setVisibility(View.VISIBLE);

			// An active reminder shows the disabled colour with the ico_1on1_v_white_s icon;
			// otherwise the rating_submit colour and the bell icon.
			if (isRemind) {
				descriptionContainer.setBackgroundColor(getResources().getColor(R.color.call_btn_disable_background));
				iconView.setImageResource(R.drawable.ico_1on1_v_white_s);
			} else {
				descriptionContainer.setBackgroundColor(getResources().getColor(R.color.rating_submit));
				iconView.setImageResource(R.drawable.ico_1on1_bell_white_m);
			}

			// The prompt shows only for a brand not yet reminded, when it was never dismissed, and
			// on the secondary card or the single card. In two-brand mode the main card never
			// shows it.
			if (!isRemind
					&& !PreferenceHelper.isRemindMePromptShown()
					&& (isOneBrand || !isMainCard)) {
				remindMePrompt.setVisibility(View.VISIBLE);
			}
		}


		/**
		 * With skipNext true the dismissal is saved, so bindRemind never shows the prompt again;
		 * either way both prompts are hidden.
		 */
		public final void hidePrompt(boolean skipNext) {
			if (skipNext) {
				PreferenceHelper.setRemindMePromptShown(true);
			}
			hidePromptAction.run();
		}

		/**
		 * A null brand or a disabled page gives the grey call state without touching the name or
		 * image. The image follows the layout mode, and missing extra info leaves it unchanged.
		 * Only an open service with someone online gets the call state; otherwise the card shows
		 * the remind state.
		 */
		public final void bindBrand(boolean callingDisabled) {
			if (brand == null || callingDisabled) {
				bindCall(true);
			} else {
				brandNameView.setText(brand.getInfo().getName());
				if (brand.getExtraInfo() != null) {
					if (isOneBrand) {
						if (TextUtils.isEmpty(brand.getExtraInfo().getOneBrandImage())) {
							brandImage.setVisibility(View.INVISIBLE);
						} else {
							brandImage.setImageURI(Uri.parse(brand.getExtraInfo().getOneBrandImage()));
							brandImage.setVisibility(View.VISIBLE);
						}
					} else {
						if (TextUtils.isEmpty(brand.getExtraInfo().getTwoBrandImage())) {
							brandImage.setVisibility(View.INVISIBLE);
						} else {
							brandImage.setImageURI(Uri.parse(brand.getExtraInfo().getTwoBrandImage()));
							brandImage.setVisibility(View.VISIBLE);
						}
					}
				}

				if (serviceOpen && hasBrand) {
					bindCall(false);
				} else {
					bindRemind();
				}
			}
		}

		/**
		 * Toggles a reminder for one brand. busy blocks repeated toggles and is cleared only when
		 * the result or error dialog is dismissed, and remindRequested holds the state the toggle
		 * aims for.
		 */
		public class RemindMeClickListener implements View.OnClickListener {
			public boolean busy;
			public final String brandId;
			public boolean remindRequested;

			public RemindMeClickListener(String brandId) {
				this.brandId = brandId;
			}

			@Override
			public void onClick(View v) {
				// Reads the current reminder state, toggles it and verifies it. When the filter
				// drops the value, toSingle(false) emits false. The work runs on io and the
				// results are handled on the main thread.
				disposables.add(Single.just(OneOnOneRemindService.isReminded(this.brandId))
						.flatMap(this::toggleRemind)
						.filter(this::verifyRemind)
						.toSingle(false)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(this::onRemindResult, this::onRemindError));
			}

			/**
			 * While busy it returns false, which verifyRemind drops, so no dialog appears.
			 * Otherwise it logs the click and registers or unregisters the reminder according to
			 * the current state.
			 */
			private SingleSource<Boolean> toggleRemind(Boolean isRemind) throws Exception {
				if (busy) return Single.just(false);

				busy = true;
				remindRequested = !isRemind;
				if (!isRemind) {
					tracking.EventLogger.logEvent("BA1on1_remind_me_click", null);
					veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.EventHelper.setSourceId("BA11");

					new YMKOneToOneConsultationEvent.Builder(YMKOneToOneConsultationEvent.Operation.REMIND_ME).setBrandId(brandId).send();

					return OneOnOneRemindService.registerReminderAsync(brandId);
				} else {
					tracking.EventLogger.logEvent("BA1on1_cancel_reminder_click", null);

					new YMKOneToOneConsultationEvent.Builder(YMKOneToOneConsultationEvent.Operation.CANCEL_REMINDER).setBrandId(brandId).send();

					return OneOnOneRemindService.unregisterReminderAsync(brandId);
				}
			}

			/**
			 * Rebinds every card enabled so the new reminder state shows, then the dialog's OK
			 * button clears busy.
			 */
			private void onRemindResult(Boolean showDialog) throws Exception {
				if (showDialog) {
					bindBrandCards(false);
					showRemindDialog(remindRequested, this::onRetryDismiss);
				}
			}

			/**
			 * Covers service failures and failed verification; dismissing the network dialog
			 * clears busy.
			 */
			private void onRemindError(Throwable throwable) throws Exception {
				Log.debug("CallingBrandWallFragment", "Click Remind Me button fail, throwable: " + throwable);
				VideoConsultationUtility.showNetworkUnavailableDialog(getActivity(), this::onErrorDismiss);
			}

			/**
			 * A successful service call must leave the stored state equal to remindRequested. For
			 * example, requesting a reminder while isReminded still reports false throws, which
			 * routes to onRemindError. A failed call returns false.
			 */
			private boolean verifyRemind(Boolean actionResult) throws Exception {
				boolean result = false;
				if (actionResult) {
					boolean remind = OneOnOneRemindService.isReminded(brandId);
					boolean verified = remindRequested == remind;
					if (!verified) {
						throw new IllegalStateException("The action result not meets the expectation.");
					}
					result = remindRequested == OneOnOneRemindService.isReminded(brandId);
				}
				return result;
			}

			private void onRetryDismiss(DialogInterface dialog, int which) {
				busy = false;
			}

			private void onErrorDismiss(DialogInterface dialog, int which) {
				busy = false;
			}
		}
	}

	private static void hidePrompts(View remindMePromptMain, View remindMePromptSecondary) {
		// The secondary prompt is null in the one-brand layout, hence that check.
		remindMePromptMain.setVisibility(View.GONE);
		if (remindMePromptSecondary != null) {
			remindMePromptSecondary.setVisibility(View.GONE);
		}
	}

	/**
	 * Registering shows a title and the registered message, while unregistering shows no title.
	 * The dialog cannot be cancelled, so only OK closes it and runs onOkClick.
	 */
	public void showRemindDialog(final boolean remind, final DialogInterface.OnClickListener onOkClick) {
		if (getActivity() == null) {
			return;
		}

		AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(getActivity());
		if (remind) {
			builder.setTitle(R.string.reminded_register_title);
		} else {
			builder.noTitle();
		}
		builder.setMessageRes((remind ? R.string.reminded_register_prompt : R.string.reminded_unregister_prompt))
				.setPositiveButton(R.string.dialog_Ok, onOkClick)
				.setCancelable(false)
				.show();
	}

	/**
	 * The list is filled once when reviews arrive and then shared by every tick. Each tick picks
	 * the review at tick modulo size, so three reviews give indices 0, 1, 2, 0, 1 for ticks 0 to
	 * 4. The interval keeps emitting until it is disposed.
	 */
	public static Observable<String> loadCustomerReviews() {
		final List<String> reviewList = new ArrayList<>();
		return DoNetworkUser.getCustomerReviews(AccountManager.getUserId()).toSingle()
				.flatMapObservable(nullableResult -> fetchReviewList(reviewList, nullableResult))
				.map(tick -> pickReview(reviewList, tick));
	}

	private static String pickReview(List<String> reviewList, Long tick) {
		Log.debug("CallingBrandWallFragment", "period: " + tick + ", reviewList: " + reviewList);

		// The index is always within the list, because fetchReviewList lets only non-empty lists
		// through.
		return reviewList.get((int) (tick % reviewList.size()));
	}

	// Stores the reviews and emits a tick every five seconds to rotate them.
	@NonNull
	private static Observable<Long> fetchReviewList(List<String> reviewList, DoNetworkUser.Result<List<String>> nullableResult) throws Exception {
		// A null or empty result throws, which ends the stream in onCustomerReviewError.
		if (nullableResult != null && !CollectionUtils.isEmpty(nullableResult.get())) {
			reviewList.addAll(nullableResult.get());

			return Observable.interval(0L, 5L, TimeUnit.SECONDS);
		} else {
			throw new IllegalArgumentException("The customer review is empty.");
		}
	}

	/**
	 * Prefers a non-empty second text, then a non-empty first text, and otherwise throws so
	 * onTitleError sets the fallback. For example ["A", ""] gives "A".
	 */
	private static String getCallPageTitle(DoNetworkMisc.ServerTexts theCallPageTitleFromServer) throws Exception {
		if (theCallPageTitleFromServer != null && !CollectionUtils.isEmpty(theCallPageTitleFromServer.getTexts())) {
			if (theCallPageTitleFromServer.getTexts().size() > 1
					&& !TextUtils.isEmpty(theCallPageTitleFromServer
					.getTexts().get(1))) {
				return theCallPageTitleFromServer.getTexts().get(1);
			} else if (!TextUtils.isEmpty(theCallPageTitleFromServer
					.getTexts().get(0))) {
				return theCallPageTitleFromServer.getTexts().get(0);
			} else {
				throw new IllegalArgumentException("theCallPageTitleFromServer is empty");
			}
		} else {
			throw new IllegalArgumentException("theCallPageTitleFromServer is empty");
		}
	}

	/**
	 * Requires a full config with a non-empty minimum version, consultation enabled, and
	 * CameraFeatureFlags support; any null along the chain gives false.
	 */
	public static boolean isOneOnOneSupported(DoNetworkManager doNetworkManagerResult) {
		return doNetworkManagerResult != null
				&& doNetworkManagerResult.response != null
				&& doNetworkManagerResult.response.misc != null
				&& doNetworkManagerResult.response.misc.appVer != null
				&& !TextUtils.isEmpty(doNetworkManagerResult.response.misc.appVer.minimum)
				&& doNetworkManagerResult.response.enableConsult
				&& CameraFeatureFlags.isSupported();
	}


	/**
	 * Uses the cached userInfo from onResume. A free default brand or the test free mode turns off
	 * later coin refreshes.
	 */
	public final void loadUserCredit(boolean fromDefaultBrand) {
		if (isFirstLoad) {
			isFirstLoad = false;
			if (userInfo != null && userInfo.credit != null) {
				coinBalance = BooleanUtils.toLong(userInfo.credit.credit)
						+ BooleanUtils.toLong(userInfo.credit.timeLimitCoin);
			} else {
				coinBalance = 0;
			}

			skipCoinCheck = fromDefaultBrand
					|| TestConfigHelper.getInstance().isVideoConsultationIsFreeMode();
		}
	}

	/**
	 * While the underage page is visible nothing happens, so the main page and cards stay hidden.
	 * doFinally shows the page and binds the cards whether or not the title request succeeds, and
	 * disabled is passed through to bindBrandCards.
	 */
	public final void loadCallPageTitle(boolean disabled) {
		if (getActivity() == null || underagePage.getVisibility() == View.VISIBLE) {
			return;
		}

		disposables.add(DoNetworkMisc.getServerTexts(
				Arrays.asList(
						DoNetworkMisc.KeyOfServerTexts.CALL_PAGE_TITLE,
						DoNetworkMisc.KeyOfServerTexts.CALL_PAGE_RT_TITLE),
				LocaleUtils2.getDefaultLocaleTag())
				.toSingle()
				.map(CallingBrandWallFragment::getCallPageTitle)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doFinally(() -> showPage(disabled))
				.subscribe(this::showTitle, this::onTitleError));
	}

	private void showPage(boolean disabled) throws Exception {
		mainPageView.setVisibility(View.VISIBLE);
		bindBrandCards(disabled);
	}

	private void showTitle(String theCallPageTitleFromServer) throws Exception {
		Log.debug("CallingBrandWallFragment", "theCallPageTitleFromServer: " + theCallPageTitleFromServer);
		promptView.setText(Html.fromHtml(theCallPageTitleFromServer));
	}

	private void onTitleError(Throwable throwable) throws Exception {
		Log.errorThrowable("CallingBrandWallFragment", "Something wrong when getServerText", throwable);
		promptView.setText(Html.fromHtml(ResourceUtils.getString(R.string.video_chat_free_prompt_bold)));
	}

	/**
	 * Cost 0 calls at once, and a balance below the cost shows the not-enough dialog. Otherwise
	 * integer division decides: cost 10 with balance 40 gives 4, so the low-balance dialog asks
	 * first, while balance 50 gives 5 and calls directly.
	 */
	private void startCallWithBrand(DoNetworkBrand.BrandResult brandResult, boolean isBa, Activity activity) {
		int callCost = brandResult.getCost();
		if (callCost == 0) {
			startVideoCall(userInfo, brandResult, isBa);
		} else if (coinBalance < callCost) {
			VideoConsultationUtility.showNotEnoughCoinsDialog(activity, null, null);
		} else if (coinBalance / callCost < 5) {
			// Warns when the balance covers fewer than five calls.
			VideoConsultationUtility.showLowBalanceDialog(activity, null,
					(dialog, which) -> confirmLowBalanceCall(brandResult, isBa, dialog, which),
					coinBalance, callCost);
		} else {
			startVideoCall(userInfo, brandResult, isBa);
		}
	}

	private void confirmLowBalanceCall(DoNetworkBrand.BrandResult brandResult, boolean isBa, DialogInterface dialog,
									   int which) {
		startVideoCall(userInfo, brandResult, isBa);
	}


	/**
	 * Requests a call id and treats the caller as a guest when there is no user info but the
	 * response carries a guest id other than -1 and a guest token. With neither identity, or with
	 * an empty call id, it shows a toast and stops. Otherwise it builds the meeting from the brand
	 * and the default brand, enters it and finishes the activity.
	 */
	public final void startVideoCall(final UserInfo userInfo, DoNetworkBrand.BrandResult brandResult, final boolean isBA) {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		DoNetworkCall.requestCallId().toSingle().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DoNetworkCall.GetCallIdResponse>() {
			@Override
			public void accept(DoNetworkCall.GetCallIdResponse getCallIdResponse) throws Exception {
				// isBA is true only when the default brand is called after the chosen brand had no
				// one online.
				YMKOneToOneCallingEvent.previousPage = (isBA ?
						YMKOneToOneCallingEvent.PreviousPage.BA_NO_ONLINE :
						YMKOneToOneCallingEvent.PreviousPage.ONE_TO_ONE).name;


				boolean isGuest = userInfo == null
						&& getCallIdResponse != null
						&& getCallIdResponse.getGuestId() != -1
						&& !StringUtils2.isEmpty(getCallIdResponse.getGuestToken());

				if ((!isGuest && userInfo == null) || StringUtils2.isEmpty(getCallIdResponse.getCallId())) {
					ToastHelper.show("Something wrong. !isGuest && userInfo == null");
					return;
				}

				DoNetworkBrand.ExtraInfo extraInfo = brandResult.getExtraInfo();

				MeetingInfo info = new MeetingInfo.Builder()
						.setCallId(getCallIdResponse.getCallId())
						.setGuest(isGuest)
						.setAccountId(isGuest
								? getCallIdResponse.getGuestId()
								: Preconditions2.checkNotNull(userInfo).id)
						.setAccountToken(isGuest
								? getCallIdResponse.getGuestToken()
								: AccountManager.getAccountToken())
						.setDisplayName(isGuest
								? PfCommons.getContext().getString(R.string.guest_caller)
								: Preconditions2.checkNotNull(userInfo).displayName)
						.setConsultId(String.valueOf(brandResult.getId()))
						.setBrandIds(String.valueOf(brandResult.getId()))
						.setDefaultBrandId(String.valueOf(mainBrand.getId()))
						.setCallType(0)
						.setAvatarName(brandResult.getInfo().getName())
						.setAvatarUrl((brandResult.getInfo().getLogoUrl() != null) ? brandResult.getInfo().getLogoUrl() : "")
						.setFreeMode(brandResult.getCost() == 0)
						.setPocTag(
								(extraInfo != null && extraInfo.isPoc())
										? extraInfo.getTheme()
										: "")
						.setContactUrl(
								(extraInfo != null && extraInfo.isPoc())
										? extraInfo.getLiveChatUrl()
										: "")
						.setTrialFlag(extraInfo != null && extraInfo.isTrial())
						.build();
				VideoConsultationUtility.enterMeeting(getActivity(), info, false);
				activity.finish();
			}
		}, ErrorConsumers.DEFAULT);
	}

	/**
	 * Called when age verification is refused; it switches to the underage page.
	 */
	private void onPriraLinNotAllowed() {
		showUnderagePage();
	}

	/**
	 * Disables pull-to-refresh and replaces the main page with the underage page, whose two
	 * buttons are wired only if they exist in the layout.
	 */
	public final void showUnderagePage() {
		swipeRefreshLayout.setEnabled(false);
		mainPageView.setVisibility(View.GONE);
		underagePage.setVisibility(View.VISIBLE);
		View makeupCamButton = underagePage.findViewById(R.id.launcherMakeupCamBtn);
		if (makeupCamButton != null) {
			makeupCamButton.setOnClickListener(this::onMakeupCamClick);
		}
		TextView browseHotTrendButton = underagePage.findViewById(R.id.btn_browse_hot_trend);
		if (browseHotTrendButton != null) {
			browseHotTrendButton.setText(
					Html.fromHtml(ResourceUtils.getString(R.string.underage_browse_hot_trend_btn) + "&nbsp&gt"));
			browseHotTrendButton.setOnClickListener(CallingBrandWallFragment.this::openSearchTab);
		}
	}

	/**
	 * Opens the launcher on the search tab and closes this activity, but only while the activity
	 * is alive.
	 */
	private void openSearchTab(View view) {
		if (HangupListeners.isActivityAlive(getActivity())) {
			Intent startLauncher = new Intent(getActivity(), LauncherActivity.class);
			startLauncher.putExtra("TabPage", MainActivity.TabPage.SEARCH);
			startActivity(startLauncher);

			getActivity().finish();
		}
	}

	/**
	 * Consent comes first, and then camera permissions; success and failure both open the camera.
	 */
	private void onMakeupCamClick(View view) {
		runAfterPermission(this::requestCameraPermission);
	}

	private void requestCameraPermission() {
		if (HangupListeners.isActivityAlive(getActivity())) {
			permissionHint.requestPrimaryPermissions(getActivity(),
					PermissionHint.Type.VIDEO_CONSULTATION_CAMERA,
					CameraCtrl.getCameraPermissions(),
					CameraCtrl.collectPermissions(),
					this::openCameraFromIntent,
					this::openCameraFromIntent);
		}
	}

	private void openCameraFromIntent() {
		ActivityLauncher.startCameraFromIntent(getActivity());
	}

	/**
	 * Checks run in order: network, required app version, sign-in, minimum age, consent, then
	 * permissions. With no user info it either starts a login, whose callback reloads the brands,
	 * or shows age verification. That second path reaches startVideoCall without the coin check. A
	 * signed-in user younger than minAge, e.g. 17 against 18, gets a message instead.
	 */
	public final void onCallClicked(@NonNull Activity activity, DoNetworkBrand.BrandResult brand, boolean hasBrand) {
		if (!YMKNetworkAPI.isNetworkAvailable()) {
			VideoConsultationUtility.showNetworkUnavailableDialog(activity);
		} else if (VideoConsultationUtility.isNewerThanAppVersion(minAppVersion)) {
			VideoConsultationUtility.showUpdateRequiredDialog(activity, null);
		} else if (userInfo == null) {
			if (!VideoConsultationUtility.shouldShowDailyPrompt()) {
				RegisterEvent.setSourceType("1to1_call_limit");
				AccountManager.login(new AccountManager.LoginRequest.Builder(this.getActivity(),
						this.accountCallback)
						.setTitle(this.getString(R.string.user_main_register_title))
						.setDescription(this.getString(R.string.user_main_register_desc))
						.build());
			} else {
				VideoConsultationUtility.showAgeVerificationDialog(activity,
						() -> this.requestVideoPermissionsFlow(brand, hasBrand), this::onPriraLinNotAllowed);
			}
		} else {
			if (AccountManager.getAge(new Date()) < minAge) {
				VideoConsultationUtility.showMessageDialog(
						activity,
						String.format(
								CallingBrandWallFragment.this.getString(R.string.min_age_prompt),
								minAge),
						null);
				return;
			}

			runAfterPermission(() -> requestCallPermissions(brand, hasBrand, activity));
		}
	}

	// Runs the action unless the user cancels the consent dialog.
	public final void runAfterPermission(Runnable run) {
		// Skipped and agreed both run the action; cancelling drops it.
		loginChecker.showConsentIfNeeded(getActivity(), new BipaDialogBridge(getActivity(), new BipaDialogCallback() {
			@Override
			public void onSkipped() {
				run.run();
			}

			@Override
			public void onCancel() {
				// do nothing
			}

			@Override
			public void onAgree() {
				run.run();
			}
		}));
	}

	/**
	 * Success and failure share one runnable, so the coin check and call go ahead whatever the
	 * user answers to the permission request.
	 */
	private void requestCallPermissions(DoNetworkBrand.BrandResult brand, boolean hasBrand, Activity activity) {
		Runnable onSuccess = () -> startCallWithBrand(brand, hasBrand, activity);
		Runnable onFail = onSuccess;
		permissionHint.requestPrimaryPermissions(getActivity(),
				PermissionHint.Type.VIDEO_CONSULTATION_DO_NOTHING_WHEN_FAILED,
				VideoConsultationCameraCtrl.getCameraPermissions(),
				VideoConsultationCameraCtrl.collectPermissions(), onSuccess, onFail);
	}

	private void requestVideoPermissionsFlow(DoNetworkBrand.BrandResult brand, boolean hasBrand) {
		// Runs the consent check before the permission request on the age-verified path.
		runAfterPermission(() -> requestVideoPermissions(brand, hasBrand));
	}

	private void requestVideoPermissions(DoNetworkBrand.BrandResult brand, boolean hasBrand) {
		// Both permission outcomes lead to startVideoCall without a coin check.
		Runnable onSuccess = () -> startVideoCallDirect(brand, hasBrand);
		Runnable onFail = onSuccess;
		permissionHint.requestPrimaryPermissions(getActivity(),
				PermissionHint.Type.VIDEO_CONSULTATION_DO_NOTHING_WHEN_FAILED,
				VideoConsultationCameraCtrl.getCameraPermissions(),
				VideoConsultationCameraCtrl.collectPermissions(), onSuccess, onFail);
	}

	private void startVideoCallDirect(DoNetworkBrand.BrandResult brand, boolean hasBrand) {
		// Reads userInfo when it runs, so a caller still signed out takes the guest path.
		startVideoCall(userInfo, brand, hasBrand);
	}

	/**
	 * Opens the launcher and closes this activity; a detached fragment does nothing.
	 */
	public final void goToLauncher() {
		if (getActivity() == null) {
			return;
		}

		Intent intent = new Intent(getActivity(), LauncherActivity.class);
		startActivity(intent);

		getActivity().finish();
	}

	public static void showNotSupportedDialog(final Activity activity_) {
		// Shown only while the activity is alive. OK dismisses the dialog, opens the launcher and
		// closes the activity.
		if (HangupListeners.activityAlive(activity_).isAlive()) {
			(new AlertDialog.StyledBuilder(activity_))
					.noTitle()
					.setMessageRes(R.string.not_support_video_consultation)
					.setPositiveButton(R.string.dialog_Ok, (dlg, btn) -> finishAfterUnsupported(activity_, dlg, btn))
					.show();
		}
	}

	private static void finishAfterUnsupported(Activity activity_, DialogInterface dlg, int btn) {
		dlg.dismiss();
		ActivityLauncher.startLauncher(activity_);
		activity_.finish();
	}

	/**
	 * Decides what a call-state click does: call the brand when someone is online, offer the
	 * default brand when only it has someone online, otherwise show a notice. For example, with
	 * brand online 0 and default online 2 the offer dialog appears.
	 */
	public class BrandCallClickListener implements View.OnClickListener {
		public final DoNetworkBrand.BrandResult brand;

		public BrandCallClickListener(DoNetworkBrand.BrandResult brand) {
			this.brand = brand;
		}

		@Override
		public void onClick(View v) {
			final Activity activity = getActivity();
			if (activity == null || this.brand == null || mainBrand == null) {
				return;
			}

			// Passes false so the meeting records the ONE_TO_ONE previous page.
			if (this.brand.getOnlineCount() > 0) {
				new YMKOneToOneConsultationEvent.Builder(YMKOneToOneConsultationEvent.Operation.CALL_NOW).setBaOnline(true).setBrandId(String.valueOf(brand.getId())).send();
				onCallClicked(activity, this.brand, false);
			} else if (mainBrand.getOnlineCount() > 0) {
				new YMKOneToOneConsultationEvent.Builder(YMKOneToOneConsultationEvent.Operation.CALL_NOW).setBaOnline(false).setBrandId(String.valueOf(brand.getId())).send();
				new YMKOneToOneCallOtherBAPopupEvent.Builder(YMKOneToOneCallOtherBAPopupEvent.Operation.SHOW).setBrandId(String.valueOf(brand.getId())).send();
				(new AlertDialog.StyledBuilder(getActivity()))
						.noTitle()
						.setMessage(Html.fromHtml(String.format(ResourceUtils.getString(R.string.check_if_need_call_default_brand), brand.getInfo().getName())))
						.setPositiveButton(R.string.call_now, this::callAnyway)
						.setNegativeButton(R.string.later, null)
						.setCancelable(false)
						.show();
			} else {
				new YMKOneToOneConsultationEvent.Builder(YMKOneToOneConsultationEvent.Operation.CALL_NOW).setBaOnline(false).setBrandId(String.valueOf(brand.getId())).send();
				(new AlertDialog.StyledBuilder(activity))
						.noTitle()
						.setMessage(Html.fromHtml(String.format(ResourceUtils
										.getString(R.string.no_beauty_advisors_are_available_now_from_the_specific_brand),
								brand.getInfo().getName())))
						.setPositiveButton(R.string.dialog_Ok, null)
						.setCancelable(false)
						.show();
			}

		}

		/**
		 * Calls the default brand with true, which startVideoCall maps to the BA_NO_ONLINE
		 * previous page.
		 */
		private void callAnyway(DialogInterface dialog, int which) {
			new YMKOneToOneCallOtherBAPopupEvent.Builder(YMKOneToOneCallOtherBAPopupEvent.Operation.CALL_NOW).setBrandId(String.valueOf(brand.getId())).send();
			onCallClicked(getActivity(), mainBrand, true);
		}

	}

}
