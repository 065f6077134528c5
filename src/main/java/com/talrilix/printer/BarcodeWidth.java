/*
 * Eight barcode width constants, ordered from _125 (ordinal 0) to _1_0 (ordinal 7).
 */
package com.talrilix.printer;

enum BarcodeWidth {
	_125,
	_250,
	_375,
	_500,
	_625,
	_750,
	_875,
	_1_0
}
