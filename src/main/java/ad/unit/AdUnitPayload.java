/*
 * Holds an ad unit and its banners in a second, field-based shape: AdUnitInfo mirrors AdUnit's
 * four settings, and BannerItem carries much of AdUnitItem's data plus an SKU id, a rotation time
 * in milliseconds and start and end colors. Unlike AdUnitContent, nothing here reads JSON itself.
 * Each class has only a no-arg constructor that fills neutral defaults, and the getters return
 * those fields unchanged.
 */
package ad.unit;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

@Gsonlizable
public final class AdUnitPayload
{
    private final AdUnitInfo adUnit;
    private final List<BannerItem> banners;

    public AdUnitPayload()
    {
        // Defaults avoid null, but Collections.emptyList() is immutable, so a caller must copy the
        // banner list before adding to it.
        this.adUnit = new AdUnitInfo();
        this.banners = Collections.emptyList();
    }

    public AdUnitInfo getAdUnit()
    {
        return adUnit;
    }

    public List<BannerItem> getBanners()
    {
        return banners;
    }

    @Gsonlizable
    public static class AdUnitInfo
    {
        private final String adUnitID;
        private final int rotationPeriod;
        private final String adUnitVersion;
        private final int maxDisplayCount;

        public AdUnitInfo()
        {
            this.adUnitID = "";
            this.rotationPeriod = 0;
            this.adUnitVersion = "";
            this.maxDisplayCount = 0;
        }

        public String getAdUnitID()
        {
            return adUnitID;
        }

        public String getAdUnitVersion()
        {
            return adUnitVersion;
        }

        public int getMaxDisplayCount()
        {
            return maxDisplayCount;
        }

        public int getRotationPeriod()
        {
            return rotationPeriod;
        }
    }

    @Gsonlizable
    public final static class BannerItem
    {
        private final String adUnitItemID;
        private final String SKUGUID;
        private final long rotationMS;
        private final long endDate;
        private final boolean queen;
        private final String type;
        private final String adImageURL;
        private final String actionURL;
        private final WeekStartPageInfo weekStartPage;
        private final long lastModified;
        private final int displayLimitation;
        private final String tag;
        private final String minAppVersion;
        private final String maxAppVersion;
        private final String bannerTitle;
        private final String startColor;
        private final String endColor;

        /**
         * A list of separate image sets, unlike AdUnitItem, which merges everything into a single
         * BannerImageList.
         */
        private final List<BannerImageSet> bannerImageList;

        public BannerItem()
        {
            this.adUnitItemID = "";
            this.SKUGUID = "";
            this.rotationMS = 0;
            this.endDate = 0;
            this.queen = false;
            this.type = "";
            this.adImageURL = "";
            this.actionURL = "";
            // Defaults to an empty WeekStartPageInfo rather than null, unlike AdUnitItem's
            // weekStartPage.
            this.weekStartPage = new WeekStartPageInfo();
            this.lastModified = 0;
            this.displayLimitation = 0;
            this.tag = "";
            this.minAppVersion = "";
            this.maxAppVersion = "";
            this.bannerTitle = "";
            this.startColor = "";
            this.endColor = "";

            // Also an immutable empty list, so it must be copied before any change.
            this.bannerImageList = Collections.emptyList();
        }

        /**
         * The first component (Kotlin destructuring): the ad unit item id.
         */
        public String component1()
        {
            return adUnitItemID;
        }

        public String getActionURL()
        {
            return actionURL;
        }

        public String getAdImageURL()
        {
            return adImageURL;
        }

        public String getAdUnitItemID()
        {
            return adUnitItemID;
        }

        public List<BannerImageSet> getBannerImageList()
        {
            return bannerImageList;
        }

        public String getBannerTitle()
        {
            return bannerTitle;
        }

        public int getDisplayLimitation()
        {
            return displayLimitation;
        }

        public String getEndColor()
        {
            return endColor;
        }

        public long getEndDate()
        {
            return endDate;
        }

        public long getLastModified()
        {
            return lastModified;
        }

        public String getMaxAppVersion()
        {
            return maxAppVersion;
        }

        public String getMinAppVersion()
        {
            return minAppVersion;
        }

        public long getRotationMS()
        {
            return rotationMS;
        }

        public String getSKUGUID()
        {
            return SKUGUID;
        }

        public String getStartColor()
        {
            return startColor;
        }

        public String getTag()
        {
            return tag;
        }

        public String getType()
        {
            return type;
        }

        /**
         * Compares case-insensitively with the constant on the left, so "video_banner" returns
         * true and a null type returns false instead of throwing.
         */
        public boolean isVideoBanner()
        {
            return "VIDEO_BANNER".equalsIgnoreCase(type);
        }

        /**
         * Public, mutable fields named with underscores that match the JSON keys BannerImageList
         * reads, such as banner_16to9; a field that is never assigned stays null.
         */
        @Gsonlizable
        public static class BannerImageSet
        {
            public String banner_16to9;
            public String banner_20to9;
            public String banner_4to3;
            // 靜態
            public String static_16to9;
            public String static_20to9;
            public String static_4to3;
            // 影片
            public String video_16to9;
            public String video_20to9;
            public String video_4to3;
        }

        /**
         * Defaults to an empty immutable lookGUID list and an empty buttonText.
         */
        @Gsonlizable
        public static class WeekStartPageInfo
        {
            private final List<String> lookGUID;
            private final String buttonText;

            public WeekStartPageInfo()
            {
                this.lookGUID = Collections.emptyList();
                this.buttonText = "";
            }
        }
    }
}
