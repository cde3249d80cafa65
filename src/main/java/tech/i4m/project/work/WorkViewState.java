/*
 * Mutable holder for the work screen's readouts and navigation requests. WorkViewModel keeps one
 * instance in LiveData, writes its fields from each ECU packet and navigation action, and then
 * sets or posts the same object again. Navigation requests are Event objects, and each request
 * replaces the field with a new Event holding true.
 */
package tech.i4m.project.work;

import tech.i4m.project.utils.Event;

public class WorkViewState {

    private boolean isEngineLoadControlEnabled;

    private boolean isMaxEngineLoadTriggered;

    /**
     * Read back by WorkViewModel.showGpsStatus to choose which GPS message to show.
     */
    private GpsState gpsState;

    private String hectareCounterDisplayText;

    private boolean isWheelSlipControlEnabled;

    private boolean isMaxWheelSlipTriggered;

    /**
     * Set only by replacing the Event; nothing in this class returns a field to false after a
     * request.
     */
    private Event<Boolean> shouldNavigateToTractorSettings;

    private Event<Boolean> shouldNavigateToHectaresSettings;

    private Event<Boolean> shouldNavigateToHome;

    private Event<Boolean> shouldNavigateToMenu;

    /**
     * Neutral defaults shown until the first ECU packet: GPS OK, "..." for hectares, engine load
     * and wheel slip controls off, and no navigation requested.
     */
    public WorkViewState() {
        this.isEngineLoadControlEnabled = false;
        this.isMaxEngineLoadTriggered = false;
        this.gpsState = GpsState.OK;
        this.hectareCounterDisplayText = "...";
        this.isWheelSlipControlEnabled = false;
        this.isMaxWheelSlipTriggered = false;
        this.shouldNavigateToTractorSettings = new Event<>(false);
        this.shouldNavigateToHectaresSettings = new Event<>(false);
        this.shouldNavigateToHome = new Event<>(false);
        this.shouldNavigateToMenu = new Event<>(false);
    }

    public boolean isEngineLoadControlEnabled() {
        return isEngineLoadControlEnabled;
    }

    public boolean isMaxEngineLoadTriggered() {
        return isMaxEngineLoadTriggered;
    }

    public GpsState getGpsState() {
        return gpsState;
    }

    public String getHectareCounterDisplayText() {
        return hectareCounterDisplayText;
    }

    public boolean isWheelSlipControlEnabled() {
        return isWheelSlipControlEnabled;
    }

    public boolean isMaxWheelSlipTriggered() {
        return isMaxWheelSlipTriggered;
    }

    public Event<Boolean> getShouldNavigateToTractorSettings() {
        return shouldNavigateToTractorSettings;
    }

    public Event<Boolean> getShouldNavigateToHectaresSettings() {
        return shouldNavigateToHectaresSettings;
    }

    public Event<Boolean> getShouldNavigateToHome() {
        return shouldNavigateToHome;
    }

    public Event<Boolean> getShouldNavigateToMenu() {
        return shouldNavigateToMenu;
    }

    public void setEngineLoadControlEnabled(boolean engineLoadControlEnabled) {
        isEngineLoadControlEnabled = engineLoadControlEnabled;
    }

    public void setMaxEngineLoadTriggered(boolean maxEngineLoadTriggered) {
        isMaxEngineLoadTriggered = maxEngineLoadTriggered;
    }

    public void setGpsState(GpsState gpsState) {
        this.gpsState = gpsState;
    }

    public void setHectareCounterDisplayText(String hectareCounterDisplayText) {
        this.hectareCounterDisplayText = hectareCounterDisplayText;
    }

    public void setWheelSlipControlEnabled(boolean wheelSlipControlEnabled) {
        isWheelSlipControlEnabled = wheelSlipControlEnabled;
    }

    public void setMaxWheelSlipTriggered(boolean maxWheelSlipTriggered) {
        isMaxWheelSlipTriggered = maxWheelSlipTriggered;
    }

    /**
     * Replaces the Event instance instead of changing the old one, so each request is a new Event
     * object.
     */
    public void setShouldNavigateToTractorSettings(Event<Boolean> shouldNavigateToTractorSettings) {
        this.shouldNavigateToTractorSettings = shouldNavigateToTractorSettings;
    }

    public void setShouldNavigateToHectaresSettings(Event<Boolean> shouldNavigateToHectaresSettings) {
        this.shouldNavigateToHectaresSettings = shouldNavigateToHectaresSettings;
    }

    public void setShouldNavigateToHome(Event<Boolean> shouldNavigateToHome) {
        this.shouldNavigateToHome = shouldNavigateToHome;
    }

    public void setShouldNavigateToMenu(Event<Boolean> shouldNavigateToMenu) {
        this.shouldNavigateToMenu = shouldNavigateToMenu;
    }
}
