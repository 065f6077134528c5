/*
 * Formats numbers for display through four shared static NumberFormat instances and exposes common
 * date patterns as public constants. The static block builds the formats once. Every constructor
 * call, including each getInstance call, replaces them with fresh ones, so the settings from the
 * latest construction apply to all callers. Each Double formatter returns an empty string for null
 * or zero and otherwise delegates to its format, which follows the default locale.
 */
package com.talrilix.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

public class Formatter
{
	/**
	 * After the static block a percent keeps up to two fraction digits, and after any constructor
	 * call it shows exactly two. In an English default locale 0.125 becomes 12.5% before
	 * construction and 12.50% after.
	 */
	private static NumberFormat        percentFormat;
	private static NumberFormat        numberFormat;
	private static NumberFormat        numberFormatWithDecimal;
	private static NumberFormat        integerFormat;
	public final static SimpleDateFormat DAY_FORMATTER     = new SimpleDateFormat("dd/MM/yyyy EEEE");
	public static final SimpleDateFormat WEEK_FORMATTER    = new SimpleDateFormat("w");
	public static final SimpleDateFormat MONTH_FORMATTER   = new SimpleDateFormat("MMM, yyyy");
	public static final java.text.SimpleDateFormat MONTH_FORMATTER_NUMBER   = new SimpleDateFormat("MM, yyyy");
	
	public static final SimpleDateFormat YEAR_FORMATTER       = new SimpleDateFormat("yyyy");
	public static final SimpleDateFormat MONTH_YEAR_FORMATTER = new SimpleDateFormat("MM/yyyy");

	public static DateFormat dateFormat_MM_DD_YYYY = new SimpleDateFormat("MM/dd/yyyy");
	public static DateFormat dateFormat_DD_MM_YYYY = new SimpleDateFormat("dd/MM/yyyy");

	static
	{
		Formatter.numberFormat = new DecimalFormat();
		Formatter.numberFormat.setMaximumFractionDigits(0);
		Formatter.numberFormatWithDecimal = new DecimalFormat();
		Formatter.numberFormatWithDecimal.setMaximumFractionDigits(2);
		Formatter.numberFormatWithDecimal.setMinimumFractionDigits(2);
		Formatter.integerFormat = new DecimalFormat();
		Formatter.integerFormat.setMaximumFractionDigits(0);
		Formatter.percentFormat = NumberFormat.getPercentInstance();
		Formatter.percentFormat.setMaximumFractionDigits(2);
	}

	public Formatter(Context context)
	{
		super();
		// Reassigns the shared static formats, so creating a Formatter changes output for every
		// static call; unlike the static block it also pins percentFormat to two minimum fraction
		// digits.
		Formatter.numberFormat = new DecimalFormat();
        Formatter.numberFormat.setMaximumFractionDigits(0);
        Formatter.numberFormatWithDecimal = new DecimalFormat();
        Formatter.numberFormatWithDecimal.setMaximumFractionDigits(2);
        Formatter.numberFormatWithDecimal.setMinimumFractionDigits(2);
		Formatter.integerFormat = new DecimalFormat();
        Formatter.integerFormat.setMaximumFractionDigits(0);
        Formatter.integerFormat.setMinimumFractionDigits(0);
        Formatter.percentFormat = NumberFormat.getPercentInstance();
        Formatter.percentFormat.setMaximumFractionDigits(2);
        Formatter.percentFormat.setMinimumFractionDigits(2);
	}

	public static String formatDecimal(Double value)
	{
		// Zero, including negative zero, maps to the empty string like null, so a zero value
		// displays blank just like a missing one.
		if (value == null || value == 0)
		{
			return "";
		}
		// Always two fraction digits: 1234.5 becomes 1,234.50 in an English locale, and default
		// half-even rounding turns 0.125 into 0.12.
		return Formatter.numberFormatWithDecimal.format(value);
	}
	
	public static String formatPercent(Double value)
	{
		if (value == null || value == 0)
		{
			return "";
		}
		return Formatter.percentFormat.format(value);
	}

	public static String formatRoundValue(Double value)
	{
		if (value == null || value == 0)
		{
			return "";
		}
		// integerFormat keeps no fraction digits, so 2.5 rounds half-even to 2 and 3.5 to 4, while
		// 0.4 prints as 0 rather than blank because only exact zero is blank.
		return Formatter.integerFormat.format(value);

	}

	public static String formatValue(Double value)
	{
		if (value == null || value == 0)
		{
			return "";
		}
		// Under the current settings this gives the same output as formatRoundValue, with
		// fractions rounded away.
		return Formatter.numberFormat.format(value);
	}

	public static String formatValue(String value)
	{
		if (value == null)
		{
			return "";
		}
		// Only trims, so a blank string comes back empty rather than null.
		return value.trim();
	}

	public static Formatter getInstance(Context context)
	{
		// Each call builds a new instance and thereby resets the shared static formats.
		return new Formatter(context);
	}

	public static void initFormatter(Context context)
	{
	}
}
