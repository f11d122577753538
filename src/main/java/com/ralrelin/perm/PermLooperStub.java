package com.ralrelin.perm;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PermLooperStub extends Binder implements PermLooper {

  public PermLooperStub() { }

  /**
   * Returns null for a null binder. Returns the local object when the binder is in this process
   * and implements PermLooper. Otherwise returns a proxy that forwards calls over the binder.
   */
  public static PermLooper asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    }
    IInterface iInterface = binder.queryLocalInterface("com.ralrelin.perm.IPermLooper");
    if (iInterface != null && iInterface instanceof PermLooper) {
      return (PermLooper) iInterface;
    }
    return new PermLooperProxy(binder);
  }

  @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    switch (code) {
      // Answers descriptor queries so a caller can check which interface this binder serves.
      case IBinder.INTERFACE_TRANSACTION:
        reply.writeString("com.ralrelin.perm.IPermLooper");
        return true;
      case 1: {
        // Rejects a parcel whose leading interface token does not match. The proxy always writes
        // this token first.
        data.enforceInterface("com.ralrelin.perm.IPermLooper");
        int count = getCount();
        reply.writeNoException();
        reply.writeInt(count);
        return true;
      }
      case 2: {
        data.enforceInterface("com.ralrelin.perm.IPermLooper");
        release();
        reply.writeNoException();
        return true;
      }
      case 3: {
        data.enforceInterface("com.ralrelin.perm.IPermLooper");
        String permission = data.readString();
        PermResult result = queryPermission(permission);
        reply.writeNoException();
        // A null result is sent as a null binder, which the proxy turns back into null.
        reply.writeStrongBinder(result != null ? result.asBinder() : null);
        return true;
      }
      case 4: {
        data.enforceInterface("com.ralrelin.perm.IPermLooper");
        int i = data.readInt();
        Bundle bundle = null;
        // An int flag says whether a Bundle follows. Zero means the caller passed null.
        if (data.readInt() != 0) {
          bundle = android.os.Bundle.CREATOR.createFromParcel(data);
        }
        PermResult result = requestPermission(i, bundle);
        reply.writeNoException();
        reply.writeStrongBinder(result != null ? result.asBinder() : null);
        return true;
      }
      case 5: {
        data.enforceInterface("com.ralrelin.perm.IPermLooper");
        String name = getName();
        reply.writeNoException();
        reply.writeString(name);
        return true;
      }
    }
    // Codes not handled above fall through to Binder's default handling.
    return super.onTransact(code, data, reply, flags);
  }

}
