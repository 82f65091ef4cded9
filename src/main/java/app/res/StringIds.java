/*
 * Re-exports six string resource ids from the generated R class as constants under identical
 * names, so callers can reference them without importing R.
 */
package app.res;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** String ids under the names the GDPR dialog uses. */
public final class StringIds {
    public static final int bc_gdpr_change_content = R.string.bc_gdpr_change_content;
    public static final int bc_gdpr_description_cn_build = R.string.bc_gdpr_description_cn_build;
    public static final int bc_user_profile_terms = R.string.bc_user_profile_terms;
    public static final int bc_url_terms_of_service = R.string.bc_url_terms_of_service;
    public static final int bc_user_profile_privacy = R.string.bc_user_profile_privacy;
    public static final int bc_url_privacy_policy = R.string.bc_url_privacy_policy;

    /**
     * The private constructor keeps this holder of constants from being instantiated.
     */
    private StringIds() {
    }
}
