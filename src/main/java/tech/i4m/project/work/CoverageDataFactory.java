/*
 * Maps an ECU work record onto CoverageData, using the swath width as the implement width and the
 * GPS latitude and longitude as the position.
 */
package tech.i4m.project.work;

import tech.i4m.project.ecu.EcuWorkData;

public class CoverageDataFactory {

    public static CoverageData from(EcuWorkData ecuWorkData) {

        return new CoverageData.Builder()
                .setActualDepthMm(ecuWorkData.actualDepthMm)
                .setImplementWidthMetres(ecuWorkData.swathWidthMetres)
                .setLatitudeDegrees(ecuWorkData.gpsLatitude)
                .setLongitudeDegrees(ecuWorkData.gpsLongitude)
                .build();

    }

}
