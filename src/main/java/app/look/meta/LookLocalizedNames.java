/*
 * Turns per-locale name lists into a JSON table. extractLookNames walks every
 * TemplateConsts.LocaleEnum constant and picks the list field for that constant, or def for
 * constants without their own case. It trims the list's first entry and writes it under the
 * constant's name. The table starts as the JSON of a new PanelDataCenter.DeprecatedLocalizedText,
 * so locales that yield no name keep whatever that JSON already held.
 */
package app.look.meta;

import android.text.TextUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;

import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Log;
import com.pf.ymk.template.TemplateConsts;

import java.util.Collections;
import java.util.List;

import app.util.CollectionUtils;

import org.json.JSONObject;

@Gsonlizable
public class LookLocalizedNames {

    /**
     * Fallback names, read only for LocaleEnum constants that have no case of their own in
     * extractLookNames.
     */
    public final List<String> def = Collections.emptyList();

    public final List<String> enu = Collections.emptyList(); // English
    public final List<String> cht = Collections.emptyList(); // Chinese (Traditional)
    public final List<String> chs = Collections.emptyList(); // Chinese (Simplified)
    public final List<String> jpn = Collections.emptyList(); // Japanese
    public final List<String> kor = Collections.emptyList(); // Korean
    public final List<String> deu = Collections.emptyList(); // German
    public final List<String> esp = Collections.emptyList(); // Spanish
    public final List<String> fra = Collections.emptyList(); // French
    public final List<String> ita = Collections.emptyList(); // Italian
    public final List<String> plk = Collections.emptyList(); // Polish
    public final List<String> ptb = Collections.emptyList(); // Portuguese - Brazil
    public final List<String> ptg = Collections.emptyList(); // Portuguese - Portugal
    public final List<String> prt = Collections.emptyList(); // Portuguese
    public final List<String> rus = Collections.emptyList(); // Russian
    public final List<String> nld = Collections.emptyList(); // Dutch
    public final List<String> idn = Collections.emptyList(); // Indonesian
    public final List<String> mys = Collections.emptyList(); // Malay
    public final List<String> tha = Collections.emptyList(); // Thai
    public final List<String> tur = Collections.emptyList(); // Turkish
    public final List<String> fas = Collections.emptyList(); // Persian

    /**
     * Adds nothing beyond the field initializers, so an instance made here has every list empty
     * and contributes no names.
     */
    private LookLocalizedNames() {}

    /**
     * Builds a JSON name table keyed by locale name, using the first non-empty name listed for each locale.
     */
    public static JSONObject extractLookNames(LookLocalizedNames lookLocalizedNames) {
        // values() returns constants in declaration order, so locales are handled in that order,
        // each one independently of the others.
        final TemplateConsts.LocaleEnum[] all = TemplateConsts.LocaleEnum.values();
        // Starting from this object's JSON instead of an empty JSONObject means put below
        // overrides its keys only where a name was found.
        final JSONObject nameTable = new PanelDataCenter.DeprecatedLocalizedText().toJson();
        for (TemplateConsts.LocaleEnum one : all) {
            // A failure for one locale, such as a null first entry making trim() throw, is logged
            // and the loop moves on, so one bad list does not drop the other locales.
            try {
                // Stays empty when the chosen list is empty, which the check after the switch
                // treats as a skip.
                String language = "";
                switch (one) {
                    case enu:
                        // Only element 0 is read, and if it trims to blank the later entries are
                        // not tried. Example: enu = ["  Spring Look ", "Alt"] gives "Spring Look",
                        // while enu = [" ", "Alt"] gives nothing for enu.
                        if (!CollectionUtils.isEmpty(lookLocalizedNames.enu)) {
                            language = lookLocalizedNames.enu.get(0).trim();
                        }
                        break;
                    case cht:
                        if (!CollectionUtils.isEmpty(lookLocalizedNames.cht)) {
                            language = lookLocalizedNames.cht.get(0).trim();
                        }
                        break;
                    case chs:
                        if (!CollectionUtils.isEmpty(lookLocalizedNames.chs)) {
                            language = lookLocalizedNames.chs.get(0).trim();
                        }
                        break;
                    case jpn:
                        if (!CollectionUtils.isEmpty(lookLocalizedNames.jpn)) {
                            language = lookLocalizedNames.jpn.get(0).trim();
                        }
                        break;
                    case kor:
                        if (!CollectionUtils.isEmpty(lookLocalizedNames.kor)) {
                            language = lookLocalizedNames.kor.get(0).trim();
                        }
                        break;
                    case deu:
                        if (!CollectionUtils.isEmpty(lookLocalizedNames.deu)) {
                            language = lookLocalizedNames.deu.get(0).trim();
                        }
                        break;
                    case esp:
                        if (!CollectionUtils.isEmpty(lookLocalizedNames.esp)) {
                            language = lookLocalizedNames.esp.get(0).trim();
                        }
                        break;
                    case fra:
                        if (!CollectionUtils.isEmpty(lookLocalizedNames.fra)) {
                            language = lookLocalizedNames.fra.get(0).trim();
                        }
                        break;
                    case ita:
                        if (!CollectionUtils.isEmpty(lookLocalizedNames.ita)) {
                            language = lookLocalizedNames.ita.get(0).trim();
                        }
                        break;
                    case plk:
                        if (!CollectionUtils.isEmpty(lookLocalizedNames.plk)) {
                            language = lookLocalizedNames.plk.get(0).trim();
                        }
                        break;
                    case ptb:
                        if (!CollectionUtils.isEmpty(lookLocalizedNames.ptb)) {
                            language = lookLocalizedNames.ptb.get(0).trim();
                        }
                        break;
                    case ptg:
                        if (!CollectionUtils.isEmpty(lookLocalizedNames.ptg)) {
                            language = lookLocalizedNames.ptg.get(0).trim();
                        }
                        break;
                    case prt:
                        if (!CollectionUtils.isEmpty(lookLocalizedNames.prt)) {
                            language = lookLocalizedNames.prt.get(0).trim();
                        }
                        break;
                    case rus:
                        if (!CollectionUtils.isEmpty(lookLocalizedNames.rus)) {
                            language = lookLocalizedNames.rus.get(0).trim();
                        }
                        break;
                    case nld:
                        if (!CollectionUtils.isEmpty(lookLocalizedNames.nld)) {
                            language = lookLocalizedNames.nld.get(0).trim();
                        }
                        break;
                    case idn:
                        if (!CollectionUtils.isEmpty(lookLocalizedNames.idn)) {
                            language = lookLocalizedNames.idn.get(0).trim();
                        }
                        break;
                    case mys:
                        if (!CollectionUtils.isEmpty(lookLocalizedNames.mys)) {
                            language = lookLocalizedNames.mys.get(0).trim();
                        }
                        break;
                    case tha:
                        if (!CollectionUtils.isEmpty(lookLocalizedNames.tha)) {
                            language = lookLocalizedNames.tha.get(0).trim();
                        }
                        break;
                    case tur:
                        if (!CollectionUtils.isEmpty(lookLocalizedNames.tur)) {
                            language = lookLocalizedNames.tur.get(0).trim();
                        }
                        break;
                    case fas:
                        if (!CollectionUtils.isEmpty(lookLocalizedNames.fas)) {
                            language = lookLocalizedNames.fas.get(0).trim();
                        }
                        break;
                    // Any LocaleEnum constant not listed above takes its name from def, so one def
                    // list can fill several locale keys.
                    default:
                        if (!CollectionUtils.isEmpty(lookLocalizedNames.def)) {
                            language = lookLocalizedNames.def.get(0).trim();
                        }
                }

                // Blank or missing names are skipped, so the key keeps its value from the starting
                // table instead of being overwritten with an empty string.
                if (!TextUtils.isEmpty(language)) {
                    // Keys are the enum constant names, such as "enu" or "fas", which match the
                    // field names of this class.
                    nameTable.put(one.name(), language);
                }

            } catch (Throwable tr) {
                // The throwable is passed along so its stack trace is logged. Nothing is rethrown,
                // so an error inside the loop never stops the remaining locales.
                Log.errorThrowable("IDC-Name", "[extractLookNameToJSON] error occur on assign a name to JSON from a field: " + one.name() + ", exception: " + tr.getMessage(), tr);
            }
        }
        // Returns the object built at the start, now holding every name that was found.
        return nameTable;
    }
}
