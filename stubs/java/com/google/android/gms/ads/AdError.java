// Stand-in for the Mobile Ads SDK (com.google.android.gms.ads; no served version has the classes
// the app calls). It serves no ad: every load reports "no fill", so the app's own flow goes on.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return "AdError " + code + ": " + message;
    }
}
