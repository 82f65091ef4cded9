/*
 * Holds one AnimatedCategoryTemplate row's category Guid, template Guid and layout value.
 */
package quavirio

class AnimatedCategoryTemplateInfo(val mCategoryGuid: String?, val mTemplateInfoGuid: String?, val mTemplateType: String?)
