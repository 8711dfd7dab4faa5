package com.bravolix.nocrop;

public class App_configurations {
	public static boolean showAds = true;
}
