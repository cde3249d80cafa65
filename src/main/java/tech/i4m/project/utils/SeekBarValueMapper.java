package tech.i4m.project.utils;

import androidx.core.math.MathUtils;

/**
 * Conversion utility from SeekBar progress space [0..MAX] to the system of metric measurement [initialValue, finalValue]
 */
public class SeekBarValueMapper {
    // values converted in the metric system
    private final double initialValue;
    private final double finalValue;
    private final double stepSize;
    private final int seekBarMax;

    public SeekBarValueMapper(double initialValue, double finalValue, double stepSize) {
        this.initialValue = initialValue;
        this.finalValue = finalValue;

        final double nonZeroStepSize = stepSize == 0? Math.max(initialValue, finalValue) : stepSize;

        this.stepSize = (finalValue > initialValue)? Math.abs(nonZeroStepSize) : -Math.abs(nonZeroStepSize);
        // constrains the measurement range [initialValue, finalValue] into [0, max] so the SeekBar doesn't show empty space at the end
        this.seekBarMax = Math.max((int) Math.ceil((finalValue - initialValue) / this.stepSize), 1);
    }

    public int getSeekBarMax() {
        return this.seekBarMax;
    }

    public double convertSeekBarProgressToValue(int seekBarProgress) {
        final double effectiveStart = Math.min(this.initialValue, this.finalValue);
        final double effectiveEnd = Math.max(this.initialValue, this.finalValue);
        return MathUtils.clamp(seekBarProgress * this.stepSize + this.initialValue, effectiveStart, effectiveEnd);
    }

    public int convertValueToSeekBarProgress(double value) {
        // Because we linearly remap the finalValue to "seekBarMax", the rounding for the last seek bar step
        // will be inaccurate. Therefore we need to handle it before interpolating it.
        final double penultimateValue = (this.seekBarMax - 1) * this.stepSize + this.initialValue;
        final double finalDelta = this.finalValue - penultimateValue;
        if (value >= (this.finalValue - finalDelta/2) && value <= this.finalValue || value <= (this.finalValue - finalDelta/2) && value >= this.finalValue) {
            return this.seekBarMax;
        }

        final int interpolatedProgress = (int)Math.round((value - this.initialValue) / this.stepSize);
        return MathUtils.clamp(interpolatedProgress, 0, this.seekBarMax);
    }
}
