/*
 * A Material button that shows an engine status: a gauge icon at the start, plus either the text
 * OK or a red alert icon at the end, chosen by one boolean.
 */
package tech.i4m.project.work.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

import tech.i4m.project.R;

public class WorkEngineLoadButton extends MaterialButton {
    public WorkEngineLoadButton(Context context) {
        super(context);
    }

    public WorkEngineLoadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkEngineLoadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both branches set the text and all four drawables, so alternating calls never leave the
     * other state's text or alert icon behind.
     */
    public void setIsEngineOk(boolean isOk) {
        if (isOk) {
            setText("OK");
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.resized_gauge_kw, 0, 0, 0);
        } else {
            setText("");
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.resized_gauge_kw, 0, R.drawable.resized_alert_small_red2, 0);
        }
    }

}
