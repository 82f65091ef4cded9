package com.pf.common.debug;

import app.appinfo.NativeEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Crash creator.
 */
public enum CrashMaker {

    /**
     * JAVA heap will be full.
     */
    JAVA() {

        // The list keeps every array reachable so none can be collected; each leakMemory call adds
        // about 10MB for the life of the process.
        private final List<long[]> longArrays = new ArrayList<>();

        @Override
        public void leakMemory() {
            // About 10MB (1.25MB * 8bytes / 1MB)
            long[] longArray = new long[1280*1024];
            Arrays.fill(longArray, 1);
            longArrays.add(longArray);
        }

        @Override
        public void crash() {
            // An unchecked exception: if nothing catches it, it ends the calling thread.
            throw new RuntimeException("java crash test");
        }
    },
    C() {
        @Override
        public void leakMemory() {
            allocateMemory();
        }

        @Override
        public void crash() {
            triggerNativeCrash();
        }
    },;

    static {
        // Make sure that the dependent native libraries are loaded
        NativeEngine.checkLoaded();
    }


    /**
     * JAVA fills the Java heap and C goes through the native library.
     */
    public abstract void leakMemory();
    public abstract void crash();

    private static native void make();
    private static native long allocate();

    // Just make a crash test
    public static void triggerNativeCrash() {
        make();
    }

    // Just make a leak test
    public static long allocateMemory() {
        return allocate();
    }
}
