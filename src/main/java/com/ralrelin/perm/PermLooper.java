package com.ralrelin.perm;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface whose methods use transaction codes 1 to 5, in declaration order.
 */
public interface PermLooper extends IInterface {

  int getCount() throws RemoteException;

  void release() throws RemoteException;

  PermResult queryPermission(String permission) throws RemoteException;

  PermResult requestPermission(int code, Bundle bundle) throws RemoteException;

  String getName() throws RemoteException;

}
