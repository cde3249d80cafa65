/*
 * Immutable pair of trimmed keyboard text and the target resource id, which is -1 when none was
 * sent.
 */
package tech.i4m.project.keyboard;

public class KeyboardResult {
    private final String keyboardInput;
    private final int targetResourceId;

    public KeyboardResult(String keyboardInput, int targetResourceId) {
        this.keyboardInput = keyboardInput;
        this.targetResourceId = targetResourceId;
    }

    public String getKeyboardInput() {
        return keyboardInput;
    }

    public int getTargetResourceId() {
        return targetResourceId;
    }
}
