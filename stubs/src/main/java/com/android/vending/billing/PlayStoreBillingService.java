/*
 * Stand-in for the Play Store's billing service, the binder that the intent
 * "com.android.vending.billing.InAppBillingService.BIND" reaches on a device.
 * It says billing is supported, and answers every purchase unpaid: user canceled.
 * It logs, under the tag "PlayStore", each purchase it is asked for.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.util.Log;

public class PlayStoreBillingService extends IInAppBillingService.Stub {

	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Log.i("PlayStore", "getBuyIntent " + sku + " " + developerPayload);
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
		return answer;
	}
}
