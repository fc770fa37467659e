/*
 * Mutable settings shared across the library: fallback ad and test-device ids, cache folder and
 * promo feed address.
 */
package com.melvivan.constants;

public abstract class Constants
{

	public static String adId 		= "";
	public static String testId 	= "";
	public static  String DIR_DATA = "/Android/data/com.melvivan.promo";
	public static String promoURL = "http://www.promo-host.example/promo/promo.json";
	
}
