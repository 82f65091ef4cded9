/*
 * Loads the eye masks for one id as packed alpha bytes, one array per mask. The constructor runs
 * loadMasks, which reads the id's masks from LiveSettings and keeps one mask per position. Each
 * mask is decoded at half size, cropped to 450x300 and stripped to its alpha channel. Its bytes go
 * into maskImages without row padding. Any slot that stays empty gets a zeroed 450x300 buffer, and
 * a MalformedMaskException is logged rather than thrown. The static part also holds four fixed
 * reference points and a cache that builds alpha bitmaps from assets.
 */
package com.pf.makeupcam.camera;

import static android.graphics.Bitmap.Config.ALPHA_8;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData.Mask;
import com.pf.ymk.model.YMKPrimitiveData.Mask.Position;

import app.util.BitmapUtils;
import app.cache.KeyedCache;
import checks.Preconditions2;
import app.appinfo.PfCommons;
import bitmap.BitmapLoader;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class EyeModel
{
	public static final PointF[] eyeReferencePoints = new PointF[4];

	public static final Options decodeOptions;

	public static final KeyedCache<String> maskImageCache;

	public byte[][] maskImages;

	static
	{
		decodeOptions = new Options();
		decodeOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;

		eyeReferencePoints[0] = new PointF(142.0f, 143.5f);
		eyeReferencePoints[1] = new PointF(229.0f, 106.5f);
		eyeReferencePoints[2] = new PointF(316.5f, 143.5f);
		eyeReferencePoints[3] = new PointF(229.0f, 181.0f);

		// Decodes the named asset, keeps only its alpha copy and recycles the decoded original.
		// Returns null when decoding fails.
		maskImageCache = new KeyedCache<String>(16384, "EyeModel") {
			@Override
			public Bitmap create(final String assetName)
			{
				final Bitmap original = AssetUtils.decodeBitmapWithOptions(PfCommons.getAppContext().getAssets(), assetName, decodeOptions);
				final Bitmap alpha = original == null ? null : original.extractAlpha();
				BitmapUtils.recycleSafely(original);
				return alpha;
			}
		};
	}

	public EyeModel(final String id)
	{
		super();
		loadMasks(PfCommons.getAppContext(), id);
	}

	/**
	 * Returns one byte per pixel with row padding removed. Any config other than ALPHA_8 passes
	 * only if integer stride/width is 1. For example, width 450 and stride 452 still pass.
	 */
	@NonNull
	public static byte[] bitmapToBytes(@NonNull final Bitmap bmp)
	{
		Preconditions2.checkNotNull(bmp, "bitmap is null!!!");

		final int w = bmp.getWidth();
		final int h = bmp.getHeight();

		final int stride = bmp.getRowBytes();
		if(bmp.getConfig() != ALPHA_8)
		{
			if(stride/w != 1)
			{
				throw new IllegalArgumentException("Unsupported bitmap!!! config=" + bmp.getConfig() + ", stride=" + stride + ", width=" + w);
			}
		}

		// The buffer holds padded rows exactly as copyPixelsToBuffer writes them.
		final ByteBuffer bytes = ByteBuffer.allocate(stride*h);
		bmp.copyPixelsToBuffer(bytes);
		final byte[] byteArray = bytes.array();

		// With no padding, the buffer's backing array is already packed and is returned as is.
		if(w == stride)
		{
			return byteArray;
		}
		else
		{
			// Copies width bytes from each padded row. Example: stride 452 and width 450 give 450
			// bytes from offset i*452 to i*450, 135000 bytes in total.
			final byte[] copyArray = new byte[w*h];
			for(int i=0; i<h; i++)
			{
				System.arraycopy(byteArray, i*stride, copyArray, i*w, w);
			}
			return copyArray;
		}
	}

	/**
	 * inSampleSize 2 halves each dimension when decoding. Returns null when the file cannot be
	 * decoded.
	 */
	@Nullable
	public static Bitmap loadMaskBitmap(final Context context, final Mask mask)
	{
		final Options opt = new Options();
		opt.inSampleSize = 2;
		opt.inPreferredConfig = ALPHA_8;
		final @Nullable Bitmap bmp = BitmapLoader.decodeFile(context, mask.getSourcePath(), opt);

		if(bmp == null)
		{
			return null;
		}

		// Masks are expected at 450x300; a 325 pixel tall mask is cropped below its top 25 rows
		if(bmp.getWidth() != 450 || bmp.getHeight() != 300)
		{
			if(bmp.getHeight() == 325)
			{
				return Bitmaps.cropBitmapWithMatrix(bmp, 0, 25, 450, 300, null, true);
			}
			else
			{
				return Bitmaps.cropBitmapWithMatrix(bmp, 0, 0, 450, 300, null, true);
			}
		}
		else
		{
			return bmp;
		}
	}

	/**
	 * Keeps the last mask seen for each of NONE, LOWER and UPPER and drops other positions. NONE
	 * is removed when UPPER is present, so at most two masks remain. Values come back in the
	 * enum's declaration order.
	 */
	@VisibleForTesting
	public static Collection<Mask> uniqueMasksByPosition(List<Mask> masks)
	{
		final Map<Position,Mask> uniqueMasks = new EnumMap<Position, Mask>(Position.class);
		for(Mask mask : masks)
		{
			Position p = mask.getPosition();
			switch(p)
			{
				case NONE:
				case LOWER:
				case UPPER:
					uniqueMasks.put(mask.getPosition(), mask);
					break;
				default:
					break;
			}
		}
		if(uniqueMasks.containsKey(Position.UPPER) && uniqueMasks.containsKey(Position.NONE))
		{
			uniqueMasks.remove(Position.NONE);
		}
		return uniqueMasks.values();
	}

	/**
	 * Replaces each null slot with a zero-filled 450*300 array and logs it. Returns false when any
	 * slot was null.
	 */
	public final boolean fillMissingImages()
	{
		boolean isAllAssigned = true;
		for(int i=0; i<getMaskImages().length; ++i)
		{
			if(getMaskImages()[i] == null)
			{
				Log.warn("EyeModel", "Unassigned images[" + i + "]");
				isAllAssigned = false;

				getMaskImages()[i] = new byte[450*300];
			}
		}
		return isAllAssigned;
	}

	/**
	 * The index i advances only when a mask decodes, so failures leave trailing null slots.
	 * Example: two masks where the first fails put the second in slot 0. Slot 1 is then
	 * zero-filled and the exception is logged.
	 */
	public final void loadMasks(final Context context, final String id)
	{
		final Collection<Mask> masks = uniqueMasksByPosition(LiveSettings.getInstance().getMasks(id));
		// The unique set never holds more than two masks, so the cap only bounds the array size.
		setImageCount(Math.min(masks.size(), 2));

		int i = 0;
		for(Mask mask : masks)
		{
			switch(mask.getPosition())
			{
				case UPPER:
				case LOWER:
				case NONE:
				{
					final @Nullable Bitmap original = loadMaskBitmap(context, mask);

					if(original != null)
					{
						final Bitmap alpha = original.extractAlpha();
						BitmapUtils.recycleSafely(original);
						getMaskImages()[i++] = bitmapToBytes(alpha);
					}
					break;
				}
				default:
					Log.error("EyeModel", "Unexpected position: " + mask.getPosition());
					break;
			}
		}

		// The exception records each mask's path and whether its file exists. It is only logged,
		// so construction still completes.
		if(!fillMissingImages())
		{
			Collection<String> extra = new ArrayList<String>();
			for(Mask m : masks)
			{
				extra.add("Mask src:" + m.getSourcePath() + " file exists? " + new File(m.getSourcePath()).exists());
			}

			MalformedMaskException e = new MalformedMaskException(id, masks, extra.toString());
			Log.wtfThrowable("EyeModel", e);
		}
	}

	public final void setImageCount(final int count)
	{
		// Replaces the whole array and drops any images loaded before.
		maskImages = new byte[count][];
	}

	public final byte[][] getMaskImages()
	{
		return maskImages;
	}

	public static class MalformedMaskException extends RuntimeException
	{
		public MalformedMaskException(String id, Collection<Mask> masks, String extra)
		{
			super(buildMessage(id,masks, extra));
		}

		public static String buildMessage(String id, Collection<Mask> masks, String extra)
		{
			return "Possible corrupt masks: id:" + id + " masks:" + masks + " extra:" + extra;
		}
	}
}
