/*
 * A Material button that reflects a GpsState: it hides itself once the state is OK and otherwise
 * shows a GPS icon with an hourglass or a red alert at the end.
 */
package tech.i4m.project.work.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

import tech.i4m.project.R;
import tech.i4m.project.work.GpsState;

public class WorkGpsButton extends MaterialButton {

    public WorkGpsButton(Context context) {
        super(context);
    }

    public WorkGpsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkGpsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * OK only hides the button and leaves its drawables as they were, so the LOADING and
     * NOT_CONNECTED cases set the icons again before making it visible. Other values fall to
     * default and change nothing, and a null argument makes the switch throw NullPointerException.
     */
    public void setGpsState(GpsState gpsState) {
        switch (gpsState) {
            case LOADING:
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.resized_gps, 0, R.drawable.resized_hourglass, 0);
                setVisibility(VISIBLE);
                break;
            case OK:
                setVisibility(GONE);
                break;
            case NOT_CONNECTED:
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.resized_gps, 0, R.drawable.resized_alert_small_red2, 0);
                setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

}
