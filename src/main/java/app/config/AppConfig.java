package app.config;

/**
 * What the beauty-circle (community) code is set up with once init has answered: the API domain
 * and the versions, country and platform its requests carry, and where photos are saved.
 * ActionRunner.applyConfig puts them in ServerUrls' slots, where the community requests read them
 * (baseUrl the domain, imageUrl the API version, helpUrl the OS/makeup version, logUrl the SKU
 * format version, uploadUrl the country, mallUrl the platform, skuUrl the app version).
 */
public final class AppConfig {
    public final String baseUrl;
    public final String mallUrl;
    public final String imageUrl;
    public final String helpUrl;
    public final String logUrl;
    public final String uploadUrl;
    public final String skuUrl;
    public final String savePhotoPath;
    public final boolean lookTypeSwitcherHidden;

    /** The config init last applied (ActionRunner.applyConfig); the defaults until init answers. */
    private static volatile AppConfig instance = new Builder().build();

    public static AppConfig getInstance() {
        return instance;
    }

    public static void setInstance(AppConfig config) {
        instance = config;
    }

    /** Whether the looks panel hides its natural/costume switcher (init's lookTypeSwitcherHidden). */
    public boolean isLookTypeSwitcherHidden() {
        return lookTypeSwitcherHidden;
    }

    public AppConfig(Builder builder) {
        baseUrl = builder.apiDomain;
        mallUrl = builder.platform;
        imageUrl = builder.apiVersion;
        helpUrl = builder.osVersion;
        logUrl = builder.versionCode;
        uploadUrl = builder.countryCode;
        skuUrl = builder.appVersion;
        savePhotoPath = builder.downloadPath;
        lookTypeSwitcherHidden = builder.lookTypeSwitcherHidden;
    }

    public static final class Builder {
        public String downloadPath = "";
        public String apiDomain = "";
        public String countryCode = "";
        public String apiVersion = "";
        public String appVersion = "";
        public String versionCode = "";
        public String platform = "";
        public String osVersion = "";
        public boolean lookTypeSwitcherHidden;

        public Builder setLookTypeSwitcherHidden(boolean hidden) {
            this.lookTypeSwitcherHidden = hidden;
            return this;
        }

        public Builder setDownloadPath(String downloadPath) {
            this.downloadPath = downloadPath;
            return this;
        }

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

        public AppConfig build() {
            return new AppConfig(this);
        }
    }
}
