/*
 * Holds static fields that other code sets and reads; no logic.
 */
package com.talrilix.utils;

public class InventoryShowUtil
{
	public static int showItratMlay;
	public static Double Ipad_Mishtach;
	public static int Ipad_SwRemarkJump_HzmOpen;
	public static int MhrMinSwBlock;
	public static int Ipad_SwHzmCursor;
}
