/*
 * Checks the number and QWERTY keyboard activities by pressing their on-screen keys. A local type
 * helper finds each key by its label with a depth-first search of the keys container. It silently
 * skips characters that have no key, so the tests can show that disallowed characters never reach
 * the input. Each keyboard reports through its activity result: RESULT_OK, a dataIsValid flag and
 * the entry as stringResult. A keyboard stays open when Done meets an entry outside its limits.
 */
package tech.i4m.project.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import tech.i4m.project.R;
import tech.i4m.project.info.UserLoginDialog;

@RunWith(RobolectricTestRunner.class)
public class KeyboardsTest {

    @Test
    public void numbersReturnAnEntryWithinTheLimitsAndRefuseOthers() {
        // the swath width dialog's limits
        Intent intent = new KeyboardNumbers.IntentBuilder("").numberAllowDecimal(true).numberMaxDecimals(2)
                .numberAllowNegative(false).numberMaxValue(100.0).numberMinValue(1.0)
                .build(RuntimeEnvironment.getApplication());
        Activity keyboard = Robolectric.buildActivity(KeyboardNumbers.class, intent).setup().get();
        TextView message = keyboard.findViewById(R.id.keyboardMessageTextView);

        type(keyboard, "-150");                           // no minus key for positive numbers
        assertEquals("150", text(keyboard));
        keyboard.findViewById(R.id.doneBtn).performClick();
        assertFalse(keyboard.isFinishing());
        // 150 is above the maximum of 100, so Done keeps the keyboard open and shows the allowed
        // range.
        assertEquals("Enter a number from 1 to 100", message.getText().toString());

        keyboard.findViewById(R.id.clearBtn).performClick();
        type(keyboard, "2.555");
        keyboard.findViewById(R.id.doneBtn).performClick();
        // 2.555 has three decimals against a limit of two, so Done is refused again.
        assertFalse(keyboard.isFinishing());

        // Backspace drops the last 5, leaving 2.55, which is within every limit and is accepted.
        keyboard.findViewById(R.id.backspaceBtn).performClick();
        keyboard.findViewById(R.id.doneBtn).performClick();
        assertTrue(keyboard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(keyboard).getResultCode());
        Intent result = shadowOf(keyboard).getResultIntent();
        assertTrue(result.getBooleanExtra("dataIsValid", false));
        assertEquals("2.55", result.getStringExtra("stringResult"));
    }

    @Test
    public void qwertyMasksThePasswordAndReturnsItToItsFieldWithinItsLimits() {
        Activity login = Robolectric.buildActivity(UserLoginDialog.class).setup().get();
        login.findViewById(R.id.passwordEditText).performClick();
        // Clicking the password field starts the keyboard for a result; the recorded intent is
        // used both to build the keyboard and to route its result back.
        IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(KeyboardQwerty.class.getName(), started.intent.getComponent().getClassName());

        Activity keyboard = Robolectric.buildActivity(KeyboardQwerty.class, started.intent).setup().get();
        TextView input = keyboard.findViewById(R.id.keyboardInputTextView);
        // The password keyboard masks its input.
        assertTrue(input.getTransformationMethod() instanceof PasswordTransformationMethod);
        type(keyboard, "s3cret!");
        keyboard.findViewById(R.id.doneBtn).performClick();
        assertTrue(keyboard.isFinishing());
        // Delivering the keyboard's result to the login fills only the password field; the user
        // field stays empty.
        shadowOf(login).receiveResult(started.intent, shadowOf(keyboard).getResultCode(), shadowOf(keyboard).getResultIntent());
        assertEquals("s3cret!", ((EditText) login.findViewById(R.id.passwordEditText)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.userEditText)).getText().toString());

        // the export file name's limits: letters, numbers and spaces, at most 50 characters
        Intent intent = new KeyboardQwerty.IntentBuilder("field-1").allowSpecialCharacters(false)
                .qwertyMaxCharacters(8).build(login);
        keyboard = Robolectric.buildActivity(KeyboardQwerty.class, intent).setup().get();
        // Pressing Done with only the preset text leaves the keyboard open.
        keyboard.findViewById(R.id.doneBtn).performClick();
        assertFalse(keyboard.isFinishing());
        keyboard.findViewById(R.id.clearBtn).performClick();
        // Eleven characters are typed against a limit of 8; keys past the eighth are not taken,
        // giving "field 12".
        type(keyboard, "field 12345");
        assertEquals("field 12", text(keyboard));
        keyboard.findViewById(R.id.doneBtn).performClick();
        assertEquals("field 12", shadowOf(keyboard).getResultIntent().getStringExtra("stringResult"));
    }

    private static String text(Activity keyboard) {
        return ((TextView) keyboard.findViewById(R.id.keyboardInputTextView)).getText().toString();
    }

    /** Presses the key of each character (space: the Space key). */
    private static void type(Activity keyboard, String text) {
        // The space character maps to the key labelled Space; any character without a key is
        // skipped rather than failing.
        for (char c : text.toCharArray()) {
            View key = findKey(keyboard.findViewById(R.id.keyboardKeysContainer), c == ' ' ? "Space" : String.valueOf(c));
            if (key != null) { key.performClick(); }
        }
    }

    private static View findKey(View view, String label) {
        // The first button in depth-first order whose text exactly equals the label is returned;
        // null means no key matched.
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) { return view; }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View key = findKey(((ViewGroup) view).getChildAt(i), label);
                if (key != null) { return key; }
            }
        }
        return null;
    }
}
