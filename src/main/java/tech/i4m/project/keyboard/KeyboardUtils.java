/*
 * Static helpers for cleaning and formatting numeric text. Each returns an empty string for null
 * or empty input, and on any exception returns the input unchanged instead of throwing.
 */
package tech.i4m.project.keyboard;

import android.util.Log;

import java.text.DecimalFormat;

public class KeyboardUtils {
    /**
     * Turns on debug logging of caught exceptions; it starts false and nothing in this class sets
     * it.
     */
    private static boolean logging = false;

    // removes all characters except for numbers, period symbol(s) and negative symbol(s)
    public static String stripNonNumberChars(String string) {
        try {
            if (string == null || string.isEmpty()) {
                string = "";
                return string;
            }

            // remove all non-number characters except for '.' and '-'
            return string.replaceAll("[^0-9.-]", "");

        } catch (Exception e) {
            if (logging) Log.d("console", "exception at stripNonNumberChars", e);
            return string;
        }
    }

    // empty string if value parses to double 0
    public static String zeroToEmptyString(String string) {
        try {
            if (string == null || string.isEmpty()) {
                string = "";
                return string;
            }

            // Throws for text that is not a number, and the catch then returns the input as given.
            double doubleValue = Double.parseDouble(string);

            // Both 0 and -0.0 compare equal to 0, so "0.00" and "-0" both become empty.
            if (doubleValue == 0) {
                string = "";
            }

            return string;

        } catch (Exception e) {
            if (logging) Log.d("console", "exception at zeroToEmptyString", e);
            return string;
        }
    }

    public static String decimalFormatString(String string, String format) {
        try {
            if (string == null || string.isEmpty()) {
                string = "";
                return string;
            }

            double doubleValue = Double.parseDouble(string);
            // An invalid pattern makes the constructor throw, which also returns the original
            // string. For example, "3.14159" with "0.00" gives "3.14", with the locale's decimal
            // separator.
            DecimalFormat decimalFormat = new DecimalFormat(format);
            string = decimalFormat.format(doubleValue);
            return string;

        } catch (Exception e) {
            if (logging) Log.d("console", "exception at decimalFormatString", e);
            return string;
        }
    }
}
