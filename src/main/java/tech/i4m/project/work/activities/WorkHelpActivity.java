/*
 * Shows the work-screen help layout; the back button finishes the activity to return to the
 * previous screen.
 */
package tech.i4m.project.work.activities;

import android.os.Bundle;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;

public class WorkHelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_work_help);
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
    }
}
