package com.ralrelin.perm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PermVersionServerStub extends Binder implements PermVersionServer {

  /**
   * Returns null for a null binder, the local object when one is registered in this process, and
   * otherwise a forwarding proxy.
   */
  public static PermVersionServer asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    }
    IInterface iInterface = binder.queryLocalInterface("com.ralrelin.perm.IPermVersionServer");
    if (iInterface != null && iInterface instanceof PermVersionServer) {
      return (PermVersionServer) iInterface;
    }
    return new PermVersionServerProxy(binder);
  }

  @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    switch (code) {
      case IBinder.INTERFACE_TRANSACTION:
        reply.writeString("com.ralrelin.perm.IPermVersionServer");
        return true;
      case 1: {
        data.enforceInterface("com.ralrelin.perm.IPermVersionServer");
        // The three strings are read in the order the proxy writes them. Changing the order on one
        // side requires the same change on the other.
        String first = data.readString();
        String second = data.readString();
        String third = data.readString();
        int result = checkPermission(first, second, third);
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
    }
    // Unknown codes go to Binder's default handling.
    return super.onTransact(code, data, reply, flags);
  }
}
