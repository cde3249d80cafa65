package tech.i4m.project.comsView;

import android.content.Context;
import android.content.SharedPreferences;

import java.time.Instant;

/**
 * This repository stores persistent data pertaining to the communications
 * state of the application. This data can be accessed even when the
 * application has been restarted etc.
 * This is used, for example, to store the time until which any popups are
 * ignored.
 */
public class ComsRepository {

    /**
     * Reads and writes must use the same file name and key, or the stored time is not found.
     */
    private static final String PREFS_NAME = "prefs";
    private static final String DISABLE_COMS_WARNING_KEY = "comsWarning";
    private final Context context;

    /**
     * Create a new repository instance.
     *
     * @param context the android context.
     */
    public ComsRepository(Context context) {
        this.context = context;
    }

    /**
     * Gets the time until which all coms popups should be ignored.
     * This time is remembered over an application restart.
     *
     * @return the end point of the time until which popups should be ignored.
     */
    public Instant getTimeToIgnoreComsWarningUntil() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With nothing stored, the default 0 gives the epoch, which is always in the past, so
        // warnings are not suppressed.
        long timeMillisUtc = prefs.getLong(DISABLE_COMS_WARNING_KEY, 0);
        return Instant.ofEpochMilli(timeMillisUtc);
    }

    /**
     * Store the time until which popups should be ignored.
     * This time is remembered over an application restart.
     *
     * @param timeToIgnoreComsWarningUntil the end point of the time until
     *                                     which popups should be ignored.
     */
    public void putTimeToIgnoreComsWarningUntil(Instant timeToIgnoreComsWarningUntil) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        long timeMillisUtc = timeToIgnoreComsWarningUntil.toEpochMilli();
        editor.putLong(DISABLE_COMS_WARNING_KEY, timeMillisUtc);
        // apply writes to disk in the background, but a following read in this process already
        // sees the new value.
        editor.apply();
    }
}
