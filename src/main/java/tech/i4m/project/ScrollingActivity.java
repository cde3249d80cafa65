package tech.i4m.project;

import android.view.View;
import android.widget.ScrollView;

/**
 * A screen whose layout may hold a ScrollView (id scrollView) with up and down arrow buttons
 * (scrollViewArrowUp, scrollViewArrowDown); each tap scrolls the view by 200 pixels.
 */
public abstract class ScrollingActivity extends BaseActivity {

    /** Runs after each setContentView, so the arrows of the new layout are wired. */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ScrollView scrollView = findViewById(R.id.scrollView);
        View arrowUp = findViewById(R.id.scrollViewArrowUp);
        View arrowDown = findViewById(R.id.scrollViewArrowDown);
        if (scrollView == null) { return; }
        if (arrowUp != null) {
            arrowUp.setOnClickListener(v -> scrollView.smoothScrollBy(0, -200));
        }
        if (arrowDown != null) {
            arrowDown.setOnClickListener(v -> scrollView.smoothScrollBy(0, 200));
        }
    }
}
