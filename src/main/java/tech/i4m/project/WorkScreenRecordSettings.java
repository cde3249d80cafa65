/*
 * A settings screen for the record work screen that stores nothing and only navigates. Back
 * reopens WorkScreenRecord, the record button opens MapSelectActivity, and the overlap button
 * opens MachineMenuScreen with the extra "settingsGpsFragment". Each button finishes this screen
 * after starting its target, so it never stays on the back stack.
 */
package tech.i4m.project;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import tech.i4m.project.job.map.MapSelectActivity;

public class WorkScreenRecordSettings extends AppCompatActivity {
    Handler handler = new Handler();
    private static boolean logging = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_screen_record_settings);

        // hide android navigation buttons
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);

        // back button
        findViewById(R.id.wsrsBackBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Back starts WorkScreenRecord directly, whereas the map and preset settings
                // screens go back through WaitingForGpsDialog.
                Intent startIntent = new Intent(getApplicationContext(), WorkScreenRecord.class);
                startActivity(startIntent);
                finish();
            }
        });

        // view record button
        findViewById(R.id.wsrsRecordingBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent startIntent = new Intent(getApplicationContext(), MapSelectActivity.class);
                startActivity(startIntent);
                finish();
            }
        });

        // adjust track overlap button
        findViewById(R.id.wsrsAdjustOverlapBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The grey press colour is never reset, since the screen finishes straight away.
                findViewById(R.id.wsrsAdjustOverlapBtn).setBackgroundColor(0xFFDDDDDD);
                Intent startIntent = new Intent(getApplicationContext(), MachineMenuScreen.class);
                startIntent.putExtra("fragmentId", "settingsGpsFragment");
                startActivity(startIntent);
                finish();
            }
        });

    }
}
