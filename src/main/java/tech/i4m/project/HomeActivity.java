/*
 * Home screen on top of ComsActivity. Each of its four buttons starts one other screen through
 * open, and this activity is not finished, so it stays underneath.
 */
package tech.i4m.project;

import android.content.Intent;
import android.os.Bundle;

import tech.i4m.project.comsView.ComsActivity;
import tech.i4m.project.info.InfoMenuActivity;
import tech.i4m.project.job.JobMenuActivity;
import tech.i4m.project.machineMenu.MachineMenuActivity;
import tech.i4m.project.work.activities.WaitingForGpsDialog;

/**
 * The launcher: start work, job, machine and info, with the coms alert button.
 */
public class HomeActivity extends ComsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        findViewById(R.id.startWorkBtn).setOnClickListener(v -> open(WaitingForGpsDialog.class));
        findViewById(R.id.jobBtn).setOnClickListener(v -> open(JobMenuActivity.class));
        findViewById(R.id.machineBtn).setOnClickListener(v -> open(MachineMenuActivity.class));
        findViewById(R.id.infoBtn).setOnClickListener(v -> open(InfoMenuActivity.class));
    }

    /**
     * Starts the given class with an explicit intent. HomeActivityTest checks each button's target
     * by this class name.
     */
    private void open(Class<?> screen) {
        startActivity(new Intent(getApplicationContext(), screen));
    }
}
