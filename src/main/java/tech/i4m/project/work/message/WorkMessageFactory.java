/*
 * Turns ECU work data and GPS state into work messages. The two ECU methods are exact complements:
 * for the same data, each of the four ECU-driven messages appears in exactly one of the two lists.
 * The GPS method maps a state to at most one message.
 */
package tech.i4m.project.work.message;

import java.util.ArrayList;
import java.util.List;

import tech.i4m.project.ecu.EcuWorkData;
import tech.i4m.project.work.GpsState;

public class WorkMessageFactory {

    /**
     * @return the messages whose conditions are currently active in the ECU work data
     */
    public static List<WorkMessage> workMessagesToBeShownFromEcuWorkData(EcuWorkData ecuWorkData) {
        List<WorkMessage> workMessages = new ArrayList<>();
        if (!ecuWorkData.isActualDepthMatchingTargetDepth) {
            workMessages.add(WorkMessage.OUTPUT_NOT_MATCHING_TARGET);
        }
        if (ecuWorkData.isTargetDepthGreaterThanMaxMachineDepth) {
            workMessages.add(WorkMessage.TARGET_EXCEEDING_MAX);
        }
        // The engine-load and wheel-slip warnings need both the control enabled and the limit
        // triggered; a triggered limit with its control disabled yields no message.
        if (ecuWorkData.isEngineLoadControlEnabled && ecuWorkData.isMaxEngineLoadTriggered) {
            workMessages.add(WorkMessage.ENGINE_LOAD_EXCEEDING_LIMIT);
        }
        if (ecuWorkData.isWheelSlipControlEnabled && ecuWorkData.isMaxWheelSlipTriggered) {
            workMessages.add(WorkMessage.WHEEL_SLIP_EXCEEDING_LIMIT);
        }
        return workMessages;
    }

    /**
     * @return the messages whose conditions are currently inactive in the ECU work data
     */
    public static List<WorkMessage> workMessagesToBeNotShownFromEcuWorkData(EcuWorkData ecuWorkData) {

        List<WorkMessage> workMessages = new ArrayList<>();

        if (ecuWorkData.isActualDepthMatchingTargetDepth) {
            workMessages.add(WorkMessage.OUTPUT_NOT_MATCHING_TARGET);
        }
        if (!ecuWorkData.isTargetDepthGreaterThanMaxMachineDepth) {
            workMessages.add(WorkMessage.TARGET_EXCEEDING_MAX);
        }
        // By De Morgan's law this is the negation of the show condition. A disabled control
        // therefore lands the message here even when its limit is triggered.
        if (!ecuWorkData.isEngineLoadControlEnabled || !ecuWorkData.isMaxEngineLoadTriggered) {
            workMessages.add(WorkMessage.ENGINE_LOAD_EXCEEDING_LIMIT);
        }
        if (!ecuWorkData.isWheelSlipControlEnabled || !ecuWorkData.isMaxWheelSlipTriggered) {
            workMessages.add(WorkMessage.WHEEL_SLIP_EXCEEDING_LIMIT);
        }
        return workMessages;
    }

    /**
     * Any state other than NOT_CONNECTED or LOADING gives null, so callers must check for null
     * rather than expect a message.
     */
    public static WorkMessage fromGpsState(GpsState gpsState) {
        if (gpsState == GpsState.NOT_CONNECTED) {
            return WorkMessage.GPS_NOT_CONNECTED;
        } else if (gpsState == GpsState.LOADING) {
            return WorkMessage.GPS_LOADING;
        } else {
            return null;
        }
    }


}
