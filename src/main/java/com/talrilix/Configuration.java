/*
 * Declares an empty class with no fields or methods.
 */
package com.talrilix;

public class Configuration {
}
