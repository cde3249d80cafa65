/*
 * Drives PresetControlValueUseCase through its repository to pin how presets are clamped, skipped
 * when unset and stepped through.
 */
package tech.i4m.project.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import tech.i4m.project.utils.PresetControlValueRepository;
import tech.i4m.project.utils.PresetControlValueUseCase;

@RunWith(RobolectricTestRunner.class)
public class PresetControlValueUseCaseTest {

    @Test
    public void presetsAreClampedSkipUnsetSlotsAndStepRoundFromTheFirst() {
        PresetControlValueUseCase presets =
                new PresetControlValueUseCase(new PresetControlValueRepository(RuntimeEnvironment.getApplication()));
        // 7000 is clamped down to 5000, and the unset second slot is left out of the list.
        presets.putControlValues(7000, null, 120);
        assertEquals(Arrays.asList(5000, 120), presets.getPresetControlValues());
        assertEquals(5000, presets.getJobControlValue());
        // Stepping goes from 5000 to 120, then wraps back to 5000.
        assertEquals(120, presets.nextJobControlValue());
        assertEquals(5000, presets.nextJobControlValue());
        presets.nextJobControlValue();

        presets.putControlValues(-5, 60, null);
        // -5 is clamped to 0, which becomes the job value.
        assertEquals(0, presets.getJobControlValue());
        assertEquals(Arrays.asList(0, 60), presets.getPresetControlValues());
        presets.putControlValues(null, 60, 120); // a cleared first preset stays cleared
        assertEquals(Arrays.asList(60, 120), presets.getPresetControlValues());
        assertNull(presets.getControlValue1());
        presets.putControlValues(null, null, null);
        // With all three slots cleared, the list falls back to a single 50.
        assertEquals(Arrays.asList(50), presets.getPresetControlValues());
    }
}
