/*
 * Parses an ad unit's JSON into read-only objects: a top-level AdUnit with its id, version,
 * rotation period and display cap, plus a list of AdUnitItem entries. AdUnitContent's constructor
 * passes the "adUnit" object to AdUnit and each element of "adUnitItems" to AdUnitItem. AdUnitItem
 * in turn builds an optional WeekStartPage and an optional BannerImageList from nested values.
 * Nearly every field is read with org.json's opt methods, so a missing key yields an empty string,
 * zero or false instead of an exception. Construction fails only when the "adUnit" object or the
 * "adUnitItems" array is absent or of the wrong type.
 */
package ad.unit;

import androidx.annotation.Nullable;

import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public final class AdUnitContent
{
    public final AdUnit adUnit;
    public final List<AdUnitItem> adUnitItems;

    /**
     * Throws JSONException when "adUnit" is absent or not an object, or when "adUnitItems" is
     * absent or not an array; a problem with a single item is caught inside the loop and never
     * leaves the constructor.
     */
    public AdUnitContent(final JSONObject jsonObj) throws JSONException
    {
        this.adUnit = new AdUnit(jsonObj.getJSONObject("adUnit"));
        // Items keep the array's order, and a skipped element leaves no gap or placeholder in the
        // list.
        this.adUnitItems = new LinkedList<>();

        final JSONArray array = jsonObj.getJSONArray("adUnitItems");

        for (int i = 0; i < array.length(); i++)
        {
            try
            {
                // getJSONObject throws for an element that is not an object, such as a bare
                // string, and the catch below skips just that element, so an array of object, "x",
                // object yields two items.
                final JSONObject adUnitItem = array.getJSONObject(i);
                this.adUnitItems.add(new AdUnitItem(adUnitItem));
            }
            catch (final JSONException e)
            {
                // Logs the entire input object, not only the bad element, together with the
                // exception, then the loop moves on to the next index.
                Log.wtf("AdUnitContent", "jsonObj=" + jsonObj, e);
            }
        }
    }

    public AdUnit getAdUnit()
    {
        return adUnit;
    }

    public List<AdUnitItem> getAdUnitItems()
    {
        return adUnitItems;
    }

    /**
     * One ad entry, immutable once built; the JSON constructor reads each field on its own, so a
     * bad or missing key affects only that field.
     */
    @Gsonlizable
    public final static class AdUnitItem
    {
        private final String adUnitItemID;
        private final long endDate;
        private final String type;
        private final boolean queen;
        private final int displayLimitation;
        private final int weight;
        private final String adImageURL;
        private final String actionURL;
        private final WeekStartPage weekStartPage;
        private final int order;

        private final String dfpAdUnitID;
        private final String dfpTitle;
        private final String dfpDescription;
        private final long lastModified;
        private final String tag;
        private final String minAppVersion;
        private final String maxAppVersion;
        private final String adSource;
        private final String message;
        private final String bannerTitle;
        private final BannerImageList bannerImageList;
        private final int duration;

        private final boolean isPremium;
        private final String topTitle;
        private final String topSubTitle;
        private final String btnText;
        private final String featureName;

        /**
         * Sets every field to a neutral default: empty strings, zeros and false, with
         * weekStartPage and bannerImageList left null, as they also are when their JSON is absent.
         */
        public AdUnitItem()
        {
            this.adUnitItemID = "";
            this.endDate = 0;
            this.type = "";
            this.queen = false;

            this.displayLimitation = 0;

            this.weight = 0;
            this.adImageURL = "";
            this.actionURL = "";
            this.weekStartPage = null;
            this.order = 0;

            this.dfpAdUnitID = "";
            this.dfpTitle = "";
            this.dfpDescription = "";
            this.lastModified = 0;
            this.tag = "";
            this.minAppVersion = "";
            this.maxAppVersion = "";
            this.adSource = "";
            this.message = "";
            this.bannerTitle = "";
            this.bannerImageList = null;
            this.duration = 0;

            this.isPremium = false;
            this.topTitle = "";
            this.topSubTitle = "";
            this.btnText = "";
            this.featureName = "";
        }


        /**
         * Never throws for a missing or wrongly typed key: scalar fields fall back to empty
         * string, 0 or false, and the two nested objects fall back to null. The numeric opt reads
         * also accept numeric strings, so "weight":"5" gives 5.
         */
        public AdUnitItem(final JSONObject obj)
        {
            this.adUnitItemID = obj.optString("adUnitItemID");
            this.weight = obj.optInt("weight");
            this.endDate = obj.optLong("endDate");
            this.order = obj.optInt("order");

            // JSON keys differ from field names here and below: DFPAdUnitID, title and description
            // feed the dfp fields, and msg feeds message, so renaming a field must not change the
            // key it reads.
            this.dfpAdUnitID = obj.optString("DFPAdUnitID");
            this.dfpTitle = obj.optString("title");
            this.dfpDescription = obj.optString("description");
            this.type = obj.optString("type");
            this.adImageURL = obj.optString("adImageURL");
            WeekStartPage wip;
            // Because Throwable is caught, a missing key, a value that is not an object, or any
            // failure inside WeekStartPage all leave weekStartPage null.
            try
            {
                wip = new WeekStartPage(obj.getJSONObject("weekStarPage"));
            }
            catch (final Throwable t)
            {
                wip = null;
            }
            this.weekStartPage = wip;
            this.lastModified = obj.optLong("lastModified");
            this.actionURL = obj.optString("actionURL");
            this.queen = obj.optBoolean("queen");
            this.displayLimitation = obj.optInt("displayLimitation");
            this.tag = obj.optString("tag");
            this.minAppVersion = obj.optString("minAppVersion");
            this.maxAppVersion = obj.optString("maxAppVersion");
            this.adSource = obj.optString("adSource");
            this.message = obj.optString("msg");
            this.bannerTitle = obj.optString("bannerTitle");
            BannerImageList bbl;
            try
            {
                // Null only when "bannerImageList" is missing or not an array; BannerImageList
                // catches its own errors, so an empty or malformed array still yields an object,
                // with empty strings where no key was found.
                bbl = new BannerImageList(obj.getJSONArray("bannerImageList"));
            }
            catch (final Throwable t)
            {
                bbl = null;
            }
            this.bannerImageList = bbl;
            this.duration = obj.optInt("duration");

            this.isPremium = obj.optBoolean("isPremium");
            this.topTitle = obj.optString("topTitle");
            this.topSubTitle = obj.optString("topSubTitle");
            this.btnText = obj.optString("btnText");
            this.featureName = obj.optString("featureName");
        }

        public String getActionURL()
        {
            return actionURL;
        }

        public String getAdImageURL()
        {
            return adImageURL;
        }

        public String getAdSource()
        {
            return adSource;
        }

        public String getAdUnitItemID()
        {
            return adUnitItemID;
        }

        @Nullable
        public BannerImageList getBannerImageList()
        {
            return bannerImageList;
        }

        @Nullable
        public String getBannerTitle()
        {
            return bannerTitle;
        }

        public String getBtnText()
        {
            return btnText;
        }

        public String getDfpTitle()
        {
            return dfpTitle;
        }

        public int getDisplayLimitation()
        {
            return displayLimitation;
        }

        public int getDuration()
        {
            return duration;
        }

        public long getEndDate()
        {
            return endDate;
        }

        public String getFeatureName()
        {
            return featureName;
        }

        public long getLastModified()
        {
            return lastModified;
        }

        public String getMessage()
        {
            return message;
        }

        public String getMinAppVersion()
        {
            return minAppVersion;
        }

        public int getOrder()
        {
            return order;
        }

        public String getTopSubTitle()
        {
            return topSubTitle;
        }

        public String getTopTitle()
        {
            return topTitle;
        }

        public String getType()
        {
            return type;
        }

        public int getWeight()
        {
            return weight;
        }

        public boolean isPremium()
        {
            return isPremium;
        }

        public boolean isQueen()
        {
            return queen;
        }

        /**
         * Flattens an array of small JSON objects into one set of image strings: plain banners,
         * static variants and video variants, each at three aspect ratios, plus a single image;
         * any key not found becomes an empty string.
         */
        public final static class BannerImageList
        {
            public final String image;
            public final String banner16to9;
            public final String banner20to9;
            public final String banner4to3;
            // 靜態
            public final String static16to9;
            public final String static20to9;
            public final String static4to3;
            // 影片
            public final String video16to9;
            public final String video20to9;
            public final String video4to3;

            public BannerImageList(final JSONArray array)
            {
                // Merge the keys of all entries into one object
                final JSONObject output = new JSONObject();

                try
                {
                    for (int i = 0; i < array.length(); i++)
                    {
                        // optJSONObject returns null for an element that is not an object, so
                        // keys() then throws; the catch below ends the whole merge at that point
                        // and keeps only the keys taken from earlier entries.
                        final Iterator<String> keys = array.optJSONObject(i)
                                .keys();

                        while (keys.hasNext())
                        {
                            final String key = keys.next();
                            final Object value = array.optJSONObject(i)
                                    .get(key);
                            // put replaces an existing key, so the last entry to repeat a key
                            // wins: merging {"image":"a"} then {"image":"b","banner_4to3":"c"}
                            // gives image "b" and banner4to3 "c".
                            output.put(key, value);
                        }
                    }
                }
                catch (final Throwable t)
                {
                    Log.errorThrowable("AdUnitItem", "parse BannerImageList image exception", t);
                }

                // Runs even after a failed merge, so each field gets a non-null value, which is
                // empty when its key never arrived.
                this.image = output.optString("image");
                this.banner16to9 = output.optString("banner_16to9");
                this.banner20to9 = output.optString("banner_20to9");
                this.banner4to3 = output.optString("banner_4to3");

                this.static16to9 = output.optString("static_16to9");
                this.static20to9 = output.optString("static_20to9");
                this.static4to3 = output.optString("static_4to3");

                this.video16to9 = output.optString("video_16to9");
                this.video20to9 = output.optString("video_20to9");
                this.video4to3 = output.optString("video_4to3");
            }

            public String getBanner16to9()
            {
                return banner16to9;
            }

            public String getBanner20to9()
            {
                return banner20to9;
            }

            public String getBanner4to3()
            {
                return banner4to3;
            }

            public String getImage()
            {
                return image;
            }

            public String getStatic16to9()
            {
                return static16to9;
            }

            public String getStatic20to9()
            {
                return static20to9;
            }

            public String getStatic4to3()
            {
                return static4to3;
            }

            public String getVideo16to9()
            {
                return video16to9;
            }

            public String getVideo20to9()
            {
                return video20to9;
            }

            public String getVideo4to3()
            {
                return video4to3;
            }
        }

        /**
         * Holds the lookGUID strings and the buttonText read from one nested JSON object.
         */
        public static class WeekStartPage
        {
            public final List<String> lookGUID = new LinkedList<>();
            public final String buttonText;

            public WeekStartPage(final JSONObject weekStartPage)
            {
                try{
                    // If "lookGUID" is missing or not an array the list stays empty; if reading
                    // fails partway, the entries already added are kept.
                    final JSONArray array = weekStartPage.getJSONArray("lookGUID");

                    for (int i = 0; i < array.length(); i++)
                    {
                        lookGUID.add(array.getString(i));
                    }
                }catch (final JSONException e)
                {
                    Log.errorThrowable("AdUnitItem", "WeekStartPage", e);
                }

                // Read outside the try block so buttonText is still set when lookGUID parsing
                // fails.
                this.buttonText = weekStartPage.optString("buttonText");
            }
        }
    }

    /**
     * Ad-unit-level settings; every field comes from an opt read, so a missing key gives "" or 0
     * and construction never fails.
     */
    public static class AdUnit
    {
        public final String adUnitID;
        public final int rotationPeriod;
        public final String adUnitVersion;
        public final int maxDisplayCount;

        public AdUnit(final JSONObject obj)
        {
            this.adUnitID = obj.optString("adUnitID");
            this.rotationPeriod = obj.optInt("rotationPeriod");
            this.adUnitVersion = obj.optString("adUnitVersion");
            this.maxDisplayCount = obj.optInt("maxDisplayCount");
        }

        public String getAdUnitID()
        {
            return adUnitID;
        }
    }
}
