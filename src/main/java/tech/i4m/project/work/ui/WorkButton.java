/*
 * A Material button subclass with no behaviour of its own: its three constructors just forward to
 * MaterialButton's, so layouts and code can create it like a plain MaterialButton.
 */
package tech.i4m.project.work.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

public class WorkButton extends MaterialButton {
    public WorkButton(Context context) {
        super(context);
    }

    public WorkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
