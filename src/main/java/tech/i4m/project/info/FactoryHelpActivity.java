package tech.i4m.project.info;

import android.os.Bundle;

import tech.i4m.project.R;
import tech.i4m.project.ScrollingActivity;

/**
 * Displays Factory Help page
 */
public class FactoryHelpActivity extends ScrollingActivity {

    /**Initialise FactoryHelpActivity*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain backBtn, or the next line throws a NullPointerException.
        setContentView(R.layout.activity_factory_help);

        // close button to return back a screen
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());  // close
    }
}
