/*
 * Brings up EcuStandIn and MapServerStandIn, publishes the map server's URL as a system property,
 * then runs the nested Session through JUnitCore so that RobolectricTestRunner builds the Android
 * environment inside this same JVM. Session resolves and opens the launcher activity, pumps the
 * main looper for about five seconds and prints what the screen shows. Afterwards main stops both
 * servers and exits with a status that mirrors the session's result.
 */
package tech.i4m.project;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import stubs.ecu.EcuStandIn;
import stubs.mapserver.MapServerStandIn;

/**
 * The README's start command: starts the ECU and map server stand-ins, then runs the app under
 * Robolectric as Android would (the manifest's Application, as TestI4mApplication, and launcher
 * activity), lets it run a few seconds and prints the launcher screen's visible texts. The older
 * screens' HTTP link (port 80) is not started: nothing the home screen leads to uses it.
 */
public class StartApp {

    public static void main(String[] args) throws Exception {
        // The bind address can be overridden with -Di4m.ecu.address; without it
        // EcuStandIn.DEFAULT_BIND_ADDRESS is used.
        EcuStandIn ecuStandIn = new EcuStandIn(System.getProperty("i4m.ecu.address", EcuStandIn.DEFAULT_BIND_ADDRESS));
        MapServerStandIn mapServerStandIn = new MapServerStandIn();
        ecuStandIn.start();
        mapServerStandIn.start();
        // Set before the session starts, so anything that reads this property while the app runs
        // sees this map server's base URL.
        System.setProperty("i4m.server.url", mapServerStandIn.getBaseUrl());
        Result result = JUnitCore.runClasses(Session.class);
        // A failed session prints only its stack traces here; the exit code below carries the
        // verdict, 0 for a pass and 1 otherwise.
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        ecuStandIn.stop();
        mapServerStandIn.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // If no launcher activity resolves, get(0) throws and the session fails without
            // printing a screen.
            List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launcherIntent, 0);
            Class<? extends Activity> launcherClass =
                    Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
            Activity launcher = Robolectric.buildActivity(launcherClass, launcherIntent).setup().get();
            // Fifty rounds of idling then sleeping 100 ms give the app about five seconds, and
            // each idle runs whatever has been posted to the main looper by then.
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
            System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
            System.out.println("Screen: " + launcherClass.getName());
            printVisibleTexts(launcher.getWindow().getDecorView());
        }

        private static void printVisibleTexts(View view) {
            // A hidden view, GONE or INVISIBLE, ends the walk for its whole subtree, so text
            // inside a hidden container is never printed.
            if (view.getVisibility() != View.VISIBLE) { return; }
            // Buttons are TextViews too, so their labels print as well; empty texts are skipped.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  [" + ((TextView) view).getText() + "]");
            }
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    printVisibleTexts(viewGroup.getChildAt(i));
                }
            }
        }
    }
}
