/*
 * Exercises both map catalogs against the app's stored files: ManualRateMapFilesCatalog with its
 * fixed set of coverage maps, and VariableRateMapFilesCatalog, whose list is a sample map followed
 * by downloaded GeoJSON maps. Each test selects maps by index, logs coverage and sets hectares. It
 * then reads back names, coverage files and control values, sometimes through a fresh catalog to
 * see what persists.
 */
package tech.i4m.project.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import tech.i4m.i4mstandardlib.I4mGeoCoordinate;
import tech.i4m.project.work.CoverageData;

@RunWith(RobolectricTestRunner.class)
public class MapFilesCatalogTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String map(String name, String attribs, int value, double south) {
        // One GeoJSON feature: a square 0.01 degrees on a side, from longitude -1.0 to -0.99 and
        // latitude south to south + 0.01, carrying the given controlValue.
        return "{\"name\":\"" + name + "\",\"attribs\":\"" + attribs + "\",\"type\":\"FeatureCollection\",\"features\":"
                + "[{\"type\":\"Feature\",\"properties\":{\"controlValue\":" + value + "},\"geometry\":{\"type\":\"Polygon\","
                + "\"coordinates\":[[[-1.0," + south + "],[-0.99," + south + "],[-0.99," + (south + 0.01) + "],[-1.0,"
                + (south + 0.01) + "],[-1.0," + south + "]]]}}]}";
    }

    private static CoverageData coverage(double depth) {
        return new CoverageData.Builder().setImplementWidthMetres(6).setLatitudeDegrees(52)
                .setLongitudeDegrees(-1).setActualDepthMm(depth).build();
    }

    @Test
    public void aDownloadReplacesTheDepthMapsBehindTheSampleMapAndClearsTheirCoverageOnly() throws Exception {
        ManualRateMapFilesCatalog manual = new ManualRateMapFilesCatalog(context);
        manual.putJobMapIndex(1);
        manual.logJobMapGeographicCoverageData(coverage(100));
        VariableRateMapFilesCatalog variableRate = new VariableRateMapFilesCatalog(context);
        assertEquals(Arrays.asList("Sample Map"), variableRate.getMapDisplayNames());
        variableRate.putJobMapIndex(2);
        variableRate.logJobMapGeographicCoverageData(coverage(100));
        variableRate.putJobHectares(3);

        // Two downloads: A covers latitude 52.0 to 52.01 and B 52.1 to 52.11; each display name is
        // name and attribs joined by a space.
        variableRate.putVariableRateMaps(new JSONArray("[" + map("A", "a mm", 60, 52.0) + "," + map("B", "b mm", 90, 52.1) + "]"));
        assertEquals(Arrays.asList("Sample Map", "A a mm", "B b mm"), variableRate.getMapDisplayNames());
        // Replacing the maps moves the job back to index 0, the sample map, and clears map 2's
        // hectares and coverage, while the manual catalog's map 1 file is kept.
        assertEquals(0, variableRate.getJobMapIndex());
        assertTrue(variableRate.isJobMapSampleMap());
        variableRate.putJobMapIndex(2);
        assertEquals(0, variableRate.getJobHectares(), 0);
        assertFalse(variableRate.exportJobMapGeographicCoverageData("x", "dir"));
        assertTrue(FileUtils.exists(context, "coverageData1"));
        // 52.105, -0.995 lies inside B's square, so map 2 answers 90; 52.005 lies inside A's
        // square, so map 1 answers 60.
        assertEquals(90, variableRate.getJobVariableRateMap().getControlValueAt(new I4mGeoCoordinate(52.105, -0.995)), 0);
        variableRate.putJobMapIndex(1);
        assertEquals(60, variableRate.getJobVariableRateMap().getControlValueAt(new I4mGeoCoordinate(52.005, -0.995)), 0);

        try {
            // The second entry has no features, so parsing fails, and the names and the selected
            // index are left exactly as they were.
            variableRate.putVariableRateMaps(new JSONArray("[" + map("C", "c mm", 70, 52.0) + ",{\"name\":\"D\"}]"));
            fail();
        } catch (JSONException expected) {
            assertEquals(Arrays.asList("Sample Map", "A a mm", "B b mm"), variableRate.getMapDisplayNames());
            assertEquals(1, variableRate.getJobMapIndex());
        }
        // The sample map has no variable-rate map behind it, so asking for one throws.
        variableRate.putJobMapIndex(0);
        try {
            variableRate.getJobVariableRateMap();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void eachMapKeepsItsOwnNameHectaresAndCoverage() throws Exception {
        ManualRateMapFilesCatalog manual = new ManualRateMapFilesCatalog(context);
        // Ten manual maps, each named Coverage map plus its index until renamed.
        assertEquals(10, manual.getMapDisplayNames().size());
        manual.putJobMapIndex(5);
        manual.logJobMapGeographicCoverageData(coverage(80));
        manual.putJobMapIndex(3);
        manual.putJobMapDisplayName("Field");
        manual.putJobHectares(2.5);
        manual.logJobMapGeographicCoverageData(coverage(100));
        manual.logJobMapGeographicCoverageData(coverage(120));
        // Each map writes its own CSV, coverageData plus its index: a width line, a column header,
        // then one CRLF-ended row per logged point, without map 5's earlier point.
        assertEquals("Implement Width (m),6.0\r\nLatitude (degrees),Longitude (degrees),Depth (mm)\r\n"
                + "52.0,-1.0,100.0\r\n52.0,-1.0,120.0\r\n", FileUtils.read(context, "coverageData3"));
        assertEquals("Coverage map 2", manual.getMapDisplayNames().get(2));
        // A new catalog reads back the stored name, and the variable-rate catalog keeps its own
        // index, still 0.
        assertEquals("Field", new ManualRateMapFilesCatalog(context).getJobMapDisplayName());
        assertEquals(0, new VariableRateMapFilesCatalog(context).getJobMapIndex());

        // Deleting map 3's coverage also zeroes its hectares, while map 5's file survives.
        manual.deleteJobMapCoverage();
        assertFalse(manual.exportJobMapGeographicCoverageData("x", "dir"));
        assertEquals(0, manual.getJobHectares(), 0);
        manual.putJobMapIndex(5);
        assertTrue(FileUtils.exists(context, "coverageData5"));
    }
}
