/*
 * Declares fourteen IAdOverlay calls. zzauj sends each one as a numbered binder transaction, and
 * zzauk decodes it into a call on an implementation. Ten take no arguments, and zzg, one of them,
 * is the only call that returns a value. zzh and zzo take a Bundle, zzm takes two ints and an
 * Intent, and zzn takes a wrapper.
 */
package com.google.sdk.android.gms.internal.ads;

import android.content.Intent;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.sdk.android.gms.dynamic.IObjectWrapper;

public interface zzaul extends IInterface {
    void zzn(IObjectWrapper wrapper) throws RemoteException;

    boolean zzg() throws RemoteException;

    void zzm(int first, int second, Intent intent) throws RemoteException;

    void zzq() throws RemoteException;

    void zzs() throws RemoteException;

    void zzh(Bundle bundle) throws RemoteException;

    void zzl() throws RemoteException;

    void zze() throws RemoteException;

    void zzj() throws RemoteException;

    void zzf() throws RemoteException;

    void zzo(Bundle bundle) throws RemoteException;

    void zzk() throws RemoteException;

    void zzp() throws RemoteException;

    void zzi() throws RemoteException;
}
