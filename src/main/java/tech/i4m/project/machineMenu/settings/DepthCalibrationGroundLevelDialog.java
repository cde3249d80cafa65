/*
 * Middle step of the depth calibration chain. Save sends the depth-zero calibration command to the
 * ECU, while skip sends nothing. Both then open the max-depth dialog and close this one.
 */
package tech.i4m.project.machineMenu.settings;

import android.content.Intent;
import android.os.Bundle;

import tech.i4m.project.R;
import tech.i4m.project.comsView.ComsActivity;
import tech.i4m.project.ecu.EcuComsController;
import tech.i4m.project.ecu.EcuComsControllerFactory;

public class DepthCalibrationGroundLevelDialog extends ComsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DialogActivityTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_depth_calibration_ground_level);

        findViewById(R.id.skipBtn).setOnClickListener(v -> {
            final Intent intent = new Intent(getApplicationContext(), DepthCalibrationMaxDepthDialog.class);
            startActivity(intent);
            // Finishing after starting the next dialog removes this step from the back stack, so
            // pressing back does not return to it.
            finish();
        });

        findViewById(R.id.saveBtn).setOnClickListener(v -> {
            final EcuComsController ecuComsController = EcuComsControllerFactory.create(this);
            // The command is sent before moving on, and no confirmation message is shown for it.
            ecuComsController.setDepthCalZero();

            final Intent intent = new Intent(getApplicationContext(), DepthCalibrationMaxDepthDialog.class);
            startActivity(intent);
            finish();
        });
    }
}
