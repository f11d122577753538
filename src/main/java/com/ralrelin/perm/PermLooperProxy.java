package com.ralrelin.perm;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of PermLooper. Each call is packed into a parcel and sent through the remote binder
 * with the code the stub expects.
 */
final class PermLooperProxy implements PermLooper {

  private IBinder binder;

  PermLooperProxy(IBinder binder) {
    this.binder = binder;
  }

  @Override public IBinder asBinder() {
    return binder;
  }

  @Override public int getCount() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      // The token must come first, because the stub checks it before reading any argument.
      data.writeInterfaceToken("com.ralrelin.perm.IPermLooper");
      binder.transact(1, data, reply, 0);
      // Rethrows an exception the remote side wrote into the reply, before any result is read.
      reply.readException();
      int count = reply.readInt();
      return count;
    } finally {
      // Both parcels go back to the pool even when transact or readException throws.
      reply.recycle();
      data.recycle();
    }
  }

  @Override public void release() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.ralrelin.perm.IPermLooper");
      binder.transact(2, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override public PermResult queryPermission(String permission) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.ralrelin.perm.IPermLooper");
      data.writeString(permission);
      binder.transact(3, data, reply, 0);
      reply.readException();
      PermResult result = PermResultStub.asInterface(reply.readStrongBinder());
      return result;
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override public PermResult requestPermission(int i, Bundle bundle) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.ralrelin.perm.IPermLooper");
      data.writeInt(i);
      // A null bundle is sent as a 0 flag. Otherwise a 1 is sent, followed by the bundle, and the
      // stub reads them in the same order.
      if (bundle != null) {
        data.writeInt(1);
        bundle.writeToParcel(data, 0);
      } else {
        data.writeInt(0);
      }
      binder.transact(4, data, reply, 0);
      reply.readException();
      // A null binder in the reply becomes a null result.
      PermResult result = PermResultStub.asInterface(reply.readStrongBinder());
      return result;
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override public String getName() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.ralrelin.perm.IPermLooper");
      binder.transact(5, data, reply, 0);
      reply.readException();
      String name = reply.readString();
      return name;
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

}
