/*
 * Work screen driven by a prescription map. The scene is a variable-rate scene built from a
 * prescription loader and a coverage loader, and the target depth is the scene's current control
 * value truncated to an int. The prescription source is a sample map anchored at intent
 * coordinates, or a catalog-backed loader. Taps on the map arrive at onControlValueTapEvent and
 * show the value in a popup text view; onPause hides the popup and removes its pending callbacks.
 */
package tech.i4m.project.work.activities;

import android.os.Bundle;
import android.widget.TextView;

import tech.i4m.i4mglimplementationlib.I4mControlValueTapEventListener;
import tech.i4m.i4mglimplementationlib.I4mCoverageModelLoader;
import tech.i4m.i4mglimplementationlib.I4mGLSceneStandard;
import tech.i4m.i4mglimplementationlib.I4mGLSceneVariableRate;
import tech.i4m.i4mglimplementationlib.I4mPrescriptionMapLoader;
import tech.i4m.i4mstandardlib.I4mGeoCoordinate;
import tech.i4m.project.R;
import tech.i4m.project.file.VariableRateMapFilesCatalog;
import tech.i4m.project.work.WorkControlValuePopupManager;
import tech.i4m.project.work.mapLoaders.DepthCommandCoverageModelLoader;
import tech.i4m.project.work.mapLoaders.DepthCommandPrescriptionMapLoader;
import tech.i4m.project.work.mapLoaders.DepthCommandSamplePrescriptionMapLoader;

public class WorkVariableRateActivity extends WorkActivity implements I4mControlValueTapEventListener {
    /**
     * Created in onCreate after super.onCreate, which builds the scene; it is null before that,
     * hence the null checks.
     */
    private WorkControlValuePopupManager controlValuePopupManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView controlValueTextView = findViewById(R.id.wsControlValueTextView);
        controlValuePopupManager = new WorkControlValuePopupManager(controlValueTextView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (controlValuePopupManager != null) {
            controlValuePopupManager.hideControlValue();
            controlValuePopupManager.removeCallbacks();
        }
    }

    @Override
    Integer getTargetDepthMm() {
        // Returns 0 before the scene exists.
        if (scene == null) {
            return 0;
        }
        // The cast holds because generateScene here only returns an I4mGLSceneVariableRate. The
        // int cast truncates, so 152.9 becomes 152.
        return (int) ((I4mGLSceneVariableRate) scene).getControlValue();
    }

    @Override
    protected I4mGLSceneStandard generateScene() {
        VariableRateMapFilesCatalog variableRateFilesCatalog = new VariableRateMapFilesCatalog(this);

        // Build the prescription map loader
        I4mPrescriptionMapLoader prescriptionMapLoader;
        // A sample map needs an origin from the intent; a catalog map is read through a fresh
        // catalog instance.
        if (variableRateFilesCatalog.isJobMapSampleMap()) {
            prescriptionMapLoader = buildSampleMapLoader();
        } else {
            prescriptionMapLoader = new DepthCommandPrescriptionMapLoader(new VariableRateMapFilesCatalog(this));
        }

        // Build the coverage model loader
        I4mCoverageModelLoader coverageModelLoader = new DepthCommandCoverageModelLoader(this);

        // Create the scene
        return new I4mGLSceneVariableRate(prescriptionMapLoader, coverageModelLoader, this);
    }

    /**
     * Same origin rules as for a new coverage model: an exception if there are no extras, or if
     * both lat and lon are 0, which is also their default when missing.
     */
    private I4mPrescriptionMapLoader buildSampleMapLoader() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            throw new RuntimeException("When building a sample map loader, we need an origin lat and lon passed in through bundle extras");
        }

        final double originLat = extras.getDouble("lat", 0);
        final double originLon = extras.getDouble("lon", 0);

        if (originLat == 0 && originLon == 0) {
            throw new RuntimeException("When building a sample map loader, origin lat and lon should not be 0");
        }

        I4mGeoCoordinate origin = new I4mGeoCoordinate(originLat, originLon);
        return new DepthCommandSamplePrescriptionMapLoader(origin);
    }

    @Override
    public void onControlValueTapEvent(double controlValue) {
        if (controlValuePopupManager != null) {
            controlValuePopupManager.showControlValue(controlValue);
        }
    }
}
