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
 * Settings screen for the preset work screen, the same as the map settings screen but without the
 * map theme. It shares the "autoShutoffEnabled" preference with that screen. Each navigation button
 * starts its target and then finishes this screen.
 */
public class WorkScreenPresetSettings extends AppCompatActivity {
    Handler handler = new Handler();

    /**
     * While this is false, failures in the catch blocks below leave no trace, and icons may stay
     * at their layout defaults.
     */
    private static boolean logging = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_screen_preset_settings);

        // hide android navigation buttons
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        // This must run after setContentView, or the icon lookup fails into the catch.
        getPrefs();

        // back button
        findViewById(R.id.wspsBackBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent startIntent = new Intent(getApplicationContext(), WaitingForGpsDialog.class);
                startActivity(startIntent);
                finish();
            }
        });

        // disengage lift on overlap button
        findViewById(R.id.wspsShutoffBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The button shows grey for 250 ms and then white again. The dialog opens
                // immediately, not after the delay.
                findViewById(R.id.wspsShutoffBtn).setBackgroundColor(0xFFDDDDDD);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        findViewById(R.id.wspsShutoffBtn).setBackgroundColor(0xFFffffff);
                    }
                }, 250);
                overlapLiftDialog();
            }
        });

        // adjust track overlap button
        findViewById(R.id.wspsAdjustOverlapBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                findViewById(R.id.wspsAdjustOverlapBtn).setBackgroundColor(0xFFDDDDDD);
                Intent startIntent = new Intent(getApplicationContext(), MachineMenuScreen.class);
                // The key and value must match what MachineMenuScreen reads. They are plain
                // strings, so a typo only shows at run time.
                startIntent.putExtra("fragmentId", "settingsGpsFragment");
                startActivity(startIntent);
                finish();
            }
        });

        // start recording button
        findViewById(R.id.wspsRecordingBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Unlike the map settings screen, the button changes no colour before leaving.
                Intent startIntent = new Intent(getApplicationContext(), MapSelectActivity.class);
                startActivity(startIntent);
                finish();
            }
        });

    }

    void getPrefs(){
        try{
            SharedPreferences prefs = getSharedPreferences("prefs",MODE_PRIVATE);

            // The missing-key default of true must match the map settings screen, or the two
            // screens would show different states on a first run.
            Boolean autoShutoff = prefs.getBoolean("autoShutoffEnabled",true);
            if(autoShutoff){((ImageView) findViewById(R.id.wspsShutoffIcon)).setImageResource(R.drawable.resized_tick);}
            else{((ImageView) findViewById(R.id.wspsShutoffIcon)).setImageResource(R.drawable.resized_cross);}
        }catch(Exception e){
            if (logging) Log.d("console", "error at getPrefs",e);
        }
    }

    public void overlapLiftDialog(){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Machine will lift up when overlapping\nSuits machines without rear roller\nMachines with solenoid valves may be too slow\n"); // Message
            builder.setNegativeButton("Turn Off",new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Only these two buttons change the flag. Dismissing the dialog keeps the
                    // previous value.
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
     * The key "autoShutoffEnabled" and the file "prefs" must stay the same as in WorkScreenMapSettings,
     * so both screens stay in sync.
     */
    void setOverlapLift(boolean state){
        try{
            SharedPreferences prefs = getSharedPreferences("prefs",MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if(state){
                editor.putBoolean("autoShutoffEnabled",true);
                editor.apply();
                ((ImageView) findViewById(R.id.wspsShutoffIcon)).setImageResource(R.drawable.resized_tick);
            }else{
                editor.putBoolean("autoShutoffEnabled",false);
                editor.apply();
                ((ImageView) findViewById(R.id.wspsShutoffIcon)).setImageResource(R.drawable.resized_cross);
            }
        }catch(Exception e){
            if (logging) Log.d("console", "error at setOverlapLift",e);
        }
    }
}
