/*
 * Adapts the public MuteThisAdListener to the binder interface, so a remote zze call ends in
 * onAdMuted on the wrapped listener.
 */
package com.google.sdk.android.gms.internal.ads;

import com.google.sdk.android.gms.ads.MuteThisAdListener;

public final class zzabq extends zzabo {
  private final MuteThisAdListener zza;

  public zzabq(MuteThisAdListener muteThisAdListener) {
    this.zza = muteThisAdListener;
  }

  @Override
  public final void zze() {
    this.zza.onAdMuted();
  }
}
