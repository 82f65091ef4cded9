/*
 * Holds a fixed set of request settings, assembled through Builder. Callers set any fields on a
 * Builder, then build() hands it to the constructor, which copies each value into a final field.
 * Fields that are never set come through as "".
 */
package app.service;

/**
 * The app's services as init set them up: the API domain and the versions, country and platform
 * the requests carry.
 */
public final class ServiceConfig {
    public final String apiDomain;
    public final String countryCode;
    public final String apiVersion;
    public final String appVersion;
    public final String versionCode;
    public final String platform;
    public final String osVersion;

    /**
     * Values are copied once here, so changing the same Builder afterwards (its fields are public)
     * does not reach a config already built; one Builder can make several configs.
     */
    public ServiceConfig(Builder builder) {
        apiDomain = builder.apiDomain;
        countryCode = builder.countryCode;
        apiVersion = builder.apiVersion;
        appVersion = builder.appVersion;
        versionCode = builder.versionCode;
        platform = builder.platform;
        osVersion = builder.osVersion;
    }

    public static final class Builder {
        /**
         * Every field starts as "", so an unset value is "" rather than null; a setter given null
         * still stores null.
         */
        public String apiDomain = "";
        public String countryCode = "";
        public String apiVersion = "";
        public String appVersion = "";
        public String versionCode = "";
        public String platform = "";
        public String osVersion = "";

        /**
         * Each setter returns this builder, so calls chain, and the last call for a field wins.
         */
        public Builder setApiDomain(String apiDomain) {
            this.apiDomain = apiDomain;
            return this;
        }

        public Builder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder setApiVersion(String apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setVersionCode(String versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder setOsVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public ServiceConfig build() {
            return new ServiceConfig(this);
        }
    }
}
