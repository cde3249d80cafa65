/*
 * Menu screen whose back button closes it and whose two other buttons open the machine checks menu
 * and the machine settings menu as new activities on top of it.
 */
package tech.i4m.project.machineMenu;

import android.content.Intent;
import android.os.Bundle;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;
import tech.i4m.project.machineMenu.checks.ChecksMenuActivity;
import tech.i4m.project.machineMenu.settings.SettingsMenuActivity;

public class MachineMenuActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine_menu);

        // finish returns the user to whichever screen started this one.
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        findViewById(R.id.checksBtn).setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), ChecksMenuActivity.class);
            startActivity(intent);
        });

        findViewById(R.id.settingsBtn).setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), SettingsMenuActivity.class);
            startActivity(intent);
        });
    }
}
