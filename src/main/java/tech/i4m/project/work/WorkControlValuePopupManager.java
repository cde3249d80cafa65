/*
 * Shows a depth value in a text view for two seconds, then hides it. Each new value cancels the
 * pending hide, so rapid changes keep the popup visible until two seconds after the last one.
 */
package tech.i4m.project.work;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

public class WorkControlValuePopupManager {

    private final TextView controlValueTextView;
    /**
     * Handler() with no argument binds to the Looper of the creating thread, so the manager must
     * be built on a thread that has one, such as the UI thread.
     */
    private final Handler handler = new Handler();
    private final Runnable hideTextViewRunnable = this::hideControlValue;

    public WorkControlValuePopupManager(TextView controlValueTextView) {
        this.controlValueTextView = controlValueTextView;
    }

    public void showControlValue(double controlValue) {

        handler.removeCallbacks(hideTextViewRunnable);

        DecimalFormat noDecimalFormat = new DecimalFormat("#");
        String controlValueWithNoDecimals = noDecimalFormat.format(controlValue);
        String controlValueDisplayString = controlValueWithNoDecimals + " mm";

        Runnable showTextViewRunnable = () -> {
            controlValueTextView.setText(controlValueDisplayString);
            controlValueTextView.setVisibility(View.VISIBLE);
        };
        handler.post(showTextViewRunnable);

        handler.postDelayed(hideTextViewRunnable, 2000);
    }

    public void hideControlValue() {
        controlValueTextView.setVisibility(View.GONE);
    }

    public void removeCallbacks() {
        handler.removeCallbacks(hideTextViewRunnable);
    }

}
