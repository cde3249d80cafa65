/*
 * Offers three ways to start a job. The map, preset and record-only buttons each save their
 * WorkMode name through setWorkMode, start the next screen and finish this menu. Map and
 * record-only both open MapSelectActivity and differ only in the saved mode, while preset opens
 * JobSetPresetControlValuesDialog. The help button explains the three choices.
 */
package tech.i4m.project;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import tech.i4m.project.helpers.DialogHelper;
import tech.i4m.project.job.JobSetPresetControlValuesDialog;
import tech.i4m.project.job.map.MapSelectActivity;
import tech.i4m.project.utils.WorkMode;

public class MapsMenuScreen extends AppCompatActivity {

    private static boolean logging = false;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maps_menu_screen);

        // Hides the navigation bar in sticky immersive mode.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        View decorView = getWindow().getDecorView();

        decorView.setSystemUiVisibility(uiOptions);

        findViewById(R.id.mmsHomeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.mmsHelpBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpDialog();
            }
        });

        findViewById(R.id.mmsMapsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is saved before the next screen starts so that screen can read it;
                // finish then removes this menu, so back does not return to it.
                setWorkMode(WorkMode.VARIABLE_RATE.toString());
                Intent i = new Intent(getApplicationContext(), MapSelectActivity.class);
                startActivity(i);
                finish();
            }
        });

        findViewById(R.id.mmsPresetBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWorkMode(WorkMode.MANUAL_RATE.toString());
                Intent i = new Intent(getApplicationContext(), JobSetPresetControlValuesDialog.class);
                startActivity(i);
                finish();
            }
        });

        findViewById(R.id.mmsRecordingBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Record-only reuses map selection; the saved RECORD_ONLY mode is the only thing
                // that sets it apart from the map button.
                setWorkMode(WorkMode.RECORD_ONLY.toString());
                Intent i = new Intent(getApplicationContext(), MapSelectActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Saves the WorkMode name under jobWorkMode in the "prefs" file, where JobSettingsRepository
     * reads it. Failures are swallowed and logged only when logging is on.
     */
    void setWorkMode(String workMode) {
        try {
            SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();

            edit.putString("jobWorkMode", workMode);
            edit.apply();
        } catch (Exception e) {
            if (logging) {
                Log.d("console", "error at setWorkMode",e);
            }
        }
    }

    /**
     * Builds the help text and hands the builder to DialogHelper.showDialog with 1500 as its third
     * argument; any error while showing it is swallowed.
     */
    public void helpDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String message = "Map will control the machine with a prescription map\nPreset will control the machine with values you can enter\n\nIf you just want to record the depth, without controlling the machine\nTap Record Only";

            builder.setMessage(message);
            DialogHelper.showDialog(builder, null, 1500, null);
        } catch (Exception e) {
            if (logging) {
                Log.d("console", "error at helpDialog",e);
            }
        }
    }
}
