package com.ralrelin.perm;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface whose getters use transaction codes 1, 2 and 3, in order.
 */
public interface PermResult extends IInterface {

  int getCode() throws RemoteException;

  String getMessage() throws RemoteException;

  String getDetail() throws RemoteException;

}
