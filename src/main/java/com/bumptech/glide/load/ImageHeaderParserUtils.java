/*
 * Asks a list of image header parsers, one at a time and in list order, for an image's orientation
 * or type, and stops at the first parser that gives a known answer. The two apply methods hold
 * that loop. The action interfaces adapt each kind of source, so the loop runs the same way for
 * all of them. The stream variants wrap a stream that cannot be marked, mark it once, and reset it
 * after each parser so every parser reads from the same start. The file variants open a new
 * buffered stream on a rewound descriptor for each parser and rewind the descriptor again
 * afterwards.
 */
package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import data.DescriptorRewinder;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public final class ImageHeaderParserUtils {

    /**
     * One parser call against a source captured by the caller; it returns -1 when that parser
     * cannot tell, and applyOrientationParsers reads -1 as "try the next parser".
     */
    public interface OrientationParserAction {
        int parseOrientation(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Same contract for image type, with UNKNOWN as the "try the next parser" value.
     */
    public interface TypeParserAction {
        ImageHeaderParser.ImageType parseImageType(ImageHeaderParser parser) throws IOException;
    }

    public static int getOrientation(@NonNull List<ImageHeaderParser> parsers,
                                     @Nullable InputStream is,
                                     @NonNull final ArrayPool byteArrayPool) throws IOException {
        // A null stream gives the same -1 as a list where no parser succeeds.
        if (is == null) {
            return -1;
        }

        // The parsers below depend on mark and reset, so a stream that lacks them is wrapped in a
        // buffered stream that draws its buffer from the pool.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // The read limit is 5 * 1024 * 1024 bytes; under the InputStream contract, a parser that
        // reads past it before reset may leave the mark unusable.
        is.mark(5242880);
        final InputStream markedStream = is;
        return applyOrientationParsers(parsers, new OrientationParserAction() {
            @Override
            public int parseOrientation(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(markedStream, byteArrayPool);
                } finally {
                    // Reset runs in finally so the next parser starts at the marked position even
                    // when this parser throws; the exception still propagates and ends the loop.
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * The first result other than -1 wins and later parsers are not called; e.g. results -1 then 6
     * return 6, and an empty list returns -1.
     */
    public static int applyOrientationParsers(@NonNull List<ImageHeaderParser> parsers,
                                              OrientationParserAction action) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            int orientation = action.parseOrientation(parsers.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    @NonNull
    public static ImageHeaderParser.ImageType getImageType(@NonNull List<ImageHeaderParser> parsers,
                                                           @Nullable InputStream is,
                                                           @NonNull final ArrayPool byteArrayPool) throws IOException {
        // A null stream yields UNKNOWN, the same as no parser matching.
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        is.mark(5242880);
        final InputStream markedStream = is;
        return applyTypeParsers(parsers, new TypeParserAction() {
            @Override
            public ImageHeaderParser.ImageType parseImageType(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(markedStream);
                } finally {
                    // The reset restores the marked start so each parser sees the header from its
                    // first byte.
                    markedStream.reset();
                }
            }
        });
    }

    @NonNull
    public static ImageHeaderParser.ImageType getImageTypeFromBuffer(@NonNull List<ImageHeaderParser> parsers,
                                                                     @Nullable final ByteBuffer byteBuffer) throws IOException {
        // A null buffer yields UNKNOWN without calling any parser.
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        return applyTypeParsers(parsers, new TypeParserAction() {
            @Override
            public ImageHeaderParser.ImageType parseImageType(ImageHeaderParser parser) throws IOException {
                return parser.getType(byteBuffer);
            }
        });
    }

    @NonNull
    public static ImageHeaderParser.ImageType applyTypeParsers(@NonNull List<ImageHeaderParser> parsers, TypeParserAction action) throws IOException {
        // The first type other than UNKNOWN is returned at once; an empty list or all-UNKNOWN
        // results give UNKNOWN.
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser.ImageType type = action.parseImageType(parsers.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    @RequiresApi
    public static int getOrientationFromFile(@NonNull List<ImageHeaderParser> parsers,
                                             @NonNull final DescriptorRewinder rewinder,
                                             @NonNull final ArrayPool byteArrayPool) throws IOException {
        return applyOrientationParsers(parsers, new OrientationParserAction() {
            @Override
            public int parseOrientation(ImageHeaderParser parser) throws IOException {
                InputStream stream = null;
                try {
                    // The descriptor is rewound before the stream is opened, so each parser reads
                    // from the start of the file and gets a separate stream.
                    stream = new RecyclableBufferedInputStream(
                            new FileInputStream(rewinder.rewind().getFileDescriptor()), byteArrayPool);
                    return parser.getOrientation(stream, byteArrayPool);
                } finally {
                    if (stream != null) {
                        try {
                            // Close failures are dropped so they cannot replace the parser's
                            // result or its exception.
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }

                    // A second rewind after closing leaves the descriptor at its start for the
                    // next parser or caller.
                    rewinder.rewind();
                }
            }
        });
    }

    @NonNull
    @RequiresApi
    public static ImageHeaderParser.ImageType getImageTypeFromFile(@NonNull List<ImageHeaderParser> parsers,
                                                                   @NonNull final DescriptorRewinder rewinder,
                                                                   @NonNull final ArrayPool byteArrayPool) throws IOException {
        return applyTypeParsers(parsers, new TypeParserAction() {
            @Override
            public ImageHeaderParser.ImageType parseImageType(ImageHeaderParser parser) throws IOException {
                InputStream stream = null;
                try {
                    stream = new RecyclableBufferedInputStream(
                            new FileInputStream(rewinder.rewind().getFileDescriptor()), byteArrayPool);
                    return parser.getType(stream);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }

                    // The rewind after closing leaves the descriptor at its start.
                    rewinder.rewind();
                }
            }
        });
    }
}
