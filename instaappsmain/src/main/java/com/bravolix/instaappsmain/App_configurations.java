package com.bravolix.instaappsmain;

public class App_configurations {
	public static boolean showAds = true;
}
