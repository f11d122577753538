package com.ralrelin.perm;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of PermResult. Each getter is one transaction with no arguments, using the stub's
 * codes 1 to 3.
 */
final class PermResultProxy implements PermResult {

  private IBinder binder;

  PermResultProxy(IBinder binder) {
    this.binder = binder;
  }

  @Override public IBinder asBinder() {
    return binder;
  }

  @Override public int getCode() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.ralrelin.perm.IPermResult");
      binder.transact(1, data, reply, 0);
      // An exception reported by the remote side is rethrown here before the value is read.
      reply.readException();
      int code = reply.readInt();
      return code;
    } finally {
      // Recycling happens in finally, so the parcels are returned on failure too.
      reply.recycle();
      data.recycle();
    }
  }

  @Override public String getMessage() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.ralrelin.perm.IPermResult");
      binder.transact(2, data, reply, 0);
      reply.readException();
      String msg = reply.readString();
      return msg;
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override public String getDetail() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.ralrelin.perm.IPermResult");
      binder.transact(3, data, reply, 0);
      reply.readException();
      String detail = reply.readString();
      return detail;
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

}
