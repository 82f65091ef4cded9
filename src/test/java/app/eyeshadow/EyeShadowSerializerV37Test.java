/*
 * Checks that writing an eye shadow pattern's tattoo masks to a template puts a mask element in
 * the XML and copies the mask image next to the template. A three-byte image is written to a
 * temporary download folder, and a mask record pointing at it is saved in the database under the
 * pattern id. serializeTattooMasks then writes into an XmlSerializer backed by a StringWriter. The
 * test then checks the XML text and the template folder.
 */
package app.eyeshadow;

import static org.junit.Assert.assertTrue;

import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlSerializer;

import app.ids.YmkDatabase;
import app.template.serializer.XmlTemplateWriter;
import makeup.mask.MaskRepository;
import makeup.mask.TattooMaskInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;

/**
 * An eye shadow pattern's tattoo mask written to a look template: the mask element names the
 * mask image, which is copied beside the template.
 */
@RunWith(RobolectricTestRunner.class)
public class EyeShadowSerializerV37Test {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tattooMaskImageIsWrittenAndCopied() throws Exception {
        // The image sits in its own folder, so a file found in the template folder later can only
        // be a copy.
        File image = new File(folder.newFolder("download"), "tattoo_left.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The pattern id must match the one passed to serializeTattooMasks below, or no mask is
        // found to write.
        MaskRepository.saveTattooMask(YmkDatabase.getWritableDatabase(), new TattooMaskInfo("pattern-tattoo", "1",
                image.getPath(), "{\"side\":\"left\",\"blend_mode\":\"multiply\",\"intensity\":\"80\"}", "", ""));
        File outDir = folder.newFolder("template");

        XmlSerializer xml = Xml.newSerializer();
        StringWriter text = new StringWriter();
        xml.setOutput(text);
        new EyeShadowSerializerV37(new TemplateUtils.GeneratorData())
                .serializeTattooMasks(new XmlTemplateWriter(xml), "pattern-tattoo", "eye_shadow", outDir.getPath());
        // Flushing pushes any buffered serializer output into the StringWriter before its text is
        // read.
        xml.flush();

        // The src is the folder argument joined with the image's file name, not its download path;
        // the XML text is the failure message.
        assertTrue(text.toString(), text.toString().contains("src=\"eye_shadow/tattoo_left.png\""));
        assertTrue(new File(outDir, "tattoo_left.png").exists());
    }
}
