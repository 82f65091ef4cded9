/*
 * Decodes FLV script-tag payloads encoded as AMF0 values. consumePayload requires a string name
 * and handles only onMetaData. An ECMA-array body can set the stream duration, and an object body
 * carrying a ycl_ccts value is wrapped in a YCLMetaEntry, parcelled and written as one sample.
 * readAmfData dispatches on the type byte and recurses through the readers for nested arrays and
 * objects.
 */
package com.pf.exoplayer2.extractor.flv;

import android.os.Parcel;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.pf.exoplayer2.metadata.PfMetadataRenderer.YCLMetaEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import extractor.TrackOutput2;
import com.google.android.exoplayer2.util.ParsableByteArray;

/**
 * Parses Script Tags.
 */
public final class ScriptTagPayloadReader extends TagPayloadReader {

    private static final String KEY_ON_METADATA = "onMetaData";
    private static final String KEY_DURATION = "duration";

    // AMF object types.
    private static final int AMF_TYPE_NUMBER = 0;
    private static final int AMF_TYPE_BOOLEAN = 1;
    private static final int AMF_TYPE_STRING = 2;
    private static final int AMF_TYPE_OBJECT = 3;
    private static final int AMF_TYPE_MIXED_ARRAY = 8;
    /**
     * Type 9 ends an object; the object readers return on it rather than decoding a value.
     */
    private static final int AMF_TYPE_END_MARKER = 9;
    private static final int AMF_TYPE_ARRAY = 10;
    private static final int AMF_TYPE_DATE = 11;

    /**
     * Holds the unset time value until a positive duration is read.
     */
    public long durationUs;

    /**
     * Any type not listed returns null without consuming bytes.
     */
    public static Object readAmfData(ParsableByteArray data, int type) {
        switch (type) {
            case AMF_TYPE_NUMBER:
                return readAmfDouble(data);
            case AMF_TYPE_BOOLEAN:
                return readAmfBoolean(data);
            case AMF_TYPE_STRING:
                return readAmfString(data);
            case AMF_TYPE_OBJECT:
                return readAmfObject(data);
            case AMF_TYPE_MIXED_ARRAY:
                return readAmfEcmaArray(data);
            case AMF_TYPE_ARRAY:
                return readAmfStrictArray(data);
            case AMF_TYPE_DATE:
                return readAmfDate(data);
            default:
                return null;
        }
    }

    /**
     * A date is an 8-byte millisecond double followed by a 2-byte time-zone field, 10 bytes in
     * all.
     */
    public static Date readAmfDate(ParsableByteArray data) {
        Date date = new Date((long) readAmfDouble(data).doubleValue());
        data.skipBytes(2); // Skip time-zone.
        return date;
    }

    public static HashMap<String, Object> readAmfEcmaArray(ParsableByteArray data) {
        int count = data.readUnsignedIntToInt();
        // The capacity is capped by the bytes left, so a count of 1,000,000 with 50 bytes
        // remaining starts with room for 50 entries.
        HashMap<String, Object> array = new HashMap<>(Math.min(count, data.bytesLeft()));
        for (int i = 0; i < count; i++) {
            String key = readAmfString(data);
            int type = readAmfType(data);
            Object value = readAmfData(data, type);
            array.put(key, value);
        }

        return array;
    }

    /**
     * An object has no count; key, type and value triples repeat until type 9, whose empty key is
     * read as a zero-length string first.
     */
    public static HashMap<String, Object> readAmfObject(ParsableByteArray data) {
        HashMap<String, Object> array = new HashMap<>();
        while (true) {
            String key = readAmfString(data);
            int type = readAmfType(data);
            if (type == AMF_TYPE_END_MARKER) {
                break;
            }

            Object value = readAmfData(data, type);
            array.put(key, value);
        }

        return array;
    }

    public static ArrayList<Object> readAmfStrictArray(ParsableByteArray data) {
        int count = data.readUnsignedIntToInt();
        ArrayList<Object> list = new ArrayList<>(Math.min(count, data.bytesLeft()));
        for (int i = 0; i < count; i++) {
            int type = readAmfType(data);
            Object element = readAmfData(data, type);
            list.add(element);
        }

        return list;
    }


    public static Boolean readAmfBoolean(ParsableByteArray data) {
        // Any byte other than 1 is read as false.
        return data.readUnsignedByte() == 1;
    }

    public static Double readAmfDouble(ParsableByteArray data) {
        // The value is 8 big-endian bytes holding an IEEE 754 double.
        return Double.longBitsToDouble(data.readLong());
    }


    public static String readAmfString(ParsableByteArray data) {
        // A 2-byte unsigned length precedes the bytes, which are decoded with the platform default
        // charset.
        int size = data.readUnsignedShort();
        int position = data.getPosition();
        data.skipBytes(size);
        return new String(data.data, position, size);
    }

    public static int readAmfType(ParsableByteArray data) {
        return data.readUnsignedByte();
    }

    /**
     * @param output    A {@link TrackOutput2} to which samples should be written.
     */
    public ScriptTagPayloadReader(TrackOutput2 output) {
        super(output);
        durationUs = -9223372036854775807L;
    }

    @Override
    public boolean acceptsHeader(ParsableByteArray data) {
        // Script tags have no header byte to check.
        return true;
    }

    @Override
    public void consumePayload(ParsableByteArray data, long timeUs) throws ParserException {
        int nameType = readAmfType(data);
        if (nameType != AMF_TYPE_STRING) {
            throw new ParserException();
        }

        String name = readAmfString(data);
        if (!KEY_ON_METADATA.equals(name)) {
            // We're only interested in metadata tags.
            return;
        }


        // The format is emitted for every onMetaData tag, before the body type is checked.
        Format format = Format.createSampleFormat(null, "application/perfect", null, Format.NO_VALUE, null);
        output.format(format);

        int dataType = readAmfType(data);
        if (dataType == AMF_TYPE_MIXED_ARRAY) {
            Map<String, Object> metaData = readAmfEcmaArray(data);
            if (metaData.containsKey(KEY_DURATION)) {
                double durationSeconds = (double) metaData.get(KEY_DURATION);
                if (durationSeconds > 0.0) {
                    // Seconds become microseconds, so 12.5 yields 12,500,000.
                    durationUs = (long) (durationSeconds * 1E06);
                }
            }
        } else if (dataType == AMF_TYPE_OBJECT) {
            Map<String, Object> metaData = readAmfObject(data);

            YCLMetaEntry cclMetaEntry = buildYclMetaEntry(metaData);
            if (cclMetaEntry != null) {
                // The parcelled entry is written as a single key-frame sample.
                Parcel in = Parcel.obtain();
                cclMetaEntry.writeToParcel(in,0);
                ParsableByteArray buffer = new ParsableByteArray(in.marshall());
                output.sampleData(buffer, buffer.limit());
                output.sampleMetadata(timeUs, 1, buffer.limit(), 0, null);
                in.recycle();
            }
        }
    }
    
    public final YCLMetaEntry buildYclMetaEntry(Map<String, Object> metaData) {
        // Only the ycl_ccts entry is used, and its value's string form is wrapped.
        Object sei = metaData.get("ycl_ccts");
        if (sei == null) {
            return  null;
        }

        return new YCLMetaEntry(sei.toString());
    }

    public long getDurationUs() {
        return durationUs;
    }

}
