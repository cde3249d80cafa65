/*
 * Persists one boolean in the shared "prefs" file telling whether the quick start should be shown,
 * with apply() saving each write in the background.
 */
package tech.i4m.project.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class QuickStartRepository {

    private static final String PREFS_NAME = "prefs";
    private static final String QUICK_START_KEY = "quickStart";

    private final Context context;

    public QuickStartRepository(Context context) {
        this.context = context;
    }

    /**
     * Defaults to true, so it reads true until putShouldShowQuickStart(false) is stored.
     */
    public boolean getShouldShowQuickStart() {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return preferences.getBoolean(QUICK_START_KEY, true);
    }

    public void putShouldShowQuickStart(boolean shouldShowQuickStart) {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(QUICK_START_KEY, shouldShowQuickStart);
        editor.apply();
    }
}
