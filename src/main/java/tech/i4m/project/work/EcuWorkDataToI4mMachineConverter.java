/*
 * Turns each ECU work record into an I4mMachine for the coverage map, or returns null when the GPS
 * fix is unusable. The converter keeps the previous GPS reading between calls, so records must be
 * fed in order to one instance. The distance from that reading is used to hold the position
 * through small jitter, to turn coverage off across large jumps, and to force coverage off on the
 * first good record after a rejected one.
 */
package tech.i4m.project.work;

import java.util.ArrayList;

import tech.i4m.i4mstandardlib.I4mCoverageLane;
import tech.i4m.i4mstandardlib.I4mGeoCoordinate;
import tech.i4m.i4mstandardlib.I4mGpsReading;
import tech.i4m.i4mstandardlib.I4mMachine;
import tech.i4m.project.ecu.EcuWorkData;

public class EcuWorkDataToI4mMachineConverter {

    /**
     * Null until the first convert call; after that it is updated on every call, including
     * rejected ones.
     */
    private I4mGpsReading previousGpsReading;
    /**
     * Set when a record is rejected and cleared by the next accepted record, which then reports
     * coverage off.
     */
    private boolean shouldCoverageTurnOff = false;

    public I4mMachine convert(EcuWorkData ecuWorkData) {

        I4mGeoCoordinate gpsCoordinate = new I4mGeoCoordinate(ecuWorkData.gpsLatitude, ecuWorkData.gpsLongitude);
        I4mGpsReading newGpsReading = new I4mGpsReading(gpsCoordinate, ecuWorkData.gpsTimeOfWeekMillis, ecuWorkData.gpsSpeedMmPerSecond, ecuWorkData.gpsHeading);

        // On the very first call the previous reading is the new one, so the timestamp check below
        // rejects it and the method returns null.
        if (previousGpsReading == null) {
            previousGpsReading = newGpsReading;
        }

        I4mGeoCoordinate zeroCoordinate = new I4mGeoCoordinate(0.0, 0.0);

        // A record is rejected when GPS is disconnected or invalid, the position is exactly 0,0,
        // the timestamp is zero, or the timestamp repeats the previous reading's.
        if (!ecuWorkData.isGpsConnected || !ecuWorkData.isGpsValid || gpsCoordinate.equalTo(zeroCoordinate) || newGpsReading.getTimestampMillis() == 0 || newGpsReading.getTimestampMillis() == previousGpsReading.getTimestampMillis()) {
            shouldCoverageTurnOff = true;
            previousGpsReading = newGpsReading;
            return null;
        }

        double actualMachineHeading = ecuWorkData.gpsHeading;
        double previousMachineHeading = previousGpsReading.getHeading();

        double distanceFromPreviousToCurrentMachineLocationInMetres;
        I4mGeoCoordinate previousMachineLocation = previousGpsReading.getCoordinate();
        distanceFromPreviousToCurrentMachineLocationInMetres = previousMachineLocation.distanceTo(gpsCoordinate);

        I4mGeoCoordinate filteredMachineLocation;
        double filteredMachineHeading;
        boolean isCoverageOn;
        // A move of more than 10 m counts as a jump: the new position is used and coverage is off.
        // Below 0.2 m the previous position and heading are kept, so a 0.1 m drift leaves the
        // machine still.
        if (distanceFromPreviousToCurrentMachineLocationInMetres > 10) {
            filteredMachineLocation = gpsCoordinate;
            filteredMachineHeading = actualMachineHeading;
            isCoverageOn = false;
        } else if (distanceFromPreviousToCurrentMachineLocationInMetres < 0.2) {
            filteredMachineLocation = previousMachineLocation;
            filteredMachineHeading = previousMachineHeading;
            isCoverageOn = calculateIsCoverageOn(ecuWorkData);
        } else {
            filteredMachineLocation = gpsCoordinate;
            filteredMachineHeading = actualMachineHeading;
            isCoverageOn = calculateIsCoverageOn(ecuWorkData);
        }

        if (shouldCoverageTurnOff) {
            isCoverageOn = false;
            shouldCoverageTurnOff = false;
        }

        ArrayList<I4mCoverageLane> coverageLanes = new ArrayList<>();
        I4mCoverageLane coverageLane = new I4mCoverageLane(ecuWorkData.swathWidthMetres, isCoverageOn);
        coverageLanes.add(coverageLane);

        previousGpsReading = newGpsReading;

        return new I4mMachine.Builder()
                .setCoverageLanes(coverageLanes)
                .setCoverageLateralOffsetMetres(ecuWorkData.swathLateralOffsetMetres)
                .setDistanceToCoverageTurnOffMetres(ecuWorkData.coverageTurnOffMetres)
                .setDistanceToCoverageTurnOnMetres(ecuWorkData.coverageTurnOnMetres)
                .setDistanceToGpsMetres(ecuWorkData.distanceToGpsMetres)
                .setHeading(filteredMachineHeading)
                .setLocation(filteredMachineLocation)
                .setSpeedMetresPerSecond(ecuWorkData.gpsSpeedMmPerSecond / 1000d)
                .setTimestampMillis(ecuWorkData.gpsTimeOfWeekMillis)
                .build();
    }

    private boolean calculateIsCoverageOn(EcuWorkData ecuWorkData) {
        // Coverage needs master on, the implement lowered and a depth above 10 mm; a depth of
        // exactly 10 mm counts as off.
        return ecuWorkData.isMasterOn && !ecuWorkData.isImplementRaised && ecuWorkData.actualDepthMm > 10;
    }

}
