/*
 * A Material button that shows an on/off master state through a top icon, a tick or a cross, and a
 * background tint of semitransparent green or white.
 */
package tech.i4m.project.work.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;

import tech.i4m.project.R;

public class WorkMasterButton extends MaterialButton {
    public WorkMasterButton(Context context) {
        super(context);
    }

    public WorkMasterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkMasterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call replaces all four compound drawables, keeping only the top one, and overwrites the
     * background tint list with a color state list resolved from the view's own context. Because
     * both properties are set in both branches, nothing from the previous state is left behind.
     */
    public void setIsMasterOn(boolean isMasterOn){
        if(isMasterOn){
            setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.resized_tick_black, 0, 0);
            setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.semitransparentGreen));
        }else{
            setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.resized_cross, 0, 0);
            setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.semitransparentWhite));
        }
    }
}
