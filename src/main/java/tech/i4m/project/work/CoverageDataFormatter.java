/*
 * Produces CSV text with CRLF line endings for the coverage log: a header block written once per
 * file, then one data row per sample.
 */
package tech.i4m.project.work;

public class CoverageDataFormatter {

    public static String formatHeaders(CoverageData coverageData) {

        String swathWidthHeaderText = "Implement Width (m)";
        double swathWidthMetres = coverageData.getImplementWidthMetres();
        String latitudeHeaderText = "Latitude (degrees)";
        String longitudeHeaderText = "Longitude (degrees)";
        String rateHeaderText = "Depth (mm)";

        // The first row is a label,value pair holding the implement width of the sample that
        // creates the file; the second row names the three data columns.
        return swathWidthHeaderText + "," + swathWidthMetres + "\r\n" +
                latitudeHeaderText + "," + longitudeHeaderText + "," +
                rateHeaderText + "\r\n";
    }

    public static String formatData(CoverageData coverageData) {

        double latitude = coverageData.getLatitudeDegrees();
        double longitude = coverageData.getLongitudeDegrees();
        double actualDepthMm = coverageData.getActualDepthMm();

        return latitude + "," + longitude + "," + actualDepthMm + "\r\n";

    }

}
