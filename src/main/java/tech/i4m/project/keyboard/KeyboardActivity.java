/*
 * Base on-screen keyboard. onCreate reads the "initialText" extra into a shared StringBuilder,
 * builds one row of buttons per string from the subclass's keyRows, and wires backspace, clear,
 * cancel and done. Each character key goes through onKey, which asks the subclass's acceptsKey
 * before appending. Every change is redrawn by showInput, which also clears any error message.
 * Done hands the whole text to the subclass's validate: a non-null message is shown and the
 * keyboard stays open, otherwise the result extras are returned with RESULT_OK.
 */
package tech.i4m.project.keyboard;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;

/**
 * The on-screen keyboard both KeyboardNumbers and KeyboardQwerty build on: it edits the text it was
 * given with its keys and returns "dataIsValid", "stringResult" and "destinationResId" on Done.
 * Done only returns a valid entry; otherwise it shows why and stays open.
 */
public abstract class KeyboardActivity extends BaseActivity {
    /**
     * The text being edited. Subclasses read its length and contents in acceptsKey.
     */
    protected final StringBuilder input = new StringBuilder();
    private TextView inputTextView;
    private TextView keyboardMessageTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard);
        inputTextView = findViewById(R.id.keyboardInputTextView);
        keyboardMessageTextView = findViewById(R.id.keyboardMessageTextView);
        String initialText = getIntent().getStringExtra("initialText");
        // A missing initial text starts the input empty.
        input.append(initialText == null ? "" : initialText);
        if (getIntent().getBooleanExtra("inputTypePassword", false)) {
            // Only the display is masked. The returned string is the plain input.
            inputTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        LinearLayout keysContainer = findViewById(R.id.keyboardKeysContainer);
        for (String row : keyRows()) {
            LinearLayout rowLayout = new LinearLayout(this);
            for (char key : row.toCharArray()) {
                // The loop variable is effectively final, so each button's listener keeps its own
                // character.
                rowLayout.addView(keyButton(String.valueOf(key), v -> onKey(key)));
            }
            keysContainer.addView(rowLayout);
        }
        findViewById(R.id.backspaceBtn).setOnClickListener(v -> {
            // Backspace on empty input only redraws.
            if (input.length() > 0) { input.setLength(input.length() - 1); }
            showInput();
        });
        findViewById(R.id.clearBtn).setOnClickListener(v -> {
            input.setLength(0);
            showInput();
        });
        findViewById(R.id.cancelBtn).setOnClickListener(v -> {
            // Cancel sets no data, so the caller gets RESULT_CANCELED with a null intent.
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.doneBtn).setOnClickListener(v -> onDone());
        showInput();
    }

    protected Button keyButton(String text, View.OnClickListener onClickListener) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setOnClickListener(onClickListener);
        // Width 0 with weight 1 shares the row equally, so each key of a 10-key row gets a tenth
        // of its width.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /** The rows of character keys. */
    protected abstract String[] keyRows();

    /** Whether this key may be added to the current input. */
    protected abstract boolean acceptsKey(char key);

    /** Why the input can not be returned, or null when it is valid. */
    protected abstract String validate(String text);

    protected void onKey(char key) {
        if (acceptsKey(key)) {
            input.append(key);
        }
        showInput();
    }

    protected void showInput() {
        inputTextView.setText(input.toString());
        // Any key press clears a message left by a failed Done.
        keyboardMessageTextView.setText("");
    }

    private void onDone() {
        String text = input.toString();
        String error = validate(text);
        // acceptsKey only judges single key presses, and initial text bypasses it. Range, format
        // and length rules on the whole entry are therefore enforced here.
        if (error != null) {
            keyboardMessageTextView.setText(error);
            return;
        }
        Intent data = new Intent();
        data.putExtra("dataIsValid", true);
        data.putExtra("stringResult", text);
        // Passes back the caller's destinationResId unchanged, or -1 when none was given.
        data.putExtra("destinationResId", getIntent().getIntExtra("destinationResId", -1));
        setResult(RESULT_OK, data);
        finish();
    }
}
