/*
 * Fetches the user's sticker packs page by page, looks up details for each page, marks those packs
 * as shown in local storage, and reports the collected details to a listener. syncUserPack and
 * refreshUserPack first check whether the default locale tag has changed. If it has, they update
 * the ChatSession account before starting; otherwise syncUserPack starts only when AppContext says
 * a sync is due. begin resets the shared lists userPacks and stickerPacks, and then list and
 * detail requests alternate until a page comes back short. An error from either request reports
 * onError and ends the chain.
 */
package com.torletro.you.sticker;

import android.util.Log;

import app.social.api.ApiRequest;
import app.social.api.ApiRequests;
import app.social.api.ChatSession;
import app.appinfo.PfCommons;
import app.db.AppContext;
import data.StickerPackDao;
import app.util.LocaleUtils2;

import com.torletro.you.database.StickerPackObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class StickerPackManager {

    private static final String TAG = "d";

    private List<StickerPack> userPacks;

    private List<StickerPackObj> stickerPacks;

    private StickerPackCallback callback;

    private ChatSession requestClient;

    /**
     * Creates a ChatSession lazily, only when none was supplied through syncUserPack or
     * refreshUserPack.
     */
    private ChatSession getRequestClient() {
        if (requestClient == null) {
            requestClient = new ChatSession();
        }
        return requestClient;
    }

    /**
     * Returns true only when a tag was stored before and it differs from the current default tag.
     * In that case it stores the new tag, so an immediate second call returns false. An empty
     * stored tag returns false and stores nothing.
     */
    private boolean refreshAccountIfChanged() {
        final String lastTag = AppContext.getInstance().getLastLocaleTag();
        final String currentTag = LocaleUtils2.getDefaultLocaleTag();
        if (!(lastTag.isEmpty() || lastTag.equals(currentTag))) {
            AppContext.getInstance().setLastLocaleTag(currentTag);
            return true;
        }
        return false;
    }

    /**
     * The callback can be null, since sync() passes null, and results are then dropped.
     */
    private void notifySuccess(final List<StickerPackObj> ids) {
        if (callback != null) {
            callback.onSuccess(ids);
        }
    }

    private void notifyError() {
        if (callback != null) {
            callback.onError();
        }
    }

    /**
     * A null page marks the last detail request, so its callback reports success instead of asking
     * for the next list page.
     */
    private void queryStickerPackInfo(final Integer page, final List<StickerPack> userPacks) {
        Log.d(TAG, "[queryStickerPackInfo] start");

        StickerPackInfoCallback callback = new StickerPackInfoCallback(page);
        ApiRequests.getStickerPackInfo(getRequestClient(), AppContext.executor, userPacks, callback, callback).start();
    }

    private void queryStickerUserPackList(final int index) {
        Log.d(TAG, "[queryStickerUserPackList] indxe=" + index);

        StickerUserPackListCallback callback = new StickerUserPackListCallback(index);
        // This must equal ITEM_PER_PAGE in StickerUserPackListCallback, because a page of exactly
        // this size is taken to mean more pages may follow.
        final int ITEMS_PERPAGE = 200;
        ApiRequests.listUserStickerPacks(getRequestClient(), AppContext.executor, index, ITEMS_PERPAGE, callback, callback).start();

    }

    /**
     * Resets the accumulators so a new run does not append to the results of an earlier one. List
     * paging starts at page 1.
     */
    private void begin(final StickerPackCallback listener) {
        userPacks = new ArrayList<>();
        stickerPacks = new ArrayList<>();
        callback = listener;
        queryStickerUserPackList(1);
    }

    public  void  syncUserPack(ChatSession client, final StickerPackCallback listener) {
        Log.d(TAG, "[syncUserPack] start");
        this.requestClient = client;
        // Both outcomes of the account update start the sync, so a failed update does not block
        // it.
        if (refreshAccountIfChanged()) {
            final String accessToken = AppContext.getInstance().getAccessToken();
            ChatSession.updateAccount(AppContext.getInstance().getAccount(PfCommons.getAppContext()), accessToken, new ChatSession.SyncCallback() {
                @Override
                public void onSuccess() {
                    begin(listener);
                }
                @Override
                public void onFailure() {
                    begin(listener);
                }
            });
        }else if(AppContext.getInstance().shouldSyncUserPacks()){
            begin(listener);
        }

    }

    /**
     * Unlike syncUserPack, this starts nothing when the locale tag is unchanged.
     */
    public void refreshUserPack(ChatSession client, final StickerPackCallback listener) {
        this.requestClient = client;
        if (refreshAccountIfChanged()) {
            final String accessToken = AppContext.getInstance().getAccessToken();
            ChatSession.updateAccount(AppContext.getInstance().getAccount(PfCommons.getAppContext()), accessToken, new ChatSession.SyncCallback() {

                @Override
                public void onSuccess() {
                    begin(listener);
                }
                @Override
                public void onFailure() {
                    begin(listener);
                }
            });
        }
    }

    /**
     * Runs without a listener, so success and error are not reported.
     */
    public void sync(){
        syncUserPack(getRequestClient(), null);
    }

    private class StickerUserPackListCallback implements ApiRequest.ResponseCallback<List<StickerPack>>, ApiRequest.ErrorCallback {
        private int page;
        StickerUserPackListCallback(final int index) {
            page = index;
        }

        @Override
        public void onError(String message) {
            Log.d(TAG,"[StickerUserPackListCallback] onError");
            notifyError();
        }

        @Override
        public void onSuccess(List<StickerPack> response) {
            Log.d(TAG,"[StickerUserPackListCallback] onComplete");

            // Packs accumulate across pages, so saveUserPacks sees every page fetched in this run.
            userPacks.addAll(response);
            final int ITEM_PER_PAGE = 200;
            // With 450 packs, pages 1 and 2 return 200 each and continue the chain. Page 3 returns
            // 50, so details are requested with a null page and the chain ends. With exactly 400
            // packs, a third page comes back empty and ends the chain the same way.
            if(response.size() == ITEM_PER_PAGE ){
                queryStickerPackInfo(page, response);
            }else{
                queryStickerPackInfo(null,response);
                saveUserPacks(userPacks);
            }
        }

        /**
         * Sorts the list in place with PackComparator, so both stored ID arrays follow that order.
         * The shown array holds only packs whose isShowed is true.
         */
        private void saveUserPacks(final List<StickerPack> ids){
            Collections.sort(ids, new StickerPack.PackComparator());
            JSONArray allPacksJson, showedPacksJson;
            allPacksJson = new JSONArray();
            showedPacksJson = new JSONArray();

            for (StickerPack pack : ids) {
                allPacksJson.put(pack.getId());
                if (pack.isShowed()) {
                    showedPacksJson.put(pack.getId());
                }
            }
            AppContext.getInstance().setAllUserPacks(allPacksJson.toString());
            AppContext.getInstance().setShowedUserPacks(showedPacksJson.toString());
        }
    }

    private class StickerPackInfoCallback implements ApiRequest.ResponseCallback<List<StickerPackObj>>, ApiRequest.ErrorCallback {
        private Integer page;
        StickerPackInfoCallback(final Integer index) {
            page = index;
        }

        @Override
        public void onError(String message) {
            Log.d(TAG,"[StickerPackInfoCallback] onError");
            notifyError();
        }

        @Override
        public void onSuccess(final List<StickerPackObj> response) {
            stickerPacks.addAll(response);
            savePacks(response);
            // For a non-null page, this moves on to the next list page. The next detail request
            // starts from that page's list callback.
            if (page != null) {
                page += 1;
                queryStickerUserPackList(page);
            } else {
                notifySuccess(stickerPacks);
            }
            Log.d(TAG,"[StickerPackInfoCallback] onComplete");
        }

        /**
         * Every returned pack is marked shown, and only the isShowed and PackName fields are
         * written for its pack ID.
         */
        private void savePacks(final List<StickerPackObj> packs){
            for(StickerPackObj obj:packs){
                obj.setShowed(true);
                List<String> fields = new ArrayList<>();
                fields.add("isShowed");
                fields.add("PackName");
                StickerPackDao.getInstance().update(obj.getPackId(), obj, fields);
            }
        }
    }

    // Interface for sticker pack callback
    public interface StickerPackCallback {

        void onSuccess(final List<StickerPackObj> ids);

        void onError();
    }

}
