/*
 * Shows a message as a dialog-styled activity. The message kind is chosen by the name of an
 * I4mMessageType passed in the launching Intent. onCreate builds the text from that type's
 * description plus any "extraInfo" extra, and by default both buttons just close the dialog. For
 * the username and password types, handleUserPass then rewires the buttons so the positive one
 * leads to UserLoginDialog.
 */
package tech.i4m.project.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;
import tech.i4m.project.info.UserLoginDialog;

public class MessageDialog extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the window is created.
        setTheme(R.style.DialogActivityTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);

        // enable by listener so we can always just finish() on click
        Button positiveButton = findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(v -> finish());
        Button negativeButton = findViewById(R.id.negativeButton);
        negativeButton.setOnClickListener(v -> finish());
        // INVISIBLE hides the button but keeps its space in the layout; only the login cases make
        // it visible.
        negativeButton.setVisibility(View.INVISIBLE);

        Bundle bundle = getIntent().getExtras();
        // With no extras or no type name, the dialog stays open showing the layout's default text,
        // with one button that closes it.
        if (bundle == null) { return; }

        String i4mMessageTypeString = bundle.getString("i4mMessageType");
        if (i4mMessageTypeString == null) { return; }
        I4mMessageType i4mMessageType = I4mMessageType.from(i4mMessageTypeString);
        String extraInfo = bundle.getString("extraInfo", "");
        String displayMessage;
        // For example, the description "Not a number" with extraInfo "abc" shows "Not a
        // number\nabc". A missing extra defaults to "", so only the description is shown.
        if (extraInfo.isEmpty()) {
            displayMessage = i4mMessageType.description;
        } else {
            displayMessage = i4mMessageType.description + "\n" + extraInfo;
        }

        runOnUiThread(() -> {
            TextView textView = findViewById(R.id.messageTextView);
            textView.setText(displayMessage);
        });

        switch (i4mMessageType) {
            case PASSWORD_EMPTY:
            case PASSWORD_INVALID:
            case USERNAME_EMPTY:
            case USERNAME_INVALID:
                handleUserPass();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the listeners set in onCreate. The positive button, relabelled Next, starts
     * UserLoginDialog and closes this dialog. The now-visible negative button only closes it.
     */
    private void handleUserPass() {
        Button positiveButton = findViewById(R.id.positiveButton);
        positiveButton.setText("Next");
        positiveButton.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), UserLoginDialog.class);
            startActivity(intent);
            finish();
        });
        Button negativeButton = findViewById(R.id.negativeButton);
        negativeButton.setOnClickListener(v -> finish());
        negativeButton.setVisibility(View.VISIBLE);
    }
}
