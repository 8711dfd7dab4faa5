package com.bravolix.instaappsmain.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.bravolix.instaappsmain.InstaAppsStart;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

	private static final String PURCHASE = "{\"productId\":\"theme_package_01\",\"developerPayload\":\"unlockTheme\"}";

	private final List<IabResult> results = new ArrayList<>();
	private final List<Purchase> purchases = new ArrayList<>();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Google Play with a purchase screen that the test answers. */
	private IabHelper setUp(int supported, String publicKey) {
		InstaAppsStart.installPlayStore(new IInAppBillingService.Stub() {
			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return supported;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
				Bundle answer = new Bundle();
				answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(activity, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
				return answer;
			}
		});
		IabHelper helper = new IabHelper(activity, publicKey);
		helper.startSetup(results::add);
		shadowOf(Looper.getMainLooper()).idle();
		return helper;
	}

	private boolean buy(IabHelper helper, int resultCode, Intent data) {
		helper.launchPurchaseFlow(activity, "theme_package_01", 10001, (r, p) -> {
			results.add(r);
			purchases.add(p);
		}, "unlockTheme");
		return helper.handleActivityResult(10001, resultCode, data);
	}

	@Test
	public void purchaseIsAcceptedOnlyWhenSignedByThePublicKey() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		IabHelper helper = setUp(0, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
		assertTrue(results.remove(0).isSuccess());
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(PURCHASE.getBytes());
		Intent signed = new Intent().putExtra("INAPP_PURCHASE_DATA", PURCHASE)
				.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signer.sign(), Base64.DEFAULT));

		helper.launchPurchaseFlow(activity, "theme_package_01", 10001, null, "unlockTheme");
		assertThrows(IllegalStateException.class, () -> helper.launchPurchaseFlow(activity, "x", 10001, null, ""));
		assertFalse(helper.handleActivityResult(100, Activity.RESULT_OK, new Intent())); // the gallery's
		helper.flagEndAsync();

		assertTrue(buy(helper, Activity.RESULT_OK, signed));
		assertTrue(results.get(0).isSuccess());
		assertEquals("theme_package_01", purchases.get(0).getSku());
		assertEquals("unlockTheme", purchases.get(0).getDeveloperPayload());

		buy(helper, Activity.RESULT_OK, new Intent(signed).putExtra("INAPP_PURCHASE_DATA", PURCHASE.replace("01", "02")));
		buy(helper, Activity.RESULT_OK, new Intent(signed).putExtra("RESPONSE_CODE", 7));
		buy(helper, Activity.RESULT_CANCELED, null);
		buy(helper, Activity.RESULT_CANCELED, new Intent());
		for (int i = 1; i < 5; i++)
			assertTrue(results.get(i).getMessage(), results.get(i).isFailure());

		IabHelper placeholderKey = setUp(0, "PUBLISHER_PLAY_PUBLIC_KEY");
		buy(placeholderKey, Activity.RESULT_OK, signed);
		assertTrue(results.get(6).isFailure());
	}

	@Test
	public void setupFailsWhereBillingIsUnsupported() {
		IabHelper helper = setUp(3, "");
		assertTrue(results.get(0).isFailure());
		assertThrows(IllegalStateException.class, () -> buy(helper, Activity.RESULT_OK, new Intent()));
	}
}
