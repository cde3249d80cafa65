/*
 * Helpers that follow screens in Robolectric tests. Each one reads the application's next started
 * intent, a read that also consumes it, and builds the named activity through its full setup. For
 * keyboards they also press the keys and pass the keyboard's result back to the opening screen.
 */
package tech.i4m.project.job;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tech.i4m.project.R;

/** Follows the screens the app starts, and types on the app's keyboards. */
public class Screens {

    /** Builds the screen the app started last, which must be of the expected class. */
    public static <T extends Activity> ActivityController<T> next(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // If no activity was started, the intent is null and this call fails.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Types text on the keyboard the screen has just opened, presses Done and returns its result. */
    public static void type(Activity screen, String text) throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The keyboard's class is taken from the intent, so any keyboard screen the app opens can
        // be driven.
        Class<? extends Activity> keyboardClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity keyboard = Robolectric.buildActivity(keyboardClass, intent).setup().get();
        // Clear first, so the typed text replaces whatever the field held.
        keyboard.findViewById(R.id.clearBtn).performClick();
        for (char key : text.toCharArray()) {
            // Keys are found by their label, and a space is the key labelled Space.
            key(keyboard.findViewById(R.id.keyboardKeysContainer), key == ' ' ? "Space" : String.valueOf(key)).performClick();
        }
        keyboard.findViewById(R.id.doneBtn).performClick();
        // Robolectric does not deliver results between activities, so the keyboard's result is
        // handed to the screen here.
        shadowOf(screen).receiveResult(intent, shadowOf(keyboard).getResultCode(), shadowOf(keyboard).getResultIntent());
    }

    private static View key(View view, String text) {
        // Depth-first search for the first Button whose label equals the text exactly; null when
        // there is none.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) { return view; }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = key(((ViewGroup) view).getChildAt(i), text);
                if (found != null) { return found; }
            }
        }
        return null;
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
