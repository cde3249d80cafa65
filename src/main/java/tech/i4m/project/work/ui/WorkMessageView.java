/*
 * A horizontal row, inflated from the work_message_view layout, that shows one message as an icon
 * and coloured text, styled as a warning or as info, or hidden. setText changes only the text.
 * setMaxMessageLevel maps a WorkMessageLevel to a State, and setState applies the icon, text
 * colour, border background and visibility. The view starts GONE, so a level or state must be set
 * before it appears.
 */
package tech.i4m.project.work.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import tech.i4m.project.R;
import tech.i4m.project.work.message.WorkMessageLevel;

public class WorkMessageView extends LinearLayout {

    /**
     * Chains to the two-argument constructor with null attributes, so both ways of creating the
     * view inflate the children and start hidden.
     */
    public WorkMessageView(Context context) {
        this(context, null);
    }

    public WorkMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated children to this layout, which the findViewById lookups in the
        // other methods rely on.
        inflater.inflate(R.layout.work_message_view, this, true);

        setState(State.GONE);
    }

    /**
     * Visibility is not touched, so text set while the state is GONE stays unseen until a visible
     * state is set.
     */
    public void setText(String text){
        TextView textView = findViewById(R.id.workMessageTextView);
        textView.setText(text);
    }

    /**
     * A null level, or any level other than INFO or WARNING, hides the view.
     */
    public void setMaxMessageLevel(WorkMessageLevel workMessageLevel){
        if(workMessageLevel == null){
            setState(State.GONE);
            return;
        }
        switch (workMessageLevel){
            case INFO:
                setState(State.INFO);
                break;
            case WARNING:
                setState(State.WARNING);
                break;
            default:
                setState(State.GONE);
                break;
        }
    }

    public void setState(State state) {
        switch (state) {
            case WARNING:
                ImageView imageView = findViewById(R.id.workMessageIcon);
                imageView.setImageResource(R.drawable.resized_alert);

                final int red = ContextCompat.getColor(getContext(), R.color.red);
                TextView textView = findViewById(R.id.workMessageTextView);
                textView.setTextColor(red);
                setBackgroundResource(R.drawable.alert_border);
                setVisibility(VISIBLE);
                break;
            case INFO:
                ImageView infoImageView = findViewById(R.id.workMessageIcon);
                infoImageView.setImageResource(R.drawable.resized_info_circle);

                final int blue = ContextCompat.getColor(getContext(), R.color.i4mBlue);
                TextView infoTextView = findViewById(R.id.workMessageTextView);
                infoTextView.setTextColor(blue);

                setBackgroundResource(R.drawable.info_border);
                setVisibility(VISIBLE);
                break;
            // Only hides the view and keeps the last icon, colour and border, which the next
            // visible state overwrites.
            case GONE:
                setVisibility(GONE);
                break;
        }
    }

    public enum State{
        WARNING, INFO, GONE;
    }

}
