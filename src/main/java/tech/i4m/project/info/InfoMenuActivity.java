/*
 * Info menu screen that routes its buttons to the login dialog, the about page and factory help,
 * each opened as a new activity on top of this one. The back button finishes this activity and
 * returns to whatever screen launched it.
 */
package tech.i4m.project.info;

import android.content.Intent;
import android.os.Bundle;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;

/**
 * Info Menu Activity
 */
public class InfoMenuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_info);

        // User button
        findViewById(R.id.userBtn).setOnClickListener(v -> {
            // UserLoginDialog is an activity styled as a dialog, so it is started with an ordinary
            // intent.
            Intent intent = new Intent(getApplicationContext(), UserLoginDialog.class);
            startActivity(intent);
        });

        // About button
        findViewById(R.id.aboutBtn).setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
            startActivity(intent);
        });

        // Factory Help button
        findViewById(R.id.factoryHelpBtn).setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), FactoryHelpActivity.class);
            startActivity(intent);
        });

        // Return to the previous page with back-button
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
    }
}
