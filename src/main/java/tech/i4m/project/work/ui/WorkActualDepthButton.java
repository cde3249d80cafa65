/*
 * A Material button that only adds a way to swap its end-side icon between two depth drawables,
 * chosen by a single bar-up flag.
 */
package tech.i4m.project.work.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

import tech.i4m.project.R;

public class WorkActualDepthButton extends MaterialButton {

    public WorkActualDepthButton(Context context) {
        super(context);
    }

    public WorkActualDepthButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkActualDepthButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call replaces all four compound drawables, and 0 means no drawable on that side, so any
     * start, top or bottom icon set elsewhere is cleared.
     */
    public void setBarUp(boolean isBarUp) {
        if (isBarUp) {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.resized_depth_up, 0);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.resized_depth_down, 0);
        }
    }

}
