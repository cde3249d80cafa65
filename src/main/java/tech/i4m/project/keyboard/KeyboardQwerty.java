/*
 * Text keyboard built on KeyboardActivity. It adds a number row, three letter rows and, when
 * allowed, a row of special characters, then a shift toggle and a space bar below them. onKey
 * upper-cases a key while shift is on before the base class appends it, and acceptsKey caps the
 * length while typing. validate repeats the length cap and, with special characters off, allows
 * only letters, digits and spaces. This also covers text passed in as initial text.
 */
package tech.i4m.project.keyboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import tech.i4m.project.R;

/**
 * A letter keyboard with a shift key and a space bar; special characters only where allowed, and
 * no more characters than the limit.
 */
public class KeyboardQwerty extends KeyboardActivity {
    /**
     * Shown as the fifth row only when special characters are allowed.
     */
    private static final String SPECIAL_CHARACTERS = ".,-_@!?#&()";
    /**
     * Shift is a toggle that stays on until pressed again, not a single-use key.
     */
    private boolean shift = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout keysContainer = findViewById(R.id.keyboardKeysContainer);
        LinearLayout bottomRow = new LinearLayout(this);
        // Added after super.onCreate has built the character rows, so this row comes last.
        bottomRow.addView(keyButton("Shift", v -> shift = !shift));
        bottomRow.addView(keyButton("Space", v -> onKey(' ')));
        keysContainer.addView(bottomRow);
    }

    @Override
    protected String[] keyRows() {
        // Special characters are allowed when the extra is absent.
        boolean allowSpecialCharacters = getIntent().getBooleanExtra("allowSpecialCharacters", true);
        return allowSpecialCharacters
                ? new String[]{"1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm", SPECIAL_CHARACTERS}
                : new String[]{"1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm"};
    }

    @Override
    protected void onKey(char key) {
        // Upper-casing leaves digits, the space and the special characters unchanged.
        super.onKey(shift ? Character.toUpperCase(key) : key);
    }

    @Override
    protected boolean acceptsKey(char key) {
        // Every key, the space included, is refused once the input reaches the limit. With a limit
        // of 8, the ninth key is ignored.
        return input.length() < getIntent().getIntExtra("qwertyMaxCharacters", Integer.MAX_VALUE);
    }

    @Override
    protected String validate(String text) {
        // Initial text can exceed the limit, since only typed keys are capped.
        if (text.length() > getIntent().getIntExtra("qwertyMaxCharacters", Integer.MAX_VALUE)) {
            return "Too many characters";
        }
        // The pattern matches the empty string, so an empty entry is valid.
        if (!getIntent().getBooleanExtra("allowSpecialCharacters", true) && !text.matches("[A-Za-z0-9 ]*")) {
            return "Letters, numbers and spaces only";
        }
        return null;
    }

    /**
     * Collects the options and writes them under the extra names that the keyboard reads. Unset
     * options keep the same defaults that the keyboard falls back to.
     */
    public static class IntentBuilder {
        private final String initialText;
        private boolean allowSpecialCharacters = true;
        private int maxCharacters = Integer.MAX_VALUE;
        private int destinationResId = -1;
        private boolean inputTypePassword = false;

        public IntentBuilder(String initialText) {
            this.initialText = initialText;
        }

        public IntentBuilder allowSpecialCharacters(boolean allowSpecialCharacters) {
            this.allowSpecialCharacters = allowSpecialCharacters;
            return this;
        }

        public IntentBuilder qwertyMaxCharacters(int maxCharacters) {
            this.maxCharacters = maxCharacters;
            return this;
        }

        public IntentBuilder destinationResId(int destinationResId) {
            this.destinationResId = destinationResId;
            return this;
        }

        public IntentBuilder inputTypePassword(boolean inputTypePassword) {
            this.inputTypePassword = inputTypePassword;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, KeyboardQwerty.class);
            intent.putExtra("initialText", initialText);
            intent.putExtra("allowSpecialCharacters", allowSpecialCharacters);
            intent.putExtra("qwertyMaxCharacters", maxCharacters);
            // KeyboardActivity copies this value into the result's destinationResId extra.
            intent.putExtra("destinationResId", destinationResId);
            intent.putExtra("inputTypePassword", inputTypePassword);
            return intent;
        }
    }
}
