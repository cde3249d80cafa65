/*
 * Number pad built on KeyboardActivity. Keys are filtered while typing by acceptsKey, and the
 * finished text is checked by validate. Both read their options from the launching intent, which
 * IntentBuilder fills. When an extra is absent, the fallbacks read here match IntentBuilder's
 * defaults, except that a builder with decimals off sends a maximum of 0 decimal places.
 */
package tech.i4m.project.keyboard;

import android.content.Context;
import android.content.Intent;

/**
 * A number pad. Done returns the number only when it parses, lies within the limits and has no more
 * decimals than allowed.
 */
public class KeyboardNumbers extends KeyboardActivity {

    @Override
    protected String[] keyRows() {
        // The bottom row holds the point, zero and minus. acceptsKey may refuse the point and the
        // minus.
        return new String[]{"123", "456", "789", ".0-"};
    }

    @Override
    protected boolean acceptsKey(char key) {
        Intent intent = getIntent();
        // A point is accepted only when decimals are allowed and none is typed yet, so "1.2"
        // cannot take a second point.
        if (key == '.') {
            return intent.getBooleanExtra("numberAllowDecimal", false) && input.indexOf(".") < 0;
        }
        if (key == '-') {
            // A minus is accepted only when negatives are allowed and the input is empty, so it
            // can only lead.
            return intent.getBooleanExtra("numberAllowNegative", false) && input.length() == 0;
        }
        return true;
    }

    @Override
    protected String validate(String text) {
        Intent intent = getIntent();
        // Without limits, the range covers every finite double.
        double minValue = intent.getDoubleExtra("numberMinValue", -Double.MAX_VALUE);
        double maxValue = intent.getDoubleExtra("numberMaxValue", Double.MAX_VALUE);
        // The message is built before parsing because both a parse failure and an out-of-range
        // value return it.
        String range = "Enter a number from " + KeyboardUtils.decimalFormatString(String.valueOf(minValue), "0.##")
                + " to " + KeyboardUtils.decimalFormatString(String.valueOf(maxValue), "0.##");
        double value;
        try {
            // An empty entry, a lone "-" or a lone "." fails to parse and gets the range message.
            value = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return range;
        }
        int decimalPoint = text.indexOf('.');
        // Counts digits after the point. For "3.25" the point is at index 1, so 4 - 1 - 1 = 2
        // decimals; "3." counts 0 and parses as 3.
        int decimals = decimalPoint < 0 ? 0 : text.length() - decimalPoint - 1;
        if (decimals > intent.getIntExtra("numberMaxDecimals", 2)) {
            return "Too many decimal places";
        }
        // Both limits are inclusive: with a maximum of 10, "10" passes and "10.01" fails.
        if (value < minValue || value > maxValue) {
            return range;
        }
        return null;
    }

    /**
     * Collects the options and writes them under the extra names that acceptsKey and validate
     * read. It sets no destinationResId, so the result carries -1.
     */
    public static class IntentBuilder {
        private final String initialText;
        private boolean allowDecimal = false;
        private boolean allowNegative = false;
        private double maxValue = Double.MAX_VALUE;
        private double minValue = -Double.MAX_VALUE;
        private int maxDecimals = 2;

        public IntentBuilder(String initialText) {
            this.initialText = initialText;
        }

        public IntentBuilder numberAllowDecimal(boolean allowDecimal) {
            this.allowDecimal = allowDecimal;
            return this;
        }

        public IntentBuilder numberAllowNegative(boolean allowNegative) {
            this.allowNegative = allowNegative;
            return this;
        }

        public IntentBuilder numberMaxValue(double maxValue) {
            this.maxValue = maxValue;
            return this;
        }

        public IntentBuilder numberMinValue(double minValue) {
            this.minValue = minValue;
            return this;
        }

        public IntentBuilder numberMaxDecimals(int maxDecimals) {
            this.maxDecimals = maxDecimals;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, KeyboardNumbers.class);
            intent.putExtra("initialText", initialText);
            intent.putExtra("numberAllowDecimal", allowDecimal);
            intent.putExtra("numberAllowNegative", allowNegative);
            intent.putExtra("numberMaxValue", maxValue);
            intent.putExtra("numberMinValue", minValue);
            // With decimals off, the maximum is sent as 0. Initial text containing a point then
            // fails validate, even though the point key is refused.
            intent.putExtra("numberMaxDecimals", allowDecimal ? maxDecimals : 0);
            return intent;
        }
    }
}
