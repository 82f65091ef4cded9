package app.look;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.beauty.TemplateLookGenerator;
import app.content.ZipUtils;
import app.util.FileUtils2;
import app.zendemex.ZendeMex;

import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.NetworkTaskContext;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.ShareLookTemplates;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;

/**
 * Writes a look as a template package: makeup_template.xml (TemplateLookGenerator, one feature
 * serializer per effect tag) and its thumbnail, zipped, the way a downloaded look arrives, so
 * PhotoExportHelper can import it into another channel's database (importZipFile).
 */
public final class LookTemplateExporter {
    public static final String TEMPLATE_FILE = "makeup_template.xml";

    private LookTemplateExporter() {
    }

    /**
     * The look (its guid is the settings' look guid) with its effects as the settings hold them,
     * read from the channel the look's items are stored in; returns the zip's path.
     */
    public static String exportLookTemplate(MakeupLookSettings settings, PanelDataCenter.SupportMode mode, String thumbPath,
                                            String packName, NetworkTaskContext context) throws IOException, JSONException {
        final String guid = settings.getLookGuid();
        final String folder = ShareLookTemplates.getTempDir(guid);
        FileUtils2.deleteRecursively(new File(folder));

        final TemplateUtils.GeneratorInfo info = new TemplateUtils.GeneratorInfo();
        info.outputDirectory = folder;
        info.fileName = TEMPLATE_FILE;
        info.channelId = context;
        final TemplateUtils.LookInfo look = new TemplateUtils.LookInfo();
        look.guid = guid;
        look.thumbnail = thumbPath;
        look.previewImage = thumbPath;
        look.supportMode = mode.name();
        look.name = textsInAllLocales(packName).toString();
        info.firstLookInfo = look;
        // No stored record: the generator writes the look as user-made, under the category user-made looks are stored in.
        info.localeCategories = textsInAllLocales(PanelDataCenter.LookType.USERMADE.getKey());

        // Each effect goes to its feature's generator data (by tag name), with its colours, pattern and palette.
        final ShareLookTemplates.ShareLookBundle bundle =
                ShareLookTemplates.buildFromDataCenter(guid, settings, YMKPrimitiveData.SourceType.CUSTOM);
        // A stored effect row keeps its feature's tag as its label and its pattern as its kind (as PanelDataCenter reads them).
        for (ZendeMex effect : bundle.effects) {
            TemplateUtils.GeneratorData data = info.typeToProcessGeneratorDataMap.get(effect.getLabel());
            if (data == null) {
                data = new TemplateUtils.GeneratorData();
                data.processFolderPath = folder;
                data.channelId = context;
                info.typeToProcessGeneratorDataMap.put(effect.getLabel(), data);
            }
            data.effects.add(effect);
            final List<app.zendemex.LookParams> colors = bundle.effectsByGroup.get(effect.getKey());
            if (colors != null) {
                data.lookParams.put(effect.getKey(), colors);
            }
            final YMKPrimitiveData.PatternData pattern = PanelDataCenter.getPattern(effect.getKind(), context);
            if (pattern != null) {
                data.patterns.add(pattern);
            }
            final String paletteId = TemplateUtils.paletteIdOf(effect);
            if (paletteId != null && !paletteId.isEmpty()) {
                data.palettes.add(PanelDataCenter.getPalette(paletteId, context));
            }
        }

        // The same app reads the package back, so no serializer version is capped.
        new TemplateLookGenerator(info, Float.MAX_VALUE).generate();

        final String zipPath = new File(ShareLookTemplates.getShareLookDir(), guid + ".zip").getAbsolutePath();
        if (!ZipUtils.zipFolder(new File(folder).getAbsolutePath(), zipPath)) {
            throw new IOException("can't zip the look template " + folder);
        }
        FileUtils2.deleteRecursively(new File(folder));
        return zipPath;
    }

    /** A localized text (TemplateConsts locale names) with the same text in every locale. */
    private static JSONObject textsInAllLocales(String text) throws JSONException {
        final JSONObject texts = new JSONObject();
        for (TemplateConsts.LocaleEnum locale : TemplateConsts.LocaleEnum.values()) {
            texts.put(locale.name(), text);
        }
        return texts;
    }
}
