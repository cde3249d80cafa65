/*
 * Lets the user view, edit, save or delete the stored username and password. On create, both
 * fields are filled from UserDetailsRepository. Tapping a field opens the on-screen QWERTY
 * keyboard, and the keyboard's result is written into whichever field its view id names. Save
 * writes both fields to the repository and delete removes both; either one then finishes and shows
 * a DONE message. Cancel closes without touching storage.
 */
package tech.i4m.project.info;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;
import tech.i4m.project.keyboard.KeyboardActivityResultLauncherFactory;
import tech.i4m.project.keyboard.KeyboardQwerty;
import tech.i4m.project.message.I4mMessage;
import tech.i4m.project.message.I4mMessageType;
import tech.i4m.project.utils.UserDetailsRepository;

public class UserLoginDialog extends BaseActivity {

    /**
     * One launcher serves both fields, because each keyboard result carries its target view id.
     * The text is applied on the UI thread.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher =
            KeyboardActivityResultLauncherFactory.create(this, keyboardResult -> runOnUiThread(() -> {
                int targetResourceId = keyboardResult.getTargetResourceId();
                EditText editText = findViewById(targetResourceId);
                // A target id that matches no view in this layout is ignored instead of causing a
                // NullPointerException.
                if (editText == null) {
                    return;
                }
                String keyboardInput = keyboardResult.getKeyboardInput();
                editText.setText(keyboardInput);
            }));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialog theme must be set before super.onCreate and setContentView so the views are
        // inflated with it.
        setTheme(R.style.DialogActivityTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_login);
        initInputs();
    }

    /**
     * Initialize each input in the ui. Using UserDetailsRepository.
     */
    private void initInputs() {
        UserDetailsRepository userDetailsRepository = new UserDetailsRepository(this);

        // Username input
        String storedUsername = userDetailsRepository.getUsername();
        EditText userEditText = findViewById(R.id.userEditText);
        userEditText.setText(storedUsername);
        userEditText.setOnClickListener(v -> {
            String userEditTextInput = String.valueOf(userEditText.getText());
            // The field's current text is passed so the keyboard opens prefilled, and
            // destinationResId is what routes the returned text back to this field.
            Intent intent = new KeyboardQwerty.IntentBuilder(userEditTextInput)
                    .destinationResId(R.id.userEditText)
                    .build(this);
            activityResultLauncher.launch(intent);
        });

        // Password input
        EditText passwordEditText = findViewById(R.id.passwordEditText);
        String storedPassword = userDetailsRepository.getPassword();
        passwordEditText.setText(storedPassword);
        passwordEditText.setOnClickListener(v -> {
            String passwordTextInput = String.valueOf(passwordEditText.getText());
            Intent intent = new KeyboardQwerty.IntentBuilder(passwordTextInput)
                    .destinationResId(R.id.passwordEditText)
                    .inputTypePassword(true)
                    .build(this);
            activityResultLauncher.launch(intent);
        });

        // Save Button
        findViewById(R.id.saveBtn).setOnClickListener(v -> {
            // Values are stored before the activity finishes, while the fields still hold what the
            // user entered.
            storeUserDetails();
            finishThisActivityAndStartMessageActivity(new I4mMessage(I4mMessageType.DONE));
        });

        // Delete Button
        findViewById(R.id.deleteBtn).setOnClickListener(v -> {
            clearUserDetails();
            finishThisActivityAndStartMessageActivity(new I4mMessage(I4mMessageType.DONE));
        });

        // Cancel Button
        findViewById(R.id.cancelBtn).setOnClickListener(v -> {
            finish();
            // Passing 0, 0 turns off the closing transition animation.
            overridePendingTransition(0, 0);
        });
    }

    /**
     * Saves user details into the user details repository
     */
    private void storeUserDetails() {

        // Stores the text exactly as shown in each field, overwriting any values stored earlier.
        UserDetailsRepository userDetailsRepository = new UserDetailsRepository(this);

        EditText userEditText = findViewById(R.id.userEditText);
        String user = String.valueOf(userEditText.getText());
        userDetailsRepository.putUsername(user);

        EditText passwordEditText = findViewById(R.id.passwordEditText);
        String password = String.valueOf(passwordEditText.getText());
        userDetailsRepository.putPassword(password);
    }

    /**
     * Clears user details from the user details repository
     */
    private void clearUserDetails() {
        UserDetailsRepository userDetailsRepository = new UserDetailsRepository(this);
        // Both entries are removed, so the next time this dialog opens the fields start from
        // whatever the repository returns when nothing is stored.
        userDetailsRepository.removeUsername();
        userDetailsRepository.removePassword();
    }
}
