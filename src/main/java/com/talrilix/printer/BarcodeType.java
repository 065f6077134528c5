package com.talrilix.printer;

/**
 * Declaration order fixes each constant's ordinal, so reordering changes ordinal values.
 */
enum BarcodeType{
	
	/**
	 * Barcode type
	 */
	code39,
	
	/**
	 * Barcode type
	 */
	ITF,
	
	/**
	 * Barcode type
	 */
	code93,
	
	/**
	 * Barcode type
	 */
	code128
}
