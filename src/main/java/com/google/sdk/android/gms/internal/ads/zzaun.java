/*
 * Empty final class that declares only a type, with no fields or methods.
 */
package com.google.sdk.android.gms.internal.ads;

public final class zzaun {
}
