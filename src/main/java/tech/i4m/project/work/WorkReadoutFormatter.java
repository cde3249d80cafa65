/*
 * Builds the text shown on the work screen for the area, target depth and actual depth readouts.
 */
package tech.i4m.project.work;

import java.util.Locale;

import tech.i4m.project.ecu.EcuWorkData;

public class WorkReadoutFormatter {

    public static String formatHectareCounter(double hectareCounter) {

        // Values below 0.1 show as "0", so 0.05 reads "0" rather than "0.1"; other values keep one
        // decimal, so 2.46 gives "2.5".
        if (hectareCounter >= 0.1) {
            return String.format(Locale.US, "%.1f", hectareCounter);
        } else {
            return "0";
        }
    }

    public static String formatActualDepth(int actualDepthMm, int targetDepthMm, boolean isBarUp) {
        if (isBarUp) {
            return "Bar Up";
        }

        int delta = actualDepthMm - targetDepthMm;
        // Within 20 mm either side of the target, the target itself is shown to keep the readout
        // steady. Outside that band the depth is rounded to the nearest 10, so an actual depth of
        // 147 with a target of 120 gives "150".
        if (delta <= 20 && delta >= -20) {
            return String.format(Locale.US, "%d", targetDepthMm);
        } else {
            return String.format(Locale.US, "%d", (int) Math.round(actualDepthMm / 10d) * 10);
        }
    }

    public static String formatTargetDepth(Integer depthMm, boolean shouldShutoff) {
        if (depthMm == null) {
            return "Record";
        } else if (shouldShutoff) {
            return "Cover";
        } else {
            return Integer.toString(depthMm);
        }
    }

    public static ActualDepthDisplayState formatActualDepthDisplayState(EcuWorkData ecuWorkData, Integer targetDepthMm) {
        String actualDepthDisplayText;
        if (ecuWorkData == null) {
            actualDepthDisplayText = "...";
        } else if (targetDepthMm == null) {
            actualDepthDisplayText = String.format(Locale.US, "%d", (int) Math.round(ecuWorkData.actualDepthMm / 10D) * 10);
        } else {
            actualDepthDisplayText = formatActualDepth(ecuWorkData.actualDepthMm, targetDepthMm, ecuWorkData.isImplementRaised);
        }

        // Missing data counts as raised, so the bar-up flag stays true until the first record
        // arrives.
        boolean isImplementRaised = ecuWorkData == null || ecuWorkData.isImplementRaised;
        return new ActualDepthDisplayState(actualDepthDisplayText, isImplementRaised);
    }

}
