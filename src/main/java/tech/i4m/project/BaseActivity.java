package tech.i4m.project;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import tech.i4m.project.message.I4mMessage;
import tech.i4m.project.message.MessageDialog;

/**
 * The base of the app's screens: it opens message/MessageDialog for an I4mMessage.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Opens the message dialog above this screen. */
    public void startMessageActivity(I4mMessage i4mMessage) {
        Intent intent = new Intent(getApplicationContext(), MessageDialog.class);
        intent.putExtra("i4mMessageType", i4mMessage.getI4mMessageType().name());
        intent.putExtra("extraInfo", i4mMessage.getExtraInfo());
        startActivity(intent);
    }

    /** Closes this screen and opens the message dialog in its place. */
    public void finishThisActivityAndStartMessageActivity(I4mMessage i4mMessage) {
        startMessageActivity(i4mMessage);
        finish();
    }
}
