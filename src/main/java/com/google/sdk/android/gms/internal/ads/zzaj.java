/*
 * Subclass of zzal that adds nothing; each constructor forwards to the matching one in zzal.
 */
package com.google.sdk.android.gms.internal.ads;

public class zzaj extends zzal {

	public zzaj() {
		super();
	}

	public zzaj(zzy adSettings) {
		super(adSettings);
	}
}
