/*
 * Decodes barcode text from a raw camera frame with ZXing. A Builder collects the allowed formats
 * and the scan-area fraction, the constructor turns them into reader hints once, and each decoder
 * reuses one MultiFormatReader for every frame. decode crops a centred window of the frame and
 * tries two luminance sources in turn, resetting the reader after each. It returns null when
 * neither pass yields a result. toFormats maps user-supplied format names onto the set a Builder
 * accepts.
 */
package barcode;

import androidx.annotation.FloatRange;

import app.decode.TextDecoder;
import app.util.CollectionUtils;

import com.google.common.collect.ImmutableMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;

public class BarcodeDecoder implements TextDecoder {
  /**
   * Keys are upper case, so toFormats upper-cases each name before looking it up.
   */
  public static final Map<String, BarcodeFormat> FORMATS_BY_NAME = ImmutableMap.<String, BarcodeFormat>builder()
      .put("UPC-A", BarcodeFormat.UPC_A)
      .put("UPC-E", BarcodeFormat.UPC_E)
      .put("EAN-8", BarcodeFormat.EAN_8)
      .put("EAN-13", BarcodeFormat.EAN_13)
      .put("CODE 39", BarcodeFormat.CODE_39)
      .put("CODE 93", BarcodeFormat.CODE_93)
      .put("CODE 128", BarcodeFormat.CODE_128)
      .put("CODABAR", BarcodeFormat.CODABAR)
      .put("ITF", BarcodeFormat.ITF)
      .put("RSS-14", BarcodeFormat.RSS_14)
      .put("RSS-EXPANDED", BarcodeFormat.RSS_EXPANDED)
      .put("QR CODE", BarcodeFormat.QR_CODE)
      .put("DATA MATRIX", BarcodeFormat.DATA_MATRIX)
      .put("AZTEC", BarcodeFormat.AZTEC)
      .put("PDF 417", BarcodeFormat.PDF_417)
      .put("MAXICODE", BarcodeFormat.MAXICODE)
      .build();

  public MultiFormatReader reader;
  public Map<DecodeHintType, Object> hints;
  /**
   * Fraction of each frame dimension that is scanned, centred on the frame.
   */
  public double scanAreaPercent;

  public BarcodeDecoder(Builder builder) {
    // TRY_HARDER trades speed for accuracy on every frame decoded.
    hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    hints.put(DecodeHintType.POSSIBLE_FORMATS, builder.formats);
    hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
    hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    reader = new MultiFormatReader();
    reader.setHints(hints);
    scanAreaPercent = builder.scanAreaPercent;
  }

  @Override
  public String decode(byte[] data, int dataWidth, int dataHeight) {
    int width;
    int height;
    int left;
    int top;
    final double areaPercent = scanAreaPercent;
    width = dataWidth;
    height = dataHeight;
    left = width/2;
    // The window is symmetric about the centre, e.g. width 640 at 0.7: (int) 448 / 2 = 224, so it
    // spans 96 to 544, 448 pixels wide.
    int widthOffset = ((int) (width * areaPercent)) / 2;
    int leftOffset = left - widthOffset;
    int rightOffset = left + widthOffset;
    top = height / 2;
    int heightOffset = ((int) (height * areaPercent)) / 2;
    int topOffset = top - heightOffset;
    int bottomOffset = top + heightOffset;
    try {  // first pass with the standard luminance source
      PlanarYUVLuminanceSource source =
          new PlanarYUVLuminanceSource(data, width, height, leftOffset, topOffset,
              rightOffset - leftOffset, bottomOffset - topOffset, true);
      HybridBinarizer binarizer = new HybridBinarizer(source);
      BinaryBitmap image = new BinaryBitmap(binarizer);
      // decodeWithState keeps the constructor's hints, unlike decode, which would clear them. A
      // miss arrives as an exception and lands in the catch below.
      Result result = reader.decodeWithState(image);
      if (result != null) {
        return result.getText();
      }
    } catch (Throwable t) {
      // fall through to the second pass
    } finally {
      // Reset in finally so state from this pass, hit or miss, does not carry into the next pass
      // or the next frame.
      reader.reset();
    }
    try {  // second pass with the alternate luminance source
      // Retries over the same window, passing the right and bottom edges where the first pass
      // passed a width and height.
      AlternateLuminanceSource altSource =
          new AlternateLuminanceSource(data, width, height, leftOffset, topOffset,
              rightOffset, bottomOffset, true);
      BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(altSource));
      Result result = reader.decodeWithState(binaryBitmap);
      if (result != null) {
        return result.getText();
      }
    } catch (Throwable t) {
      // nothing found
    } finally {
      reader.reset();
    }
    return null;
  }

  public static EnumSet<BarcodeFormat> toFormats(Iterable<String> names) {
    EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
    for (String name : names) {
      // Locale.US keeps case mapping independent of the device locale, so a name such as "itf"
      // still matches under a Turkish locale.
      BarcodeFormat format = FORMATS_BY_NAME.get(name.toUpperCase(Locale.US));
      // Unknown names are skipped, and duplicates collapse in the EnumSet.
      if (format != null) {
        formats.add(format);
      }
    }
    // When no name matched, including an empty input, it falls back to the four retail product
    // formats instead of returning an empty set.
    if (CollectionUtils.isEmpty(formats)) {
      formats = EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_E);
    }
    return formats;
  }

  public static class Builder {
    public final double defaultScanAreaPercent = 0.7;
    public double scanAreaPercent = defaultScanAreaPercent;
    /**
     * By default every ZXing format is allowed until setFormats narrows the set.
     */
    public EnumSet<BarcodeFormat> formats = EnumSet.allOf(BarcodeFormat.class);

    public Builder setFormats(EnumSet<BarcodeFormat> formats) {
      this.formats = formats;
      return this;
    }

    public Builder setScanAreaPercent(@FloatRange double scanAreaPercent) {
      // Values outside 0.1 to 1.0 are rejected here, so the 0.7 default holds unless a valid
      // fraction is supplied.
      if (scanAreaPercent < 0.1 || scanAreaPercent > 1.0) {
        throw new IllegalArgumentException(
            "Scan area percent must be between 0.1 (10%) to 1.0 (100%). Specified value was " + scanAreaPercent);
      }
      this.scanAreaPercent = scanAreaPercent;
      return this;
    }

    public BarcodeDecoder build() {
      return new BarcodeDecoder(this);
    }
  }
}
