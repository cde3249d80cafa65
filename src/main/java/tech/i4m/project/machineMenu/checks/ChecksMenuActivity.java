/*
 * Entry menu for the checks screens: back closes it, and each of the four buttons starts the
 * matching checks activity for the machine, tractor, GPS or system.
 */
package tech.i4m.project.machineMenu.checks;

import android.content.Intent;
import android.os.Bundle;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;

public class ChecksMenuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_checks_menu);

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        findViewById(R.id.machineBtn).setOnClickListener(v -> {
            // Every button builds an explicit Intent from the application context. Each tap opens
            // a new screen on top of this menu, and closing that screen returns here.
            Intent intent = new Intent(getApplicationContext(), ChecksMachineActivity.class);
            startActivity(intent);
        });

        findViewById(R.id.tractorBtn).setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), ChecksTractorActivity.class);
            startActivity(intent);
        });

        findViewById(R.id.gpsBtn).setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), ChecksGpsActivity.class);
            startActivity(intent);
        });

        findViewById(R.id.systemBtn).setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), ChecksSystemActivity.class);
            startActivity(intent);
        });

    }

}
