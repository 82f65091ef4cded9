/*
 * Converts long amounts between bits, bytes and binary kilo-, mega- and gigabytes, where each step
 * up is a factor of 1024 and a byte is 8 bits. Each constant implements the five to-methods from
 * its own unit. Going to a larger unit divides, and going to a smaller one multiplies through
 * saturatedMultiply. convert turns a value given in another unit into the receiver's unit by
 * calling that other unit's matching to-method.
 */
package com.pf.common.utility;

public enum CapacityUnit {
    BITS {

        @Override
        public long convert(long sourceBytes, CapacityUnit sourceUnit) {
            return sourceUnit.toBits(sourceBytes);
        }

        @Override
        public long toBits(long b) {
            return b;
        }

        @Override
        public long toBytes(long b) {
            return b / 8;
        }

        @Override
        public long toKilobytes(long b) {
            // Integer division truncates toward zero, so fractions are lost: 8191 bits gives 8191
            // / 8192 = 0 kilobytes.
            return b / (8 * 1024);
        }

        @Override
        public long toMegabytes(long b) {
            return b / (8 * 1024 * 1024);
        }

        @Override
        public long toGigabytes(long b) {
            // The long literal makes the whole product long; the int products above stay within
            // int range (8 * 1024 * 1024 is 8388608).
            return b / (8 * 1024 * 1024 * 1024L);
        }
    },

    BYTES {

        @Override
        public long convert(long sourceBytes, CapacityUnit sourceUnit) {
            return sourceUnit.toBytes(sourceBytes);
        }

        @Override
        public long toBits(long b) {
            // The limit is the largest input whose product with 8 still fits in a long; larger
            // inputs return Long.MAX_VALUE instead of wrapping.
            return saturatedMultiply(b, 8L, Long.MAX_VALUE / 8);
        }

        @Override
        public long toBytes(long b) {
            return b;
        }

        @Override
        public long toKilobytes(long b) {
            return b / 1024;
        }

        @Override
        public long toMegabytes(long b) {
            return b / (1024 * 1024);
        }

        @Override
        public long toGigabytes(long b) {
            return b / (1024 * 1024 * 1024);
        }
    },

    KBS {

        @Override
        public long convert(long sourceBytes, CapacityUnit sourceUnit) {
            return sourceUnit.toKilobytes(sourceBytes);
        }

        @Override
        public long toBits(long b) {
            return saturatedMultiply(b, 8 * 1024L, Long.MAX_VALUE / (8 * 1024));
        }

        @Override
        public long toBytes(long b) {
            return saturatedMultiply(b, 1024L, Long.MAX_VALUE / 1024);
        }

        @Override
        public long toKilobytes(long b) {
            return b;
        }

        @Override
        public long toMegabytes(long b) {
            return b / 1024;
        }

        @Override
        public long toGigabytes(long b) {
            return b / (1024 * 1024);
        }
    },

    MBS {

        @Override
        public long convert(long sourceBytes, CapacityUnit sourceUnit) {
            return sourceUnit.toMegabytes(sourceBytes);
        }

        @Override
        public long toBits(long b) {
            return saturatedMultiply(b, 8 * 1024 * 1024L, Long.MAX_VALUE / (8 * 1024 * 1024));
        }

        @Override
        public long toBytes(long b) {
            return saturatedMultiply(b, 1024 * 1024L, Long.MAX_VALUE / (1024 * 1024));
        }

        @Override
        public long toKilobytes(long b) {
            return saturatedMultiply(b, 1024L, Long.MAX_VALUE / 1024);
        }

        @Override
        public long toMegabytes(long b) {
            return b;
        }

        @Override
        public long toGigabytes(long b) {
            return b / 1024;
        }
    },

    GBS {

        @Override
        public long convert(long sourceBytes, CapacityUnit sourceUnit) {
            return sourceUnit.toGigabytes(sourceBytes);
        }

        @Override
        public long toBits(long b) {
            return saturatedMultiply(b, 8 * 1024 * 1024 * 1024L, Long.MAX_VALUE / (8 * 1024 * 1024 * 1024L));
        }

        @Override
        public long toBytes(long b) {
            return saturatedMultiply(b, 1024 * 1024 * 1024L, Long.MAX_VALUE / (1024 * 1024 * 1024L));
        }

        @Override
        public long toKilobytes(long b) {
            return saturatedMultiply(b, 1024 * 1024L, Long.MAX_VALUE / (1024 * 1024));
        }

        @Override
        public long toMegabytes(long b) {
            return saturatedMultiply(b, 1024L, Long.MAX_VALUE / 1024);
        }

        @Override
        public long toGigabytes(long b) {
            return b;
        }
    };

    /**
     * The receiver is the target unit and sourceUnit is the unit of the input: KBS.convert(2048,
     * BYTES) calls BYTES.toKilobytes(2048) and returns 2.
     */
    public abstract long convert(long sourceBytes, CapacityUnit sourceUnit);

    public abstract long toBits(long b);

    public abstract long toBytes(long b);

    public abstract long toKilobytes(long b);

    public abstract long toMegabytes(long b);

    public abstract long toGigabytes(long b);

    /**
     * Forwards to checkedMultiply. Each caller passes Long.MAX_VALUE divided by the factor as the
     * limit, so the clamps are reached just before a * b would overflow.
     */
    public static long saturatedMultiply(long a, long b, long limit) {
        return checkedMultiply(a, b, limit);
    }

    // Clamps to Long.MAX_VALUE / Long.MIN_VALUE when a * b would overflow
    public static long checkedMultiply(long a, long b, long limit) {
        // Example for MBS.toKilobytes: the limit is Long.MAX_VALUE / 1024 = 9007199254740991, so 2
        // returns 2048 while 9007199254740992 returns Long.MAX_VALUE. The bounds hold only for a
        // positive b and a limit no larger than Long.MAX_VALUE / b, which is what every caller
        // here passes.
        if (a > limit) {
            return Long.MAX_VALUE;
        }
        if (a < -limit) {
            return Long.MIN_VALUE;
        }
        return a * b;
    }
}
