package app.util;

import android.text.TextUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;

public final class ConsultationLabels {

    // Falls back to the effective locale when no brand id is saved.
    public static String getLabel() {
        // A saved brand id is passed to localeFromLanguage as a language, and the legacy name
        // comes from that locale.
        return TextUtils.isEmpty(ConsultationModeUnit.getSavedBrandId2())
                ? LocaleNames.localeToLegacyName(LocaleUtils2.getEffectiveLocale())
                : LocaleNames.localeToLegacyName(LocaleHelper.localeFromLanguage(ConsultationModeUnit.getSavedBrandId2()));
    }
}
