/*
 * Stand-in for the Chartboost SDK's ChartboostActivity: a plain Activity for the apps to extend.
 */
package com.chartboost.sdk;

import android.app.Activity;

public class ChartboostActivity extends Activity {
}
