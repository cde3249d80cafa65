package tech.i4m.project.work.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import tech.i4m.project.R;
import tech.i4m.project.ecu.EcuWorkData;
import tech.i4m.project.utils.JobSettingsRepository;
import tech.i4m.project.utils.WorkMode;

/**
 * Dialog showing waiting for GPS.
 * <p>
 * Once a valid GPS position arrives, the work activity for the job's work mode is started with
 * that position. The user can also go back or start a demo instead.
 */
public class WaitingForGpsDialog extends WorkDataActivity
{
    /**
     * Set once by whichever comes first: back, demo, or the first valid fix. Later events are then
     * ignored. compareAndSet lets only one of them through, even when a fix arrives on another
     * thread at the moment of a tap.
     */
    private final AtomicBoolean done = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme must be set before super.onCreate so the dialog style applies when views are
        // inflated.
        setTheme(R.style.DialogActivityTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_waiting_for_gps);

        Button backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(v ->
        {
            if (done.compareAndSet(false, true))
            {
                finish();
                // Passing 0, 0 closes without a transition animation.
                overridePendingTransition(0, 0);
            }
        });

        Button startDemoButton = findViewById(R.id.demoButton);
        startDemoButton.setOnClickListener(v ->
        {
            if (done.compareAndSet(false, true))
            {
                // Don't display the demo button once it's been clicked
                runOnUiThread(() -> startDemoButton.setVisibility(View.INVISIBLE));

                showLoading();

                JobSettingsRepository jobSettingsRepository = new JobSettingsRepository(this);
                final WorkMode workMode = jobSettingsRepository.getJobWorkMode();

                Intent intent;
                // Only VARIABLE_RATE opens the variable rate demo; RECORD_ONLY and every other
                // mode open the manual demo.
                if (workMode == WorkMode.VARIABLE_RATE)
                    intent = new Intent(getApplicationContext(), DemoVariableRateActivity.class);
                else
                    intent = new Intent(getApplicationContext(), DemoManualRateActivity.class);

                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Listen for gps data coming in from the ECU
     * @param ecuWorkData The EcuWorkData containing the GPS data
     */
    @Override
    public void onEcuWorkDataUpdated(final EcuWorkData ecuWorkData)
    {
        // Null updates are ignored, and the dialog keeps waiting.
        if (ecuWorkData == null)
            return;

        // Did we receive a reading from the GPS board?
        double latitude = ecuWorkData.gpsLatitude;
        double longitude = ecuWorkData.gpsLongitude;
        boolean isGpsConnected = ecuWorkData.isGpsConnected;
        boolean isGpsValid = ecuWorkData.isGpsValid;

        // A position of exactly (0, 0) is treated as no fix. For example, lat 0.0 with lon 12.5
        // passes.
        if (isGpsConnected && isGpsValid && (latitude != 0.0 || longitude != 0.0))
        {
            if (done.compareAndSet(false, true))
            {

                showLoading();
                JobSettingsRepository jobSettingsRepository = new JobSettingsRepository(this);
                final WorkMode workMode = jobSettingsRepository.getJobWorkMode();

                // Get the preferred work mode, and instantiate that activity.
                // Send the activity our last lat and lon.
                Intent intent;
                if (workMode == WorkMode.VARIABLE_RATE)
                    intent = new Intent(getApplicationContext(), WorkVariableRateActivity.class);
                else if (workMode == WorkMode.RECORD_ONLY)
                    intent = new Intent(getApplicationContext(), WorkRecordOnlyActivity.class);
                else
                    intent = new Intent(getApplicationContext(), WorkManualRateActivity.class);

                // Passed as doubles under the keys "lat" and "lon" for the work activity to start
                // from.
                intent.putExtra("lat", latitude);
                intent.putExtra("lon", longitude);
                startActivity(intent);
                // Finishing here removes the dialog from the back stack.
                finish();
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * May be called off the UI thread, so the text view is updated through runOnUiThread.
     */
    private void showLoading()
    {
        // Update the status message to inform the user that we're loading
        runOnUiThread(() ->
        {
            TextView statusTextView = findViewById(R.id.statusTextView);
            statusTextView.setText("Loading");
        });
    }
}
