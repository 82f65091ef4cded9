/*
 * Carries the settings of one video consultation call (identity, tokens, display and brand
 * details, a skin score payload and several flags) and moves them between Android components as a
 * Parcelable. The constructor takes a Builder: setters fill the builder's fields, build() logs the
 * builder, runs validate() and then passes the builder to the constructor. The constructor copies
 * each value through Builder's static getters, parses the skin score JSON into payload and derives
 * recordSavedLooks from isBA. writeToParcel and CREATOR handle the fields in one fixed order, and
 * unparcelling goes back through Builder.build(), so the same validation applies when an instance
 * is rebuilt. Four fields, consultId, participantBcId, reportEdId and payload, stay changeable
 * after construction through their setters.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pf.common.utility.Log;

import consultation.SkinAnalysisMessage;
import json.GsonHelper;

/**
 * Stores information about a meeting.
 */
public class MeetingInfo implements Parcelable {

    /**
     * Marker used on callType and on setCallType's parameter; it declares no members of its own.
     */
    public @interface CallType {
    }

    /**
     * Picks the validation outcome for callType 2, which requires it to be true, and fixes
     * recordSavedLooks, which is its negation.
     */
    public final boolean isBA;
    /**
     * Builder default is -1; validate() rejects only 0, and only when callType is not 2, so an
     * unset id passes that check.
     */
    public final long accountId;
    public final String callId;
    /**
     * Builder.toString prints this as *** whenever it is non-empty, so the value reaches the log
     * only when it is null or empty.
     */
    public final String joinToken;
    public final String displayName;
    /**
     * Non-final so setConsultId can replace it after construction; the new value is not
     * revalidated, and it is the value writeToParcel sends.
     */
    public String consultId;
    public final String previewId;
    /**
     * A value of 2 requires isBA and a non-empty consultId or previewId; any other value,
     * including the builder default -1, requires a non-zero accountId and a non-empty displayName.
     */
    @CallType
    public final int callType;
    public final String avatarName;
    public final String avatarUrl;
    public final String brandIds;
    public final String callerName;
    public final String defaultBrandId;
    public final String pocTag;


    /**
     * Non-final and replaceable through setParticipantBcId; the builder default is 0.
     */
    public long participantBcId;
    public final String specificCalleeId;
    public final boolean isFreeMode;
    /**
     * Builder default is null, unlike most string fields, which default to empty.
     */
    public String reportEdId;
    public final String contactUrl;
    /**
     * Masked in Builder.toString the same way as joinToken.
     */
    public final String accountToken;

    public final boolean isGuest;

    /**
     * The constructor replaces this initial object with the parse of the builder's skinScore JSON,
     * and writeToParcel serializes it back to JSON, so it crosses the parcel as a string.
     */
    public SkinAnalysisMessage.SkinScore payload = new SkinAnalysisMessage.SkinScore();

    /**
     * Reads values in the same order writeToParcel writes them, and the chained setter arguments
     * are evaluated left to right, so each read lands in the matching setter. Because the chain
     * ends in build(), a parcel whose values fail validate() makes unparcelling throw
     * IllegalArgumentException.
     */
    public static final Creator<MeetingInfo> CREATOR = new Creator<MeetingInfo>() {
        @Override
        public MeetingInfo createFromParcel(Parcel source) {
            // A new field must go at the same position here and in writeToParcel; a mismatch
            // shifts every later read onto the wrong setter.
            return new MeetingInfo.Builder()
                    .setIsBA(source.readByte() == 1)
                    .setAccountId(source.readLong())
                    .setCallId(source.readString())
                    .setJoinToken(source.readString())
                    .setDisplayName(source.readString())
                    .setConsultId(source.readString())
                    .setPreviewId(source.readString())
                    .setCallType(source.readInt())
                    .setAvatarName(source.readString())
                    .setAvatarUrl(source.readString())
                    .setBrandIds(source.readString())
                    .setCallerName(source.readString())
                    .setParticipantBcId(source.readLong())
                    .setSpecificCalleeId(source.readString())
                    .setFreeMode(source.readByte() == 1)
                    .setReportEdId(source.readString())
                    .setDefaultBrandId(source.readString())
                    .setPocTag(source.readString())
                    .setContactUrl(source.readString())
                    .setAccountToken(source.readString())
                    .setGuest(source.readByte() == 1)
                    .setSkinScore(source.readString())
                    .setTrialFlag(source.readByte() == 1)
                    .build();
        }

        @Override
        public MeetingInfo[] newArray(int size) {
            return new MeetingInfo[size];
        }
    };

    /**
     * Declared after CREATOR, but it is still the last value in the parcel on both the write and
     * the read side.
     */
    public final boolean trialFlag;

    /** Looks saved in the call are kept with it (the customer's call history); the advisor keeps none. */
    public final boolean recordSavedLooks;

    /**
     * Copies each builder value without checking it, so validation happens only when the caller
     * goes through build(); a builder passed straight here is taken as it stands.
     */
    public MeetingInfo(final Builder builder) {

        this.isBA                    = Builder.getIsBA(builder);
        this.accountId               = Builder.getAccountId(builder);
        this.callId                  = Builder.getCallId(builder);
        this.joinToken               = Builder.getJoinToken(builder);
        this.displayName             = Builder.getDisplayName(builder);
        this.consultId               = Builder.getConsultId(builder);
        this.previewId               = Builder.getPreviewId(builder);
        this.callType                = Builder.getCallType(builder);
        this.avatarName              = Builder.getAvatarName(builder);
        this.avatarUrl               = Builder.getAvatarUrl(builder);
        this.brandIds                = Builder.getBrandIds(builder);
        this.callerName              = Builder.getCallerName(builder);
        this.participantBcId         = Builder.getParticipantBcId(builder);
        this.specificCalleeId        = Builder.getSpecificCalleeId(builder);
        this.isFreeMode              = Builder.getIsFreeMode(builder);
        this.reportEdId              = Builder.getReportEdId(builder);
        this.defaultBrandId          = Builder.getDefaultBrandId(builder);
        this.pocTag                  = Builder.getPocTag(builder);
        this.contactUrl              = Builder.getContactUrl(builder);
        this.accountToken            = Builder.getAccountToken(builder);
        this.isGuest                 = Builder.getIsGuest(builder);
        // Parses the skinScore JSON text that was given to the builder through setSkinScore or
        // read from the parcel.
        this.payload                 = GsonHelper.JsonCodec.fromJson(Builder.getSkinScore(builder), SkinAnalysisMessage.SkinScore.class);
        this.trialFlag               = Builder.getTrialFlag(builder);
        // recordSavedLooks is not parcelled; it is recomputed from isBA here, so it survives a
        // round trip unchanged. For example, isBA true gives false.
        this.recordSavedLooks        = !this.isBA;

    }

    public boolean getTrialFlag() {
        return this.trialFlag;
    }

    public String getCallId() {
        return callId;
    }

    public String getConsultId() {
        return consultId;
    }

    public String getContactUrl(){ return contactUrl; }

    /**
     * Returns 0 because the parcel carries no file descriptors, only primitives and strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getDefaultBrandId() {
        return defaultBrandId;
    }

    public long getParticipantBcId() {
        return participantBcId;
    }

    public String getPocTag() {
        return pocTag;
    }

    public String getReportEdId() {
        return reportEdId;
    }

    /**
     * Returns the held object itself, so changes made through it show up in a later writeToParcel.
     */
    public SkinAnalysisMessage.SkinScore getPayload() {
        return payload;
    }

    /**
     * Booleans are written as bytes 1 or 0 and read back as byte == 1. recordSavedLooks is left
     * out because the constructor derives it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isBA ? 1 : 0));
        dest.writeLong(accountId);
        dest.writeString(callId);
        dest.writeString(joinToken);
        dest.writeString(displayName);
        dest.writeString(consultId);
        dest.writeString(previewId);
        dest.writeInt(callType);
        dest.writeString(avatarName);
        dest.writeString(avatarUrl);
        dest.writeString(brandIds);
        dest.writeString(callerName);
        dest.writeLong(participantBcId);
        dest.writeString(specificCalleeId);
        dest.writeByte((byte) (isFreeMode ? 1 : 0));
        dest.writeString(reportEdId);
        dest.writeString(defaultBrandId);
        dest.writeString(pocTag);
        dest.writeString(contactUrl);
        dest.writeString(accountToken);
        dest.writeByte((byte) (isGuest ? 1 : 0));
        // Sends payload as JSON text; createFromParcel hands it to setSkinScore, and the
        // constructor parses it again.
        dest.writeString(GsonHelper.JsonCodec.toJson(payload));
        dest.writeByte((byte) (trialFlag ? 1 : 0));
    }

    /**
     * Changes the value after construction without running validate().
     */
    public void setConsultId(String id) {
        this.consultId = id;
    }

    public void setParticipantBcId(long participantBcId) {
        this.participantBcId = participantBcId;
    }


    public void setReportEdId(String reportEdId) {
        this.reportEdId = reportEdId;
    }

    /**
     * Replaces the payload object itself; a later writeToParcel serializes whatever object is set
     * here.
     */
    public void setPayload(SkinAnalysisMessage.SkinScore payload) {
        this.payload = payload;
    }

    /**
     * {@link MeetingInfo} builder.
     */
    public static class Builder {
        public boolean isBA;
        public String callerName;
        public boolean isGuest;
        /**
         * -1 passes validate(), which rejects only 0.
         */
        public long accountId = -1;

        /**
         * Parsed into payload by the MeetingInfo constructor; an empty string means no score was
         * set on this builder.
         */
        public String skinScore = "";

        public String callId = "";
        public String joinToken = "";
        public String displayName = "";
        public String consultId = "";
        public String previewId = "";
        /**
         * The default -1 sends validate() into the branch for calls that are not type 2.
         */
        public int callType = -1;
        /**
         * avatarName, avatarUrl, brandIds, callerName and reportEdId default to null rather than
         * empty; Parcel writes and reads null strings, so they come back as null after a round
         * trip.
         */
        public String avatarName;
        public String avatarUrl;
        public String brandIds;
        public String specificCalleeId = "";
        public String defaultBrandId = "";
        public String pocTag = "";
        public boolean isFreeMode;
        public String reportEdId;
        public String contactUrl = "";
        public String accountToken = "";

        public boolean trialFlag;

        /**
         * Defaults to 0 when never set.
         */
        public long participantBcId;


        /**
         * Set the value for isBA.
         */
        public Builder setIsBA(boolean isBA) {
            this.isBA = isBA;
            return this;
        }

        public Builder setTrialFlag(boolean isTrial) {
            this.trialFlag = isTrial;
            return this;
        }

        /**
         * Set the value for accountId.
         */
        public Builder setAccountId(long accountId) {
            this.accountId = accountId;
            return this;
        }

        /**
         * Set the value for callId.
         */
        public Builder setCallId(String callId) {
            this.callId = callId;
            return this;
        }

        /**
         * Set the value for joinToken.
         */
        public Builder setJoinToken(String joinToken) {
            this.joinToken = joinToken;
            return this;
        }

        /**
         * Set the value for displayName.
         */
        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        /**
         * Set the value for consultId.
         */
        public Builder setConsultId(String consultId) {
            this.consultId = consultId;
            return this;
        }

        /**
         * Set the value for previewId.
         */
        public Builder setPreviewId(String previewId) {
            this.previewId = previewId;
            return this;
        }

        /**
         * Set the value for callType.
         */
        public Builder setCallType(@CallType int callType) {
            this.callType = callType;
            return this;
        }

        /**
         * Set the value for avatarName;
         */
        public Builder setAvatarName(String avatarName) {
            this.avatarName = avatarName;
            return this;
        }

        /**
         * Set the value for avatarUrl;
         */
        public Builder setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        /**
         * Set the value for brandIds;
         */
        public Builder setBrandIds(String brandIds) {
            this.brandIds = brandIds;
            return this;
        }

        /**
         * Set the value for callerName;
         */
        public Builder setCallerName(String callerName) {
            this.callerName = callerName;
            return this;
        }
        /**
         * Set the value for participantBcId;
         */
        public Builder setParticipantBcId(long participantBcId) {
            this.participantBcId = participantBcId;
            return this;
        }

        /**
         * Set the value for specific calleeId;
         */
        public Builder setSpecificCalleeId(String calleeId) {
            this.specificCalleeId = calleeId;
            return this;
        }

        /**
         * Set the value for default brandId;
         */
        public Builder setDefaultBrandId(String brandId) {
            this.defaultBrandId = brandId;
            return this;
        }

        public Builder setPocTag(String pocTag) {
            this.pocTag = pocTag;
            return this;
        }

        /**
         * Set the value for isFreeMode;
         */
        public Builder setFreeMode(boolean isFreeMode) {
            this.isFreeMode = isFreeMode;
            return this;
        }

        /**
         * Set the value for reportEdId;
         */
        public Builder setReportEdId(String reportEdId) {
            this.reportEdId = reportEdId;
            return this;
        }

        /**
         * Set the value for contacURL;
         */
        public Builder setContactUrl(String contactURL) {
            this.contactUrl = contactURL;
            return this;
        }

        /**
         * Set the value for accountToken;
         */
        public Builder setAccountToken(String accountToken) {
            this.accountToken = accountToken;
            return this;
        }

        public Builder setGuest(boolean isGuest) {
            this.isGuest = isGuest;
            return this;
        }

        public Builder setSkinScore(String score) {
            this.skinScore = score;
            return this;
        }

        /**
         * Logs the builder before validating, so a rejected builder is still logged. When
         * validate() throws IllegalArgumentException, no MeetingInfo is created.
         */
        public MeetingInfo build() {

            Log.debug("MeetingInfo", "Build MeetingInfo -> " + this.toString());

            this.validate();
            return new MeetingInfo(this);
        }

        // Validate the arguments.
        public final void validate() {
            if (this.callType == 2) {
                if (!this.isBA || (TextUtils.isEmpty(consultId)
                        && TextUtils.isEmpty(previewId))) {
                    throw new IllegalArgumentException("Illegal argument:" + this);
                }
            } else {
                if (this.accountId == 0
                        || TextUtils.isEmpty(displayName)) {
                    throw new IllegalArgumentException("Illegal argument:" + this);
                }
            }
        }

        /**
         * These static accessors are what the MeetingInfo constructor reads from; each returns the
         * builder field unchanged.
         */
        public static boolean getIsBA(Builder builder) {
            return builder.isBA;
        }

        public static long getAccountId(Builder builder) {
            return builder.accountId;
        }

        public static String getCallId(Builder builder) {
            return builder.callId;
        }

        public static String getJoinToken(Builder builder) {
            return builder.joinToken;
        }

        public static String getDisplayName(Builder builder) {
            return builder.displayName;
        }

        public static String getConsultId(Builder builder) {
            return builder.consultId;
        }

        public static String getPreviewId(Builder builder) {
            return builder.previewId;
        }

        public static int getCallType(Builder builder) {
            return builder.callType;
        }

        public static String getAvatarName(Builder builder) {
            return builder.avatarName;
        }

        public static String getAvatarUrl(Builder builder) {
            return builder.avatarUrl;
        }

        public static String getBrandIds(Builder builder) {
            return builder.brandIds;
        }

        public static String getCallerName(Builder builder){
            return builder.callerName;
        }

        public static String getSpecificCalleeId(Builder builder) {
            return builder.specificCalleeId;
        }

        public static boolean getIsFreeMode(Builder builder) {
            return builder.isFreeMode;
        }

        public static String getAccountToken(Builder builder) {
            return builder.accountToken;
        }

        public static String getReportEdId(Builder builder) {
            return builder.reportEdId;
        }

        public static String getContactUrl(Builder builder) {
            return builder.contactUrl;
        }

        public static boolean getIsGuest(Builder builder) {
            return builder.isGuest;
        }

        public static String getSkinScore(Builder builder) {
            return builder.skinScore;
        }

        public static String getDefaultBrandId(Builder builder) {
            return builder.defaultBrandId;
        }

        public static String getPocTag(Builder builder) {
            return builder.pocTag;
        }

        public static boolean getTrialFlag(Builder builder) {
            return builder.trialFlag;
        }

        public static long getParticipantBcId(Builder builder) {
            return builder.participantBcId;
        }

        /**
         * Used both for the debug log in build() and for the IllegalArgumentException message in
         * validate().
         */
        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("isBA:");
            builder.append(isBA);
            builder.append(", accountId:");
            builder.append(accountId);
            builder.append(", callId:");
            builder.append(callId);
            builder.append(", joinToken:");
            // Prints the token only when it is null or empty, and *** otherwise, so a real token
            // never appears in the text.
            builder.append(TextUtils.isEmpty(joinToken) ? joinToken : "***");
            builder.append(", displayName:");
            builder.append(displayName);
            builder.append(", consultId:");
            builder.append(consultId);
            builder.append(", previewId:");
            builder.append(previewId);
            builder.append(", callType:");
            builder.append(callType);
            builder.append(", avatarName:");
            builder.append(avatarName);
            builder.append(", avatarURL:");
            builder.append(avatarUrl);
            builder.append(", brandIds:");
            builder.append(brandIds);
            builder.append(", callerName:");
            builder.append(callerName);
            builder.append(", specificCalleeId:");
            builder.append(specificCalleeId);
            builder.append(", participantBcId:");
            builder.append(participantBcId);
            builder.append(", isFreeMode:");
            builder.append(isFreeMode);
            builder.append(", reportEDId:");
            builder.append(reportEdId);
            builder.append(", defaultBrandId:");
            builder.append(defaultBrandId);
            builder.append(", pocTag:");
            builder.append(pocTag);
            builder.append(", contactUrl:");
            builder.append(contactUrl);
            builder.append(", accountToken:");
            builder.append(TextUtils.isEmpty(accountToken) ? accountToken : "***");
            builder.append(", isGuest:");
            builder.append(isGuest);
            builder.append(", skinScore:");
            builder.append(skinScore);
            return builder.toString();
        }
    }
}
