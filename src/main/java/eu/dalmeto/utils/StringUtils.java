package eu.dalmeto.utils;

/*******
 * 
 * some useful string utilities
 *
 */
public class StringUtils {

	/******* Capitalizes the first letter of a string *********
	 * 
	 * @param string the string to capitalize
	 * @return the capitalized string
	 */

	public static String CapitalizeString(String string) {
		String s = null;
		// A null string throws here; an empty string comes back empty.
		if (string.length() > 0) {
			if (string.length() > 1) {
				// Only the first character is upper-cased; the rest is left unchanged, so "hELLO"
				// gives "HELLO".
				String first = string.substring(0, 1);
				s = string.substring(1);
				s = first.toUpperCase() + s;
			}
			else
				s=string.toUpperCase();
		}
		else
			s=string.toUpperCase();
		return s;

	}
}
