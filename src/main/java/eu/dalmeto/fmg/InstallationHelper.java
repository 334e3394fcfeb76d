/*
 * Declares an empty public class with no fields or methods.
 */
package eu.dalmeto.fmg;

public class InstallationHelper {
}
