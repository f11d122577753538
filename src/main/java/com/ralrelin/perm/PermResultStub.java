package com.ralrelin.perm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PermResultStub extends Binder implements PermResult {

  /**
   * Registering under the descriptor lets asInterface in this process return this object instead
   * of a proxy.
   */
  public PermResultStub() {
    this.attachInterface(this, "com.ralrelin.perm.IPermResult");
  }

  /**
   * 将 IBinder 转为 PermResult
   */
  public static PermResult asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    }
    // A same-process caller gets this object back directly. A remote binder gets a proxy.
    IInterface iInterface = binder.queryLocalInterface("com.ralrelin.perm.IPermResult");
    if (iInterface != null && iInterface instanceof PermResult) {
      return (PermResult) iInterface;
    }
    return new PermResultProxy(binder);
  }

  /**
   * 获取其 IBinder，默认为自身
   */
  @Override public IBinder asBinder() {
    return this;
  }

  /**
   * 将跨进程调用分发到对应的接口方法
   */
  @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    switch (code) {
      // Answers descriptor queries with the IPermResult name.
      case IBinder.INTERFACE_TRANSACTION:
        reply.writeString("com.ralrelin.perm.IPermResult");
        return true;
      case 1: {
        // The caller's token must name IPermResult, or the call is rejected.
        data.enforceInterface("com.ralrelin.perm.IPermResult");
        int resultCode = getCode();
        reply.writeNoException();
        reply.writeInt(resultCode);
        return true;
      }
      case 2: {
        data.enforceInterface("com.ralrelin.perm.IPermResult");
        String msg = getMessage();
        reply.writeNoException();
        reply.writeString(msg);
        return true;
      }
      case 3: {
        data.enforceInterface("com.ralrelin.perm.IPermResult");
        String detail = getDetail();
        reply.writeNoException();
        reply.writeString(detail);
        return true;
      }
    }
    // Unknown codes are left to Binder's default handling.
    return super.onTransact(code, data, reply, flags);
  }

}
