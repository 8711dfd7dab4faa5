package com.bravolix.nocrop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bravolix.instaappsmain.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NoCrop's start, the device's part only: launches DesignActivity as the
 * launcher would, lets it lay out and draws the window into a PNG file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoCropStart {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.bravolix.nocrop", DesignActivity.class.getName());
		DesignActivity activity = Robolectric.buildActivity(DesignActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Device.drawWindow(activity, "nocrop-screen");
	}
}
