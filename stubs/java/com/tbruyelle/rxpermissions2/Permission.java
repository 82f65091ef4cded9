package com.tbruyelle.rxpermissions2;

/**
 * Stand-in for RxPermissions' result (the library is not served): one permission, whether it is
 * granted, and whether the system would show the rationale for it.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
