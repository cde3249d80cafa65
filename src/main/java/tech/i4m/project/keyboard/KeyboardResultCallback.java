/*
 * Receives keyboard text that passed every check in KeyboardActivityResultLauncherFactory.
 */
package tech.i4m.project.keyboard;

public interface KeyboardResultCallback {
    void onKeyboardResult(KeyboardResult keyboardResult);
}
