package tech.i4m.project.job.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tech.i4m.project.EcuStandInRule.waitFor;
import static tech.i4m.project.job.Screens.next;
import static tech.i4m.project.job.Screens.text;
import static tech.i4m.project.job.Screens.type;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.mapserver.MapServerStandIn;
import tech.i4m.project.R;
import tech.i4m.project.info.InfoMenuActivity;
import tech.i4m.project.info.UserLoginDialog;
import tech.i4m.project.job.JobSelectWorkModeDialog;
import tech.i4m.project.message.I4mMessageType;
import tech.i4m.project.message.MessageDialog;
import tech.i4m.project.utils.UserDetailsRepository;

@RunWith(RobolectricTestRunner.class)
public class MapDownloadTest {
    private final MapServerStandIn server =
            new MapServerStandIn(0, MapServerStandIn.DEFAULT_EMAIL, MapServerStandIn.DEFAULT_PASSWORD);

    @Before
    public void startServer() throws Exception {
        server.start();
        System.setProperty("i4m.server.url", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        // Clearing the property first means a later test never sees a stale URL, even if stopping
        // fails.
        System.clearProperty("i4m.server.url");
        server.stop();
    }

    @Test
    public void aDownloadWithTheLoginSavedUnderInfoStoresAndListsTheServersMaps() throws Exception {
        InfoMenuActivity info = Robolectric.buildActivity(InfoMenuActivity.class).setup().get();
        info.findViewById(R.id.userBtn).performClick();
        // The login dialog is built from the intent that the user button started.
        UserLoginDialog login = next(UserLoginDialog.class).get();
        login.findViewById(R.id.userEditText).performClick();
        type(login, "farmer@example.com");
        login.findViewById(R.id.passwordEditText).performClick();
        type(login, "secret");
        login.findViewById(R.id.saveBtn).performClick();
        // Saving the login reports through a message dialog that shows DONE's text.
        assertEquals(I4mMessageType.DONE.description, text(next(MessageDialog.class).get(), R.id.messageTextView));

        JobSelectWorkModeDialog workMode = Robolectric.buildActivity(JobSelectWorkModeDialog.class).setup().get();
        workMode.findViewById(R.id.variableRateMapsBtn).performClick();
        ActivityController<MapSelectActivity> maps = next(MapSelectActivity.class);
        RecyclerView list = maps.get().findViewById(R.id.mapsRecyclerView);
        // Before any download the list holds a single map, which is the first name checked below.
        assertEquals(1, list.getAdapter().getItemCount());
        maps.get().findViewById(R.id.downloadBtn).performClick();
        MapDownloadDialog download = next(MapDownloadDialog.class).get();
        download.findViewById(R.id.downloadBtn).performClick();
        // The progress bar is visible while the request is still running.
        assertEquals(View.VISIBLE, download.findViewById(R.id.progressBar).getVisibility());
        // The dialog closes itself when the download ends; waitFor polls it with a limit of 10,
        // and the assertion fails if it never closes.
        assertTrue(waitFor(download::isFinishing, 10));
        assertEquals(I4mMessageType.DONE.description, text(next(MessageDialog.class).get(), R.id.messageTextView));

        // Pausing and resuming the map screen makes it rebuild its list, and idling the main
        // looper lets the new rows be laid out before they are read.
        maps.pause().resume();
        ShadowLooper.idleMainLooper();
        // The list has four rows: the map listed before the download, then the three from the
        // server, in this order.
        String[] names = {"Sample Map", "North Field Depth mm 50-150", "Home Paddock Depth mm 75-125", "Long Acre Depth mm 100-140"};
        assertEquals(names.length, list.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], ((android.widget.TextView) row.findViewById(R.id.mapName)).getText().toString());
        }
    }

    @Test
    public void anEmptyLoginIsReportedBeforeAnyRequestAndAWrongPasswordShowsItsMessage() throws Exception {
        MapDownloadDialog download = Robolectric.buildActivity(MapDownloadDialog.class).setup().get();
        download.findViewById(R.id.downloadBtn).performClick();
        // The dialog finishes on the click itself, with no wait, because the missing user name is
        // caught before any request is made.
        assertTrue(download.isFinishing());
        assertEquals(I4mMessageType.USERNAME_EMPTY.description, text(next(MessageDialog.class).get(), R.id.messageTextView));

        UserDetailsRepository userDetails = new UserDetailsRepository(RuntimeEnvironment.getApplication());
        userDetails.putUsername(MapServerStandIn.DEFAULT_EMAIL);
        userDetails.putPassword("wrong");
        download = Robolectric.buildActivity(MapDownloadDialog.class).setup().get();
        download.findViewById(R.id.downloadBtn).performClick();
        assertTrue(waitFor(download::isFinishing, 10));
        MessageDialog message = next(MessageDialog.class).get();
        assertEquals(I4mMessageType.PASSWORD_INVALID.description, text(message, R.id.messageTextView));
        // The positive button of this message leads on to the login dialog, whose class next
        // asserts.
        message.findViewById(R.id.positiveButton).performClick();
        next(UserLoginDialog.class);
    }
}
