/*
 * Shows and edits two saved settings for the map work screen, the map colour theme and
 * lift-on-overlap, and links on to other screens. onCreate hides the navigation bar, calls
 * getPrefs to set both icons from the "prefs" file, then wires four buttons. The theme button
 * steps the stored theme through setMapTheme. The lift button opens overlapLiftDialog, whose two
 * buttons call setOverlapLift. Each writer updates its own icon after saving, so the icons match
 * storage without reading it again.
 */
package tech.i4m.project;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import tech.i4m.project.helpers.DialogHelper;
import tech.i4m.project.job.map.MapSelectActivity;
import tech.i4m.project.work.activities.WaitingForGpsDialog;

/**
 * Settings screen for the map work screen. Every navigation button starts its target and then
 * calls finish(), so going back means starting a fresh WaitingForGpsDialog, which opens the work
 * screen, rather than returning to this screen.
 */
public class WorkScreenMapSettings extends AppCompatActivity {
    Handler handler = new Handler();

    /**
     * When false, as here, every catch block below drops its exception without a log, so a failed
     * lookup or cast leaves the screen unchanged and silent.
     */
    private static boolean logging = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_screen_map_settings);

        // hide android navigation buttons
        View decorView = getWindow().getDecorView();
        // With IMMERSIVE_STICKY, a swipe from the edge shows the bars briefly and they hide again
        // on their own; the flags are set only once, here.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        // Must come after setContentView, since getPrefs looks up the icon views; called earlier,
        // findViewById would return null, the exception would be caught, and the layout's icons
        // would stay.
        getPrefs();

        // back button
        findViewById(R.id.wsmsBackBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent startIntent = new Intent(getApplicationContext(), WaitingForGpsDialog.class);
                startActivity(startIntent);
                finish();
            }
        });

        // set map theme button
        findViewById(R.id.wsmsMapThemeBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Press feedback: the button turns light grey, and a Handler made on the UI thread
                // posts the reset to white 250 ms later; setMapTheme runs at once, not after the
                // delay.
                findViewById(R.id.wsmsMapThemeBtn).setBackgroundColor(0xFFDDDDDD);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        findViewById(R.id.wsmsMapThemeBtn).setBackgroundColor(0xFFffffff);
                    }
                }, 250);
                setMapTheme();
            }
        });

        // disengage lift on overlap button
        findViewById(R.id.wsmsShutoffBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same 250 ms flash as the theme button; the dialog opens while the button is
                // still grey.
                findViewById(R.id.wsmsShutoffBtn).setBackgroundColor(0xFFDDDDDD);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        findViewById(R.id.wsmsShutoffBtn).setBackgroundColor(0xFFffffff);
                    }
                }, 250);
                overlapLiftDialog();
            }
        });

        // adjust track overlap button
        findViewById(R.id.wsmsAdjustOverlapBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // No reset is posted, since finish() follows and this screen is not shown again.
                findViewById(R.id.wsmsAdjustOverlapBtn).setBackgroundColor(0xFFDDDDDD);
                Intent startIntent = new Intent(getApplicationContext(), MachineMenuScreen.class);
                startIntent.putExtra("fragmentId", "settingsGpsFragment");
                startActivity(startIntent);
                finish();
            }
        });

        // start recording button
        findViewById(R.id.wsmsRecordingBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                findViewById(R.id.wsmsRecordingBtn).setBackgroundColor(0xFFDDDDDD);
                Intent startIntent = new Intent(getApplicationContext(), MapSelectActivity.class);
                startActivity(startIntent);
                finish();
            }
        });

    }

    void getPrefs(){
        try{
            SharedPreferences prefs = getSharedPreferences("prefs",MODE_PRIVATE);
            // A missing key reads as "green"; a stored value outside the three cases matches none
            // and leaves the icon from the layout.
            String mapTheme = prefs.getString("mapTheme", "green");
            switch (mapTheme) {
                case "green":
                    ((ImageView) findViewById(R.id.wsmsMapThemeIcon)).setImageResource(R.drawable.resized_map_theme_green);
                    break;
                case "grey":
                    ((ImageView) findViewById(R.id.wsmsMapThemeIcon)).setImageResource(R.drawable.resized_map_theme_grey);
                    break;
                case "redGreen":
                    ((ImageView) findViewById(R.id.wsmsMapThemeIcon)).setImageResource(R.drawable.resized_map_theme_red_green);
                    break;
            }
            // WorkScreenPresetSettings and the work screens use the same "autoShutoffEnabled" key
            // in the same "prefs" file, so a change on either screen shows on all.
            Boolean autoShutoff = prefs.getBoolean("autoShutoffEnabled",true);
            // The tick means true and the cross false, the same mapping setOverlapLift uses when
            // it writes.
            if(autoShutoff){((ImageView) findViewById(R.id.wsmsShutoffIcon)).setImageResource(R.drawable.resized_tick);}
            else{((ImageView) findViewById(R.id.wsmsShutoffIcon)).setImageResource(R.drawable.resized_cross);}
        }catch(Exception e){
            if (logging) Log.d("console", "error at getPrefs",e);
        }
    }

    /**
     * Moves the stored theme one step around a fixed cycle, green to grey to redGreen and back to
     * green, and shows the new icon. For example, from a missing key, three presses store grey,
     * then redGreen, then green. A stored value outside the three matches no case, so neither the
     * preference nor the icon changes.
     */
    void setMapTheme(){
        try{
            SharedPreferences prefs = getSharedPreferences("prefs",MODE_PRIVATE);
            String mapTheme = prefs.getString("mapTheme", "green");
            SharedPreferences.Editor editor = prefs.edit();
            switch (mapTheme) {
                case "green":
                    editor.putString("mapTheme", "grey");
                    // apply() updates the in-memory preferences at once and saves to disk in the
                    // background, so the next press reads the new value.
                    editor.apply();
                    ((ImageView) findViewById(R.id.wsmsMapThemeIcon)).setImageResource(R.drawable.resized_map_theme_grey);
                    break;
                case "grey":
                    editor.putString("mapTheme", "redGreen");
                    editor.apply();
                    ((ImageView) findViewById(R.id.wsmsMapThemeIcon)).setImageResource(R.drawable.resized_map_theme_red_green);
                    break;
                case "redGreen":
                    editor.putString("mapTheme", "green");
                    editor.apply();
                    ((ImageView) findViewById(R.id.wsmsMapThemeIcon)).setImageResource(R.drawable.resized_map_theme_green);
                    break;
            }
        }catch(Exception e){
            if (logging) Log.d("console", "error at setMapTheme",e);
        }
    }

    /**
     * Closing the dialog without pressing either button calls neither listener, so the setting
     * stays as it was.
     */
    public void overlapLiftDialog(){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Machine will lift up when overlapping\nSuits machines without rear roller\nMachines with solenoid valves may be too slow\n"); // Message
            builder.setNegativeButton("Turn Off",new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    setOverlapLift(false); // no lift on overlap
                }
            });

            builder.setPositiveButton("Turn On",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    setOverlapLift(true); // lifts on overlap
                }
            });
            DialogHelper.showDialog(builder, null, 1300, null);

        } catch (Exception e) {
            if (logging) Log.d("console", "error at overlapLiftDialog",e);
        }
    }

    /**
     * The preference is written before the icon lookup, so if that lookup throws, the stored value
     * has still changed.
     */
    void setOverlapLift(boolean state){
        try{
            SharedPreferences prefs = getSharedPreferences("prefs",MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if(state){
                editor.putBoolean("autoShutoffEnabled",true);
                editor.apply();
                ((ImageView) findViewById(R.id.wsmsShutoffIcon)).setImageResource(R.drawable.resized_tick);
            }else{
                editor.putBoolean("autoShutoffEnabled",false);
                editor.apply();
                ((ImageView) findViewById(R.id.wsmsShutoffIcon)).setImageResource(R.drawable.resized_cross);
            }
        }catch(Exception e){
            if (logging) Log.d("console", "error at setOverlapLift",e);
        }
    }
}
