/*
 * Mutable holder that pairs the actual depth readout text with a bar-up flag;
 * WorkReadoutFormatter.formatActualDepthDisplayState fills it, passing the implement-raised state
 * as that flag.
 */
package tech.i4m.project.work;

public class ActualDepthDisplayState {

    private String actualDepthDisplayText;
    private boolean isBarUp;

    public ActualDepthDisplayState(String actualDepthDisplayText, boolean isBarUp) {
        this.actualDepthDisplayText = actualDepthDisplayText;
        this.isBarUp = isBarUp;
    }

    public String getActualDepthDisplayText() {
        return actualDepthDisplayText;
    }

    public boolean isBarUp() {
        return isBarUp;
    }

    public void setActualDepthDisplayText(String actualDepthDisplayText) {
        this.actualDepthDisplayText = actualDepthDisplayText;
    }

    public void setBarUp(boolean barUp) {
        isBarUp = barUp;
    }

}
