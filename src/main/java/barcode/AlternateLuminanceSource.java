package barcode;

import com.google.zxing.LuminanceSource;

/**
 * The second-pass source of {@link BarcodeDecoder}: the Y plane of a YUV frame between the edges
 * left/top (inclusive) and right/bottom (exclusive), with the luminance inverted, so codes printed
 * light on a dark ground read like dark on light.
 */
public final class AlternateLuminanceSource extends LuminanceSource {
  private final byte[] yuvData;
  private final int dataWidth;
  private final int left;
  private final int top;
  private final boolean reverseHorizontal;

  public AlternateLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
                                  int right, int bottom, boolean reverseHorizontal) {
    super(right - left, bottom - top);
    if (left < 0 || top < 0 || right > dataWidth || bottom > dataHeight || right <= left || bottom <= top) {
      throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
    }
    this.yuvData = yuvData;
    this.dataWidth = dataWidth;
    this.left = left;
    this.top = top;
    this.reverseHorizontal = reverseHorizontal;
  }

  @Override
  public byte[] getRow(int y, byte[] row) {
    if (y < 0 || y >= getHeight()) {
      throw new IllegalArgumentException("Requested row is outside the image: " + y);
    }
    int width = getWidth();
    if (row == null || row.length < width) {
      row = new byte[width];
    }
    int offset = (y + top) * dataWidth + left;
    for (int x = 0; x < width; x++) {
      int sourceX = reverseHorizontal ? width - 1 - x : x;
      row[x] = (byte) (255 - (yuvData[offset + sourceX] & 0xff));
    }
    return row;
  }

  @Override
  public byte[] getMatrix() {
    int width = getWidth();
    int height = getHeight();
    byte[] matrix = new byte[width * height];
    byte[] row = new byte[width];
    for (int y = 0; y < height; y++) {
      getRow(y, row);
      System.arraycopy(row, 0, matrix, y * width, width);
    }
    return matrix;
  }
}
