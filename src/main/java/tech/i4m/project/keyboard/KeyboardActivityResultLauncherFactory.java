/*
 * Registers a launcher on a ComponentActivity that starts a keyboard screen and passes the typed
 * text back through KeyboardResultCallback. The result is dropped unless the activity returned
 * RESULT_OK with data whose "dataIsValid" extra is true and whose "stringResult" extra is
 * non-empty after trimming.
 */
package tech.i4m.project.keyboard;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

public class KeyboardActivityResultLauncherFactory {

    /**
     * registerForActivityResult requires this to be called while the activity is being created,
     * before it starts. The returned launcher is then used to start the keyboard Intent.
     */
    public static ActivityResultLauncher<Intent> create(@NonNull ComponentActivity componentActivity, KeyboardResultCallback keyboardResultCallback) {
        return componentActivity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() != Activity.RESULT_OK)
                        return;

                    Intent data = result.getData();
                    if (data == null)
                        return;

                    boolean dataIsValid = data.getBooleanExtra("dataIsValid", false);
                    if (!dataIsValid)
                        return;

                    // Gives -1 when the extra is absent, and that value is passed on unchanged to
                    // the callback.
                    int destinationResId = data.getIntExtra("destinationResId", -1);
                    String stringResult = data.getStringExtra("stringResult");
                    if (stringResult == null) {
                        return;
                    }

                    // Example: "  12.5 " becomes "12.5", while "   " becomes empty and is dropped
                    // below.
                    stringResult = stringResult.trim();

                    if (stringResult.isEmpty())
                        return;

                    keyboardResultCallback.onKeyboardResult(new KeyboardResult(stringResult, destinationResId));
                }
        );
    }
}
