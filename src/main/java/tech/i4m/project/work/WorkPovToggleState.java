/*
 * View toggle states; the MAP_DISABLED variants apply while master is on.
 */
package tech.i4m.project.work;

public enum WorkPovToggleState {
    OVERHEAD_SELECTED_MAP_ENABLED,
    PERSPECTIVE_SELECTED_MAP_ENABLED,
    MAP_SELECTED,
    OVERHEAD_SELECTED_MAP_DISABLED,
    PERSPECTIVE_SELECTED_MAP_DISABLED,
}
