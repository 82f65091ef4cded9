/*
 * Keeps service endpoints in static fields shared by the whole process. Setters store them and
 * getters read them. Each value is null until it is set, and the public fields can also be
 * assigned directly. Three getters build URLs by appending a fixed service path to baseUrl.
 */
package app.network.response;

import com.pf.common.annotation.FieldsAreNullableByDefault;

/** Holds service URLs. */
@FieldsAreNullableByDefault
public class ServerUrls
{
    public static String helpUrl;
    public static String uploadUrl;
    public static String mallUrl;
    public static String skuUrl;
    public static String logUrl;
    /**
     * Only setBaseUrl writes this field, and the three path-building getters read it. No getter
     * returns it on its own.
     */
    public static String baseUrl;
    public static String imageUrl;


    public static String getMallUrl()
    {
        return mallUrl;
    }

    public static String getUploadUrl()
    {
        return uploadUrl;
    }

    public static String getHelpUrl()
    {
        return helpUrl;
    }

    public static String getSkuUrl()
    {
        return skuUrl;
    }

    public static String getLogUrl()
    {
        return logUrl;
    }

    /**
     * Plain string concatenation adds no separator, so baseUrl must not end with "/". If baseUrl
     * is null, the result begins with "null/service/".
     */
    public static String getIdSystemDataUrl() {
        return baseUrl + "/service/V2/getIDSystemData";
    }

    public static String getSkuByGuidsUrl() {
        return baseUrl + "/service/V3/getSkuByGuids";
    }

    public static String getTemplateByGuidUrl() {
        return baseUrl + "/service/V2/getTemplateByGuid";
    }

    public static String getImageUrl()
    {
        return imageUrl;
    }

    public static void setMallUrl(String mallUrl)
    {
        ServerUrls.mallUrl = mallUrl;
    }

    public static void setUploadUrl(String uploadUrl)
    {
        ServerUrls.uploadUrl = uploadUrl;
    }

    public static void setHelpUrl(String helpUrl)
    {
        ServerUrls.helpUrl = helpUrl;
    }

    public static void setSkuUrl(String skuUrl)
    {
        ServerUrls.skuUrl = skuUrl;
    }

    public static void setLogUrl(String logUrl)
    {
        ServerUrls.logUrl = logUrl;
    }

    /**
     * The new base takes effect on the next call to any of the path-building getters, because
     * those URLs are built on every call.
     */
    public static void setBaseUrl(String baseUrl)
    {
        ServerUrls.baseUrl = baseUrl;
    }

    public static void setImageUrl(String imageUrl)
    {
        ServerUrls.imageUrl = imageUrl;
    }

}
