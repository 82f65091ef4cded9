package veltavo.perfect.sweet.makeup.camera.virtual.makeover.core;

import java.util.BitSet;

/**
 * The one decoding context the background decoders share: it hands out the decoder slot indices
 * (the lowest free one first) and takes them back when a decode is released.
 */
public final class StaticContextHolder {

    private static final DecoderContext CONTEXT = new DecoderContext();

    private StaticContextHolder() {
    }

    public static DecoderContext getContext() {
        return CONTEXT;
    }

    public static final class DecoderContext {
        private final BitSet used = new BitSet();

        public synchronized int acquireDecoderIndex() {
            int index = used.nextClearBit(0);
            used.set(index);
            return index;
        }

        public synchronized void releaseDecoderIndex(int index) {
            if (index >= 0) {
                used.clear(index);
            }
        }
    }
}
