/*
 * Holds a native parameter object's address and ownership flag, forwarding compare, string
 * encoding and copying to UIImageRetouchJNI, with release and finalize following the same
 * owned-delete rule.
 */
package com.torletro.youcammakeup.jniproxy;

public class IParamBase {
    public transient long nativePointer;
    // Whether this wrapper is responsible for deleting the native object.
    public transient boolean owned;

    public IParamBase(long nativePointer, boolean owned) {
        this.owned = owned;
        this.nativePointer = nativePointer;
    }

    public synchronized void release() {
        if (this.nativePointer != 0) {
            if (this.owned) {
                this.owned = false;
                UIImageRetouchJNI.delete_IParamBase(this.nativePointer);
            }
            this.nativePointer = 0;
        }
    }

    /**
     * A null parameter maps to address 0.
     */
    public static long getNativePointer(IParamBase iParamBase) {
        return iParamBase == null ? 0 : iParamBase.nativePointer;
    }

    /**
     * The other parameter's address and object are both passed, and null becomes 0.
     */
    public boolean compare(IParamBase iParamBase) {
        return UIImageRetouchJNI.IParamBase_Compare(this.nativePointer, this, getNativePointer(iParamBase), iParamBase);
    }

    public void decodeString(String str) {
        UIImageRetouchJNI.IParamBase_DecodeString(this.nativePointer, this, str);
    }

    public String encodeString() {
        return UIImageRetouchJNI.IParamBase_EncodeString(this.nativePointer, this);
    }

    /**
     * Copy direction is from the argument into this object.
     */
    public void initFrom(IParamBase iParamBase) {
        UIImageRetouchJNI.IParamBase_InitFrom(this.nativePointer, this, getNativePointer(iParamBase), iParamBase);
    }

    /**
     * release() is idempotent, so this does nothing after an explicit release.
     */
    @Override
    public void finalize() {
        release();
    }
}
