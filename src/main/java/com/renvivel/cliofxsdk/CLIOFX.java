/*
 * Wraps a native object-removal routine for Android bitmaps. removeObject flattens the input and
 * mask to raw pixel bytes and has objectRemoval fill a 4-byte-per-pixel output array. It then
 * rebuilds an ARGB_8888 bitmap from that array with createBitmapFromBytes.
 */
package com.renvivel.cliofxsdk;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class CLIOFX {

  public native int queryObjectRemovalProgress();

  public native void objectRemoval(String modelName, byte[] imageData, byte[] maskData, byte[] outReferenceData, int width, int height);

  /**
   * Expands pixels to 4 bytes in R,G,B,A order. Depth 1 copies the gray value into all three
   * colors, depths 1 and 3 get alpha 255, and any other depth is read as 4 bytes. Example: width
   * 10, depth 3, row 1 col 2 gives pixel 12, source offset 36 and output offset 48.
   */
  public final Bitmap createBitmapFromBytes(byte[] data, int width, int height, int depth)
  {

    byte[] rgbaData = new byte[width*height*4];
    for(int row=0;row<height;row++)
    {
      for(int col=0;col<width;col++)
      {
        int index_short = row*width+col;
        int index = index_short*depth;
        int index_rgba = index_short*4;

        if(depth==1)
        {
          byte temp = (data[index]);
          rgbaData[index_rgba] = temp;
          rgbaData[index_rgba+1] = temp;
          rgbaData[index_rgba+2] = temp;
          rgbaData[index_rgba+3] = (byte) 255;
        }
        else if(depth==3)
        {
          rgbaData[index_rgba] = (data[index]);
          rgbaData[index_rgba+1] = (data[index+1]);
          rgbaData[index_rgba+2] = (data[index+2]);
          rgbaData[index_rgba+3] = (byte) 255;
        }
        else
        {
          rgbaData[index_rgba] = (data[index]);
          rgbaData[index_rgba+1] = (data[index+1]);
          rgbaData[index_rgba+2] = (data[index+2]);
          rgbaData[index_rgba+3] = (data[index+3]);
        }


      }
    }

    Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    final ByteBuffer buffer = ByteBuffer.wrap(rgbaData);
    source.copyPixelsFromBuffer(buffer);

    return source;

  }

  public final byte[] bitmapToBytes(Bitmap bitmap) {
    // The size is row bytes times height, so any row padding is part of the returned array.
    ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
    bitmap.copyPixelsToBuffer(buffer);
    return buffer.array();
  }

  public Bitmap removeObject(String filterModel, Bitmap inputImage, Bitmap maskImage){
    byte[] inputByte = bitmapToBytes(inputImage);
    byte[] maskByte = bitmapToBytes(maskImage);

    byte[] outReferenceByte = new byte[inputImage.getWidth()*inputImage.getHeight()*4];
    objectRemoval(filterModel,inputByte,maskByte,outReferenceByte,inputImage.getWidth(),inputImage.getHeight());

    Bitmap source = createBitmapFromBytes(outReferenceByte, inputImage.getWidth(), inputImage.getHeight(), 4);

    return source;
  }


}
