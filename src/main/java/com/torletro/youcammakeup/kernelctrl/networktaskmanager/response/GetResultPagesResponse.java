package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import android.net.Uri;

import com.google.common.base.Joiner;
import com.renvivel.model.Cache;
import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/**
 * The community posts shown on the result page for the action codes asked for: one result list
 * per code, each with its tip and its articles.
 */
public class GetResultPagesResponse extends Model {
    public static final String CACHE_TYPE = "GetResultPages";

    public String status;
    public ArrayList<ResultListItem> results;
    /**
     * The action codes this answer is for (set by the cache, not sent by the server).
     */
    public transient Collection<String> ids = Collections.emptyList();

    public GetResultPagesResponse() {
    }

    public GetResultPagesResponse(String json) {
        GetResultPagesResponse parsed = Model.parseFromJSON(GetResultPagesResponse.class, json);
        if (parsed == null) {
            throw new IllegalArgumentException("no result pages in " + json);
        }
        status = parsed.status;
        results = parsed.results;
    }

    public List<ResultListItem> getResultList() {
        return results;
    }

    public void setIds(Collection<String> ids) {
        this.ids = ids;
    }

    /**
     * The same codes in any order give the same key.
     */
    public static String cacheKey(Collection<String> ids) {
        return CACHE_TYPE + ":" + Joiner.on(',').join(new TreeSet<>(ids));
    }

    public Cache toCache() {
        Cache cache = new Cache();
        cache.id = cacheKey(ids);
        cache.type = CACHE_TYPE;
        cache.lastModified = new Date();
        cache.data = toString();
        return cache;
    }

    public static class ResultListItem extends Model {
        public String actionTip;
        public ArrayList<ArticleItem> items;
    }

    public static class ArticleItem extends Model {
        public String title;
        public Uri url;
        public Uri deeplink;
        public Uri avatar;
        public String userName;
    }
}
