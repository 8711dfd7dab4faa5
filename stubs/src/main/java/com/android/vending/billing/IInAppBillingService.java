/*
 * Stand-in for Google Play's in-app billing service interface (version 3), with just
 * the calls the apps make. The binder is always local here, so asInterface hands it back.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {

		public static IInAppBillingService asInterface(IBinder binder) {
			return (IInAppBillingService) binder;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
