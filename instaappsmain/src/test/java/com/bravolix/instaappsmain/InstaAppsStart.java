package com.bravolix.instaappsmain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * InstaApps' start, the device's part only: puts the Play Store's billing
 * service there, starts DesignActivity with the message given as -Dmessage,
 * lets it lay out and draws the window into a PNG file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstaAppsStart {

	/** Makes the billing service intent reach playStore, as on a device with Google Play. */
	public static void installPlayStore(IBinder playStore) {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo service = new ResolveInfo();
		service.serviceInfo = new ServiceInfo();
		service.serviceInfo.packageName = "com.android.vending";
		service.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, service);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name), playStore);
	}

	@Test
	public void start() throws Exception {
		installPlayStore(new PlayStoreBillingService());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.bravolix.instaappsmain", DesignActivity.class.getName())
				.putExtra("textMessage", System.getProperty("message", "Hello from InstaApps"));
		DesignActivity activity = Robolectric.buildActivity(DesignActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Device.drawWindow(activity, "instaapps-screen");
	}
}
