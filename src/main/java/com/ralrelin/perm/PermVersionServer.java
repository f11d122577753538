package com.ralrelin.perm;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Single-method binder interface. checkPermission uses transaction code 1.
 */
public interface PermVersionServer extends IInterface {

  int checkPermission(String first, String second, String third) throws RemoteException;

}
