/*
 * Turns the three stored presets into an ordered list of usable depths in millimetres and steps a
 * persisted index through that list for the current job. getPresetControlValues skips negative
 * (unset) presets and falls back to 50 when none remain; getJobControlValue and
 * nextJobControlValue read the index from PresetControlValueRepository and apply it to that list.
 * putControlValues clamps and stores new presets, then clears the index.
 */
package tech.i4m.project.utils;

import androidx.annotation.Nullable;
import androidx.core.math.MathUtils;

import java.util.ArrayList;
import java.util.List;

public class PresetControlValueUseCase {

    private static final int DEFAULT_DEPTH_MM = 50;

    public static final int MIN_DEPTH_MM = 0;
    public static final int MAX_DEPTH_MM = 5000;

    private final PresetControlValueRepository presetControlValueRepository;

    public PresetControlValueUseCase(PresetControlValueRepository presetControlValueRepository) {
        this.presetControlValueRepository = presetControlValueRepository;
    }

    /**
     * @return the current value which updates every time nextJobControlValue() is called. This value is non-volatile
     */
    public int getJobControlValue() {
        List<Integer> controlValues = this.getPresetControlValues();
        int controlValueIndex = this.presetControlValueRepository.getJobPresetControlValueIndex();
        // In this class the index is written only as a remainder of the list size and is cleared
        // by putControlValues whenever presets change, so it reads 0 after a change.
        return controlValues.get(controlValueIndex);
    }

    /**
     * @return the next value to be used for the job
     */
    public int nextJobControlValue() {
        List<Integer> controlValues = this.getPresetControlValues();

        int controlValueIndex = this.presetControlValueRepository.getJobPresetControlValueIndex();

        // Wraps to the start: with presets [50, 100, 200] and stored index 2, (2 + 1) % 3 = 0
        // gives 50; with a single preset the index stays 0.
        controlValueIndex = (controlValueIndex + 1) % controlValues.size();
        this.presetControlValueRepository.putJobPresetControlValueIndex(controlValueIndex);

        return controlValues.get(controlValueIndex);
    }

    /**
     * @return a non-empty list of the currently set values
     */
    public List<Integer> getPresetControlValues() {
        int nPresets = 3;
        List<Integer> controlValues = new ArrayList<>(nPresets);

        int presetControlValue1 = this.presetControlValueRepository.getPresetControlValue1();
        int presetControlValue2 = this.presetControlValueRepository.getPresetControlValue2();
        int presetControlValue3 = this.presetControlValueRepository.getPresetControlValue3();

        // Order is preset 1, 2, 3 with unset ones skipped: stored 50, -1, 120 yields [50, 120].
        if (isControlValueValid(presetControlValue1)) {
            controlValues.add(presetControlValue1);
        }

        if (isControlValueValid(presetControlValue2)) {
            controlValues.add(presetControlValue2);
        }

        if (isControlValueValid(presetControlValue3)) {
            controlValues.add(presetControlValue3);
        }

        // Keeps the list non-empty, which the modulo and get calls above depend on, when all three
        // stored values are negative.
        if (controlValues.isEmpty()) {
            controlValues.add(DEFAULT_DEPTH_MM);
        }

        return controlValues;
    }

    private boolean isControlValueValid(int controlValue) {
        // Zero is a valid depth; only negative values, such as the -1 default, mean unset.
        return controlValue >= 0;
    }

    public void putControlValues(@Nullable Integer presetControlValue1, @Nullable Integer presetControlValue2, @Nullable Integer presetControlValue3) {
        // Clearing every preset restores the defaults: preset 1 at 50, presets 2 and 3 removed so
        // they read back as -1.
        if (presetControlValue1 == null && presetControlValue2 == null && presetControlValue3 == null) {
            this.presetControlValueRepository.putPresetControlValue1(DEFAULT_DEPTH_MM);
            this.presetControlValueRepository.removePresetControlValue2();
            this.presetControlValueRepository.removePresetControlValue3();
        } else {
            if (presetControlValue1 != null) {
                // Keeps the stored depth within 0..5000 mm, e.g. 6000 is saved as 5000 and -20 as
                // 0, so a supplied value is never saved as unset.
                int rangeLimitedControlValue1 = MathUtils.clamp(presetControlValue1, MIN_DEPTH_MM, MAX_DEPTH_MM);
                this.presetControlValueRepository.putPresetControlValue1(rangeLimitedControlValue1);
            } else {
                // Stored as unset (-1): a removed preset 1 would read back as its default 50.
                this.presetControlValueRepository.putPresetControlValue1(-1);
            }

            if (presetControlValue2 != null) {
                int rangeLimitedControlValue2 = MathUtils.clamp(presetControlValue2, MIN_DEPTH_MM, MAX_DEPTH_MM);
                this.presetControlValueRepository.putPresetControlValue2(rangeLimitedControlValue2);
            } else {
                this.presetControlValueRepository.removePresetControlValue2();
            }

            if (presetControlValue3 != null) {
                int rangeLimitedControlValue3 = MathUtils.clamp(presetControlValue3, MIN_DEPTH_MM, MAX_DEPTH_MM);
                this.presetControlValueRepository.putPresetControlValue3(rangeLimitedControlValue3);
            } else {
                this.presetControlValueRepository.removePresetControlValue3();
            }
        }

        // Runs in both branches so the job cycle restarts at the first valid preset of the new
        // list.
        this.presetControlValueRepository.removeJobPresetControlValueIndex();
    }

    public @Nullable Integer getControlValue1() {
        int presetControlValue1 = this.presetControlValueRepository.getPresetControlValue1();
        // Maps the negative unset marker to null, so the result can be passed back to
        // putControlValues unchanged.
        return isControlValueValid(presetControlValue1)? presetControlValue1 : null;
    }

    public @Nullable Integer getControlValue2() {
        int presetControlValue2 = this.presetControlValueRepository.getPresetControlValue2();
        return isControlValueValid(presetControlValue2)? presetControlValue2 : null;
    }

    public @Nullable Integer getControlValue3() {
        int presetControlValue3 = this.presetControlValueRepository.getPresetControlValue3();
        return isControlValueValid(presetControlValue3)? presetControlValue3 : null;
    }
}
