/*
 * Message severities; the view state shows WARNING text in preference to INFO text.
 */
package tech.i4m.project.work.message;

public enum WorkMessageLevel {
    INFO, WARNING
}
