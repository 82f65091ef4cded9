/*
 * Holds one shop-the-look promotion entry as an immutable value built through its Builder. The
 * Builder starts every text field at "" and the place at the natural promotion value, then copies
 * its values into the final fields on build. inPlace chooses which picture and link the
 * getSelected methods return.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.shop;

import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * An item of the shop-the-look promotion: a look (by guid) with its picture and action link, and
 * the other picture and link shown when the look is not placed in the list itself (not in place).
 */
public final class ShopItem {
    /** Where the promotion shows the item. */
    public enum PromotionPlace {
        /**
         * Items keep only this string form, in promotionPlace, not the enum itself.
         */
        PROMOTE_NATURAL("promote_natural"),
        PROMOTE_COSTUME("promote_costume");

        private final String value;

        PromotionPlace(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public final String guid;
    public final String actionImageUrl;
    public final String thumbnailUrl;
    public final String actionLink;
    /**
     * A plain string, so it can hold any value the builder was given, not only the two
     * PromotionPlace values.
     */
    public final String promotionPlace;
    /**
     * False unless the builder sets it, so by default the getSelected methods return the
     * not-in-place picture and link.
     */
    public final boolean inPlace;
    public final String notInPlaceActionImageUrl;
    public final String notInPlaceActionLink;

    private ShopItem(Builder builder) {
        guid = builder.guid;
        actionImageUrl = builder.actionImageUrl;
        thumbnailUrl = builder.thumbnailUrl;
        actionLink = builder.actionLink;
        promotionPlace = builder.promotionPlace;
        inPlace = builder.inPlace;
        notInPlaceActionImageUrl = builder.notInPlaceActionImageUrl;
        notInPlaceActionLink = builder.notInPlaceActionLink;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * The same value as getGuid; the look's guid serves as the item id.
     */
    public String getItemId() {
        return guid;
    }

    public String getPromotionPlace() {
        return promotionPlace;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getImageUrl() {
        return actionImageUrl;
    }

    public String getActionUrl() {
        return actionLink;
    }

    /** The picture for the item as it is shown: in place, or apart from the list. */
    public String getSelectedThumbnailUrl() {
        return inPlace ? actionImageUrl : notInPlaceActionImageUrl;
    }

    public String getSelectedActionUrl() {
        // For example, with inPlace false this returns notInPlaceActionLink, even if actionLink is
        // set.
        return inPlace ? actionLink : notInPlaceActionLink;
    }

    /** An item can be shown once it names a look. */
    public boolean isEnabled() {
        // TextUtils.isEmpty treats both null and "" as empty, so an item with either guid cannot
        // be shown.
        return !TextUtils.isEmpty(guid);
    }

    public static final class Builder {
        private final String guid;
        private String actionImageUrl = "";
        private String thumbnailUrl = "";
        private String actionLink = "";
        /**
         * Defaults to "promote_natural", so items without an explicit place count as natural
         * promotions.
         */
        private String promotionPlace = PromotionPlace.PROMOTE_NATURAL.getValue();
        private boolean inPlace;
        private String notInPlaceActionImageUrl = "";
        private String notInPlaceActionLink = "";

        /**
         * The guid is the only field without a default and cannot be changed after the builder is
         * created.
         */
        public Builder(@NonNull String guid) {
            this.guid = guid;
        }

        public Builder actionImageUrl(String url) {
            actionImageUrl = url;
            return this;
        }

        public Builder thumbnailUrl(String url) {
            thumbnailUrl = url;
            return this;
        }

        public Builder actionLink(String link) {
            actionLink = link;
            return this;
        }

        public Builder promotionPlace(String place) {
            promotionPlace = place;
            return this;
        }

        public Builder inPlace(boolean inPlace) {
            this.inPlace = inPlace;
            return this;
        }

        public Builder notInPlaceActionImageUrl(String url) {
            notInPlaceActionImageUrl = url;
            return this;
        }

        public Builder notInPlaceActionLink(String link) {
            notInPlaceActionLink = link;
            return this;
        }

        public ShopItem build() {
            // Each call copies the builder's current values into a new item, so setters called
            // afterwards affect only later builds.
            return new ShopItem(this);
        }
    }
}
