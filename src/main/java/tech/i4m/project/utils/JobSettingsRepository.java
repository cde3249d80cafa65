package tech.i4m.project.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class JobSettingsRepository {

    private static final String PREFS_NAME = "prefs";

    private static final String AUTO_SHUTOFF_ENABLED_KEY = "autoShutoffEnabled";
    private static final String JOB_WORK_MODE_KEY = "jobWorkMode";
    private static final String IS_POV_2D_KEY = "pov2D";
    private static final String IS_POV_NORTH_UP_KEY = "povNorthUp";

    private final Context context;

    public JobSettingsRepository(Context context) {
        this.context = context;
    }

    /**
     * @return true if the setting for auto shutoff is enabled
     */
    public boolean getAutoShutoffEnabled() {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return preferences.getBoolean(AUTO_SHUTOFF_ENABLED_KEY, true);
    }

    /**
     * Store the setting for auto shutoff
     * @param enabled
     */
    public void putAutoShutoffEnabled(boolean enabled) {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(AUTO_SHUTOFF_ENABLED_KEY, enabled);
        editor.apply();
    }

    /**
     * @return the work mode for the current job
     */
    @NonNull
    public WorkMode getJobWorkMode() {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        String mode = preferences.getString(JOB_WORK_MODE_KEY, WorkMode.MANUAL_RATE.toString());

        return WorkMode.from(mode);
    }

    /**
     * Store the work mode for the current job
     * @param workMode
     */
    public void putJobWorkMode(@NonNull WorkMode workMode) {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(JOB_WORK_MODE_KEY, workMode.toString());
        editor.apply();
    }

    /**
     * @return true if the setting for the working point of view is 2D
     */
    public boolean getIsWorkingPov2D() {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return preferences.getBoolean(IS_POV_2D_KEY, true);
    }

    /**
     * Store the setting for whether the working point of view is 2D
     * @param isPov2D
     */
    public void putIsWorkingPov2D(boolean isPov2D) {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_POV_2D_KEY, isPov2D);
        editor.apply();
    }

    /**
     * @return true if the setting for the working point of view is north up
     */
    public boolean getIsWorkingPovNorthUp() {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return preferences.getBoolean(IS_POV_NORTH_UP_KEY, true);
    }

    /**
     * Store the setting for whether the working point of view is north up
     * @param isPovNorthUp
     */
    public void putIsWorkingPovNorthUp(boolean isPovNorthUp) {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_POV_NORTH_UP_KEY, isPovNorthUp);
        editor.apply();
    }
}
