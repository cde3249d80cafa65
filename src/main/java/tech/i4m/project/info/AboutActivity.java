package tech.i4m.project.info;

import android.os.Bundle;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;

/**
 * Displays the About page
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // close button to return back a screen
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
    }
}
