package com.torletro.youcammakeup.jniproxy;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the native retouch engine's JNI binding class, for the IParamBase calls. A native
 * parameter object is represented by the string its EncodeString would give, kept per wrapper.
 */
public final class UIImageRetouchJNI {

    private UIImageRetouchJNI() {
    }

    public static final Map<IParamBase, String> encoded = new WeakHashMap<>();

    public static void delete_IParamBase(long ptr) {
    }

    public static synchronized boolean IParamBase_Compare(long ptr, IParamBase self, long otherPtr, IParamBase other) {
        return other != null && String.valueOf(encoded.get(self)).equals(String.valueOf(encoded.get(other)));
    }

    public static synchronized void IParamBase_DecodeString(long ptr, IParamBase self, String str) {
        encoded.put(self, str);
    }

    public static synchronized String IParamBase_EncodeString(long ptr, IParamBase self) {
        String value = encoded.get(self);
        return value != null ? value : "";
    }

    public static synchronized void IParamBase_InitFrom(long ptr, IParamBase self, long otherPtr, IParamBase other) {
        encoded.put(self, other != null ? encoded.get(other) : null);
    }
}
