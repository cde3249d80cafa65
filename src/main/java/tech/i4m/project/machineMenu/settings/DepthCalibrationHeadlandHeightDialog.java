/*
 * First step of the depth calibration chain. Save sends the headland-height calibration command to
 * the ECU, while skip sends nothing. Either way the ground-level dialog opens and this one closes.
 * Unlike the following steps, it extends AppCompatActivity directly.
 */
package tech.i4m.project.machineMenu.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import tech.i4m.project.R;
import tech.i4m.project.ecu.EcuComsController;
import tech.i4m.project.ecu.EcuComsControllerFactory;

public class DepthCalibrationHeadlandHeightDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DialogActivityTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_depth_calibration_headland_height);

        findViewById(R.id.skipBtn).setOnClickListener(v -> {
            final Intent intent = new Intent(getApplicationContext(), DepthCalibrationGroundLevelDialog.class);
            startActivity(intent);
            // Finishing right after starting the next step keeps the chain moving forward without
            // leaving this step behind it.
            finish();
        });

        findViewById(R.id.saveBtn).setOnClickListener(v -> {
            final EcuComsController ecuComsController = EcuComsControllerFactory.create(this);
            ecuComsController.setHeadlandHeightCal();

            // Save leads to the same next step as skip, so the order of steps does not depend on
            // which button is used.
            final Intent intent = new Intent(getApplicationContext(), DepthCalibrationGroundLevelDialog.class);
            startActivity(intent);
            finish();
        });
    }
}
