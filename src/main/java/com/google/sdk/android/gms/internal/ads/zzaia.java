/*
 * Declares the calls on a custom-template native ad object, the type that zzaij and zzaim pass to
 * their listeners. Those stubs get an instance from the binder's local interface when it has one,
 * and otherwise wrap the binder in zzahy. Every method can throw RemoteException, so a caller must
 * be ready for a failed cross-process call.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.sdk.android.gms.dynamic.IObjectWrapper;

import java.util.List;

public interface zzaia
  extends IInterface
{
  public abstract String zze(String name)
    throws RemoteException;
  
  public abstract zzahk zzf(String name)
    throws RemoteException;
  
  public abstract List<String> zzg()
    throws RemoteException;
  
  public abstract String zzh()
    throws RemoteException;
  
  public abstract void zzi(String name)
    throws RemoteException;
  
  public abstract void zzj()
    throws RemoteException;
  
  public abstract zzacj zzk()
    throws RemoteException;
  
  public abstract void zzl()
    throws RemoteException;
  
  public abstract IObjectWrapper zzm()
    throws RemoteException;
  
  public abstract boolean zzn(IObjectWrapper wrapper)
    throws RemoteException;
  
  public abstract boolean zzo()
    throws RemoteException;
  
  public abstract boolean zzp()
    throws RemoteException;
  
  public abstract void zzq(IObjectWrapper wrapper)
    throws RemoteException;
  
  public abstract void zzr()
    throws RemoteException;
}
