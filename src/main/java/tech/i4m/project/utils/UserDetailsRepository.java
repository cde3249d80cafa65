/*
 * Stores a username and password as strings in the shared "prefs" file used by the other
 * repositories, one key each. Reads open the file and return the stored string or a fixed default
 * when the key is missing; puts and removes edit one key and call apply(), which updates memory at
 * once and writes to disk in the background.
 */
package tech.i4m.project.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDetailsRepository {

    private static final String PREFS_NAME = "prefs";
    /**
     * Keys must not clash with those of the other repositories, since all of them write into the
     * same "prefs" file.
     */
    private static final String USERNAME_KEY = "username";
    private static final String PASSWORD_KEY = "password";

    private final Context context;

    public UserDetailsRepository(Context context) {
        this.context = context;
    }

    public String getUsername() {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return preferences.getString(USERNAME_KEY, "");
    }

    public void putUsername(String username) {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USERNAME_KEY, username);
        editor.apply();
    }

    /**
     * Deleting the key, unlike putting a value, makes getUsername fall back to its default again.
     */
    public void removeUsername() {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(USERNAME_KEY);
        editor.apply();
    }

    public String getPassword() {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return preferences.getString(PASSWORD_KEY, "");
    }

    public void putPassword(String password) {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PASSWORD_KEY, password);
        editor.apply();
    }

    public void removePassword() {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PASSWORD_KEY);
        editor.apply();
    }
}
