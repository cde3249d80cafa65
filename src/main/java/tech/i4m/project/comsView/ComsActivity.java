/*
 * Base activity that gives every subclass the shared coms alerts. It reads a ComsViewModel. It
 * shows or hides the top-bar alert button from isComsOk. When the model posts a warning event, it
 * launches ComsWarningDialog or ComsOccupiedDialog, and it passes each dialog's "shutup" result
 * back to the model. onResume uses the model created in onCreate. Each resume calls
 * onWarningDismissed, which lets warnings show again after a five-second quiet period.
 */
package tech.i4m.project.comsView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import tech.i4m.project.R;
import tech.i4m.project.ScrollingActivity;
import tech.i4m.project.utils.Event;

/**
 * This is an abstract activity to ensure that all activities display the
 * coms-disconnected alerts etc.
 */
public abstract class ComsActivity extends ScrollingActivity {
    /**
     * Created as a field initializer so the launcher is registered before the activity starts.
     * Only a RESULT_OK result carrying "shutup" true calls shutUp, which silences warnings for
     * five minutes. A quick press returns false, and backing out gives a non-OK code, so neither
     * changes anything here.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            activityResult -> {
                //runs when a coms popup closes
                if (activityResult.getResultCode() != RESULT_OK) {
                    return;
                }
                Intent data = activityResult.getData();
                if (data == null) { //should not happen
                    return;
                }
                boolean shouldShutUp = data.getBooleanExtra("shutup", false);
                if (shouldShutUp) {
                    this.comsViewModel.shutUp();
                }
            }
    );
    /**
     * Assigned in onCreate; the result callback and onResume both depend on it being set there.
     */
    private ComsViewModel comsViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The factory builds the model through ComsViewModel.initializer, and ViewModelProvider
        // keeps one instance for this activity.
        ViewModelProvider.Factory factory =
                ViewModelProvider.Factory.from(ComsViewModel.initializer);
        comsViewModel = new ViewModelProvider(this, factory).get(ComsViewModel.class);

        //update the coms alert button
        Observer<Boolean> isComsOkObserver = isComsOk -> {
            runOnUiThread(() -> {
                @SuppressLint("CutPasteId")
                Button comsWarningButton = findViewById(R.id.comsAlertBtn);
                // Layouts without the top bar have no alert button, so a null lookup is skipped.
                if (comsWarningButton != null) { //pages without top bar
                    comsWarningButton.setVisibility(isComsOk ? View.GONE : View.VISIBLE);
                }
            });

        };
        comsViewModel.isComsOk().observe(this, isComsOkObserver);

        //show popup if client is disconnected
        Observer<Event<Boolean>> shouldShowComsDisconnectedWarningObserver = shouldShowComsDisconnectedWarningEvent -> {
            runOnUiThread(() -> {
                // An event that arrives while this activity is not resumed is left unconsumed, for
                // example while a dialog is in front.
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    return;
                }
                Boolean shouldShowComsDisconnectedWarning =
                        shouldShowComsDisconnectedWarningEvent.getContentIfNotHandled();
                // Only a content of TRUE launches the dialog; null or FALSE contents are ignored.
                if (shouldShowComsDisconnectedWarning != null && shouldShowComsDisconnectedWarning) {
                    Intent i = new Intent(getApplicationContext(), ComsWarningDialog.class);
                    activityResultLauncher.launch(i);
                }
            });
        };
        comsViewModel.shouldShowComsDisconnectedWarning().observe(this, shouldShowComsDisconnectedWarningObserver);

        //show popup if device is occupied
        Observer<Event<Boolean>> shouldShowComsOccupiedWarningObserver = shouldShowComsOccupiedWarningEvent -> {
            runOnUiThread(() -> {
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    return;
                }
                Boolean shouldShowComsOccupiedWarning =
                        shouldShowComsOccupiedWarningEvent.getContentIfNotHandled();
                if (shouldShowComsOccupiedWarning != null && shouldShowComsOccupiedWarning) {
                    Intent i = new Intent(getApplicationContext(), ComsOccupiedDialog.class);
                    activityResultLauncher.launch(i);
                }
            });
        };
        comsViewModel.shouldShowComsOccupiedWarning().observe(this, shouldShowComsOccupiedWarningObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The button is looked up again on each resume because the content view is set by the
        // subclass.
        @SuppressLint("CutPasteId")
        Button comsWarningButton = findViewById(R.id.comsAlertBtn);
        if (comsWarningButton != null) {
            // A press asks the model to re-post whichever warning still applies, disconnected or
            // occupied.
            comsWarningButton.setOnClickListener(v -> comsViewModel.onComsButtonPressed());
        }

        // Returning from a dialog resumes this activity, so each resume counts as a dismissal and
        // lets warnings show again after the quiet period.
        comsViewModel.onWarningDismissed();
    }
}
