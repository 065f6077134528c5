/*
 * Holds two fixed placeholder strings, each a title line, a blank line and filler body text, read
 * by index from the public array.
 */
package com.talrilix.fragments;

/**
 * Placeholder article texts that ArticleFragment shows by position.
 */
public class Ipsum {

	public static String[] Articles = {
		"Article One\n\nLorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor "
				+ "incididunt ut labore et dolore magna aliqua.",
		"Article Two\n\nUt enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut "
				+ "aliquip ex ea commodo consequat."
	};
}
