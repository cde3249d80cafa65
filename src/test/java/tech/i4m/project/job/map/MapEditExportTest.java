/*
 * Checks that a map with logged coverage can be made the job map, renamed, and have its coverage
 * exported as CSV to the shared Downloads collection. Setup writes coverage straight through the
 * catalog for map index 2 and then moves the job index back to 0, so picking map 2 in the list
 * brings up the has-coverage dialog. The rename and export dialogs are reached from the row's edit
 * area. The export is checked through Robolectric's record of MediaStore inserts and by reading
 * the written stream back.
 */
package tech.i4m.project.job.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.i4m.project.job.Screens.next;
import static tech.i4m.project.job.Screens.text;
import static tech.i4m.project.job.Screens.type;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;

import tech.i4m.i4mglimplementationlib.I4mSampleCoverageModelDataFactory;
import tech.i4m.project.R;
import tech.i4m.project.file.FileUtils;
import tech.i4m.project.file.ManualRateMapFilesCatalog;
import tech.i4m.project.message.I4mMessageType;
import tech.i4m.project.message.MessageDialog;
import tech.i4m.project.work.CoverageData;

@RunWith(RobolectricTestRunner.class)
public class MapEditExportTest {

    @Test
    public void aMapWithCoverageIsRenamedAndItsCoverageExportedToDownloads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ManualRateMapFilesCatalog catalog = new ManualRateMapFilesCatalog(context);
        // Coverage logged below goes to the map at the current job index, which is 2 here.
        catalog.putJobMapIndex(2);
        for (double depth : new double[]{100, 120}) {
            catalog.logJobMapGeographicCoverageData(new CoverageData.Builder().setImplementWidthMetres(6)
                    .setLatitudeDegrees(52).setLongitudeDegrees(-1).setActualDepthMm(depth).build());
        }
        // Graphics coverage is stored alongside the logged points for the same map.
        catalog.putJobMapGraphicsCoverageData(I4mSampleCoverageModelDataFactory.generateSampleCoverageModelData());
        // Moving the job index off 2 makes selecting map 2 below a change of job map.
        catalog.putJobMapIndex(0);

        ActivityController<MapSelectActivity> maps = Robolectric.buildActivity(MapSelectActivity.class).setup();
        RecyclerView list = maps.get().findViewById(R.id.mapsRecyclerView);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        next(MapHasCoverageDialog.class).get().findViewById(R.id.addToCoverageBtn).performClick();
        next(MessageDialog.class);
        // Runs posted work so the list reflects the new job before row 2 is clicked again.
        ShadowLooper.idleMainLooper();

        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.editContainer).performClick();
        MapEditDialog edit = next(MapEditDialog.class).get();
        edit.findViewById(R.id.renameMapBtn).performClick();
        // Screens.type answers the keyboard that the rename button opened; the dialog finishes
        // once the name comes back.
        type(edit, "north 2");
        assertTrue(edit.isFinishing());
        next(MessageDialog.class);
        maps.pause().resume();
        ShadowLooper.idleMainLooper();
        TextView name = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.mapName);
        assertEquals("north 2", name.getText().toString());

        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.editContainer).performClick();
        next(MapEditDialog.class).get().findViewById(R.id.exportCoverageBtn).performClick();
        MapExportDialog export = next(MapExportDialog.class).get();
        assertEquals("north 2", text(export, R.id.nameEditText));
        // The shadow is taken before the click so that the export's insert is on record.
        ShadowContentResolver contentResolver = shadowOf(export.getContentResolver());
        export.findViewById(R.id.exportBtn).performClick();

        assertEquals(I4mMessageType.DONE.description, text(next(MessageDialog.class).get(), R.id.messageTextView));
        ContentValues values = contentResolver.getInsertStatements().get(0).getContentValues();
        assertEquals("north 2.csv", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Download/i4M Depth Command V3", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // the host's own MediaStore stream, read back from the row its insert answered
        String exported;
        try (InputStream in = export.getContentResolver().openInputStream(Uri.parse("content://media/external/file/1"))) {
            exported = new String(in.readAllBytes());
        }
        // The exported bytes are identical to the catalog's stored coverage file for map 2.
        assertEquals(FileUtils.read(context, "coverageData2"), exported);
        // The layout is a width line, then a header, then one row per logged point, all with CRLF
        // line ends; it matches the two points written in setup.
        assertEquals("Implement Width (m),6.0\r\nLatitude (degrees),Longitude (degrees),Depth (mm)\r\n"
                + "52.0,-1.0,100.0\r\n52.0,-1.0,120.0\r\n", exported);
    }
}
