package com.ralrelin.perm;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class PermVersionServerProxy implements PermVersionServer {

  private IBinder binder;

  PermVersionServerProxy(IBinder binder) {
    this.binder = binder;
  }

  @Override public IBinder asBinder() {
    return binder;
  }

  @Override public int checkPermission(String first, String second, String third) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.ralrelin.perm.IPermVersionServer");
      // The strings are written in this order, and the stub reads them back by position.
      data.writeString(first);
      data.writeString(second);
      data.writeString(third);
      binder.transact(1, data, reply, 0);
      // Rethrows any exception the remote side reported before the int is read.
      reply.readException();
      int result = reply.readInt();
      return result;
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

}
