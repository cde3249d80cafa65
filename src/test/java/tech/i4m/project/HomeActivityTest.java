/*
 * Robolectric test that finds the launcher activity from the manifest, starts it and clicks each
 * home button in turn. After each click it checks that the next started intent targets the
 * expected screen. Buttons and expected classes are paired by index in two parallel arrays.
 */
package tech.i4m.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import tech.i4m.project.info.InfoMenuActivity;
import tech.i4m.project.job.JobMenuActivity;
import tech.i4m.project.machineMenu.MachineMenuActivity;
import tech.i4m.project.work.activities.WaitingForGpsDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launcherIsTheHomeScreenAndItsButtonsOpenTheirScreens() throws Exception {
        // The manifest must name I4mApplication, whose onCreate starts the UDP link for this test.
        assertTrue(RuntimeEnvironment.getApplication() instanceof I4mApplication);

        // Restricting the query to this package keeps it to the app's own launcher entries.
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("tech.i4m.project");
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcherIntent, 0);
        // Exactly one launcher activity is expected.
        assertEquals(1, launchers.size());
        Class<? extends Activity> launcherClass =
                Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup runs create through resume, so the buttons are wired before they are clicked.
        Activity home = Robolectric.buildActivity(launcherClass, launcherIntent).setup().get();

        int[] buttons = {R.id.startWorkBtn, R.id.jobBtn, R.id.machineBtn, R.id.infoBtn};
        Class<?>[] screens = {WaitingForGpsDialog.class, JobMenuActivity.class, MachineMenuActivity.class, InfoMenuActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // Takes the intent that this click started off the queue, so the next iteration checks
            // only its own.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
