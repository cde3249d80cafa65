/*
 * A Material button that shows a point-of-view toggle as a single top icon, picked from five
 * drawables by the WorkPovToggleState it is given.
 */
package tech.i4m.project.work.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

import tech.i4m.project.R;
import tech.i4m.project.work.WorkPovToggleState;

public class WorkPovButton extends MaterialButton {
    public WorkPovButton(Context context) {
        super(context);
    }

    public WorkPovButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkPovButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each case sets only the top drawable and clears the other three sides. The five cases cover
     * overhead or perspective selected, each with the map enabled or disabled, plus map selected.
     * Any value without a case leaves the icon unchanged, and a null argument makes the switch
     * throw NullPointerException.
     */
    public void setState(WorkPovToggleState povButtonState) {
        switch (povButtonState) {
            case OVERHEAD_SELECTED_MAP_ENABLED:
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.resized_work_pov_2d_selected_map_enabled, 0, 0);
                break;
            case PERSPECTIVE_SELECTED_MAP_ENABLED:
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.resized_work_pov_3d_selected_map_enabled, 0, 0);
                break;
            case MAP_SELECTED:
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.resized_work_pov_map_selected, 0, 0);
                break;
            case OVERHEAD_SELECTED_MAP_DISABLED:
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.resized_work_pov_2d_selected_map_disabled, 0, 0);
                break;
            case PERSPECTIVE_SELECTED_MAP_DISABLED:
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.resized_work_pov_3d_selected_map_disabled, 0, 0);
                break;
        }
    }
}
