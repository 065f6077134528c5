/*
 * Holds three static boolean flags, false until assigned elsewhere.
 */
package com.talrilix.utils;

public class PriceUtils
{

	public static boolean Ipad_SwHzmAmara_Only;
	public static boolean isShowGraph;
	public static boolean ipad_SwDisKatalogMhr;
}
