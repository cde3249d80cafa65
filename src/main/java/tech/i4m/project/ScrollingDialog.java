package tech.i4m.project;

import android.view.View;

/**
 * A help dialog: a ScrollingActivity whose back button (backBtn) closes it. Subclasses set the
 * dialog theme before super.onCreate.
 */
public abstract class ScrollingDialog extends ScrollingActivity {

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View backButton = findViewById(R.id.backBtn);
        if (backButton != null) {
            backButton.setOnClickListener(v -> finish());
        }
    }
}
