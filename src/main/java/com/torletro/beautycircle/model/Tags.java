package com.torletro.beautycircle.model;

import android.net.Uri;

import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.Map;

/** The tags a post carries: what kind of post it is beyond its text (a horoscope, a live show). */
public class Tags extends Model {
    /** A daily-horoscope post: its sign, the planets shown and the posts it points to. */
    public static class HoroscopeTag extends Model {
        public Long horoscopeId;
        public String horoscopeType;
        public Integer planeIdx;
        public String tips;
        public ArrayList<RelatedPosts> relatedPosts;
    }

    public static class RelatedPosts extends Model {
        public Long id;
        public Uri url;
        public String lookUrl;
    }

    /** A post about a live show. */
    public static class LiveTag extends Model {
        public Long liveId;
        public String type;
        public String status;
        public String hostName;
        public String startTime;
        public String endTime;
        public Uri replayUrl;
        public ArrayList<String> snapshots;
        public ycl.daltarex.model.Live.Size snapshotSize;
        public Long totalLikes;
        public Long totalViewers;
        public Boolean remindMe;
    }

    public HoroscopeTag horoscopeTag;
    public LiveTag liveTag;
    /** The texts of the dynamic-text keys in the post, set when the post list is read. */
    public transient Map<String, String> dynamicTextMap;
}
