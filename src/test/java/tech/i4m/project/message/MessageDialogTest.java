/*
 * Checks MessageDialog in two roles, each reached from the intent another screen started. The
 * first is a plain notice with one button; the second is a credentials message whose positive
 * button, labelled Next, goes on to the login dialog.
 */
package tech.i4m.project.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tech.i4m.project.R;
import tech.i4m.project.info.UserLoginDialog;
import tech.i4m.project.job.map.MapDownloadDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    @Test
    public void aMessageShowsItsTextAndACredentialMessageLeadsOnToTheLogin() {
        // saving the login closes it with the message "Done"
        Activity login = Robolectric.buildActivity(UserLoginDialog.class).setup().get();
        // Saving with both fields empty still reports Done.
        login.findViewById(R.id.saveBtn).performClick();
        Activity message = Robolectric.buildActivity(MessageDialog.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("Done", ((TextView) message.findViewById(R.id.messageTextView)).getText().toString());
        // A plain notice hides the negative button, and its positive button only closes it.
        assertEquals(View.INVISIBLE, message.findViewById(R.id.negativeButton).getVisibility());
        message.findViewById(R.id.positiveButton).performClick();
        assertTrue(message.isFinishing());

        // a download without a saved user name: Next opens the login, Cancel only closes
        Activity download = Robolectric.buildActivity(MapDownloadDialog.class).setup().get();
        // No user name is saved, so the download click reports USERNAME_EMPTY.
        download.findViewById(R.id.downloadBtn).performClick();
        message = Robolectric.buildActivity(MessageDialog.class, shadowOf(download).getNextStartedActivity()).setup().get();
        assertEquals(I4mMessageType.USERNAME_EMPTY.description,
                ((TextView) message.findViewById(R.id.messageTextView)).getText().toString());
        Button next = message.findViewById(R.id.positiveButton);
        assertEquals("Next", next.getText().toString());
        // This message shows a second button as well as Next.
        assertEquals(View.VISIBLE, message.findViewById(R.id.negativeButton).getVisibility());
        next.performClick();
        // Next both starts the login dialog and closes the message.
        assertEquals(UserLoginDialog.class.getName(), shadowOf(message).getNextStartedActivity().getComponent().getClassName());
        assertTrue(message.isFinishing());
    }
}
