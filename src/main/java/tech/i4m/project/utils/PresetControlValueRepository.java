/*
 * Persists three preset control values and a job index as ints in the shared "prefs"
 * SharedPreferences file, reading each through a default when its key is absent. Each put or
 * remove opens the file, edits one key and calls apply(), which updates the in-memory copy at once
 * and writes to disk in the background, so a get right after a put already sees the new value.
 * PresetControlValueUseCase treats a negative value as an unset preset, which is why presets 2 and
 * 3 default to -1 while preset 1 defaults to 50, and removing a key brings that default back.
 */
package tech.i4m.project.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PresetControlValueRepository {

    /**
     * Same file name as the other repositories in this package, so all their keys share one
     * preferences file and must stay distinct.
     */
    private static final String PREFS_NAME = "prefs";

    private static final String PRESET_CONTROL_VALUE_1_KEY = "presetCtrlVal1";
    private static final String PRESET_CONTROL_VALUE_2_KEY = "presetCtrlVal2";
    private static final String PRESET_CONTROL_VALUE_3_KEY = "presetCtrlVal3";

    private static final String JOB_PRESET_CONTROL_VALUE_INDEX_KEY = "presetCtrlValIndex";

    private final Context context;

    public PresetControlValueRepository(Context context) {
        this.context = context;
    }

    /**
     * @return the preset depth in mm to be used for the job (if >= 0); 50mm by default
     */
    public int getPresetControlValue1() {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // With no stored key this yields 50, so preset 1 counts as set even on first run or after
        // removePresetControlValue1.
        return preferences.getInt(PRESET_CONTROL_VALUE_1_KEY, 50);
    }

    /**
     * Store the preset depth in mm for the job.
     * @param controlValue
     */
    public void putPresetControlValue1(int controlValue) {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PRESET_CONTROL_VALUE_1_KEY, controlValue);
        editor.apply();
    }

    /**
     * Afterwards getPresetControlValue1 returns 50 rather than an unset marker.
     */
    public void removePresetControlValue1() {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PRESET_CONTROL_VALUE_1_KEY);
        editor.apply();
    }

    /**
     * @return the preset depth in mm to be used for the job (if >= 0); -1 by default
     */
    public int getPresetControlValue2() {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // -1 here means no stored preset; callers treat any negative value as unset.
        return preferences.getInt(PRESET_CONTROL_VALUE_2_KEY, -1);
    }

    /**
     * Store the preset depth in mm for the job.
     * @param controlValue
     */
    public void putPresetControlValue2(int controlValue) {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PRESET_CONTROL_VALUE_2_KEY, controlValue);
        editor.apply();
    }

    public void removePresetControlValue2() {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PRESET_CONTROL_VALUE_2_KEY);
        editor.apply();
    }

    /**
     * @return the preset depth in mm to be used for the job (if >= 0); -1 by default
     */
    public int getPresetControlValue3() {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return preferences.getInt(PRESET_CONTROL_VALUE_3_KEY, -1);
    }

    /**
     * Store the preset depth in mm for the job.
     * @param controlValue
     */
    public void putPresetControlValue3(int controlValue) {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PRESET_CONTROL_VALUE_3_KEY, controlValue);
        editor.apply();
    }

    public void removePresetControlValue3() {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PRESET_CONTROL_VALUE_3_KEY);
        editor.apply();
    }

    /**
     * Position in the list of valid presets built by PresetControlValueUseCase, not a preset
     * number: with only presets 1 and 3 set, index 1 selects preset 3. Defaults to 0, the first
     * valid preset.
     */
    public int getJobPresetControlValueIndex() {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return preferences.getInt(JOB_PRESET_CONTROL_VALUE_INDEX_KEY, 0);
    }

    public void putJobPresetControlValueIndex(int index) {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(JOB_PRESET_CONTROL_VALUE_INDEX_KEY, index);
        editor.apply();
    }

    /**
     * Dropping the key makes the next read return 0, restarting the cycle at the first valid
     * preset.
     */
    public void removeJobPresetControlValueIndex() {
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(JOB_PRESET_CONTROL_VALUE_INDEX_KEY);
        editor.apply();
    }
}
