/*
 * Declares an empty class with no fields or methods.
 */
package eu.dalmeto.utils;

public class ParseUtils {
}
