package tech.i4m.project.work.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import tech.i4m.i4mglimplementationlib.I4mGLSceneCoverageOnly;
import tech.i4m.i4mglimplementationlib.I4mGLSceneStandard;
import tech.i4m.i4mgraphicslib.I4mGLPov;
import tech.i4m.i4mgraphicslib.I4mGLSurfaceView;
import tech.i4m.i4mgraphicslib.I4mOpenGLRenderer;
import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;
import tech.i4m.project.work.GpsState;
import tech.i4m.project.work.WorkMenuDialogFragment;
import tech.i4m.project.work.WorkPovToggleState;
import tech.i4m.project.work.mapLoaders.DepthCommandSampleCoverageModelDataLoader;
import tech.i4m.project.work.ui.WorkEngineLoadButton;
import tech.i4m.project.work.ui.WorkGpsButton;
import tech.i4m.project.work.ui.WorkPovButton;
import tech.i4m.project.work.ui.WorkWheelSlipButton;

/**
 * Demo of the manual rate work screen, showing sample coverage data.
 */
public class DemoManualRateActivity extends BaseActivity  implements WorkMenuDialogFragment.WorkMenuDialogListener
{
    // Scene displayed in the renderer surface; coverage only in this demo.
    private I4mGLSceneStandard scene;

    // Target control values the demo cycles through
    private final int[] controlValues = new int[] {50, 100, 150};

    /**
     * Index into controlValues, always kept in 0..length-1. Starting at 0 means the button first
     * shows 50.
     */
    private int controlValueIndex = 0;

    // Pov
    private I4mGLPov pov = I4mGLPov.MAP;
    /**
     * Read only when leaving MAP, to pick the 2D orientation. Only the menu callbacks change it.
     * Starting true means the first POV press from MAP gives NORTH_UP_2D.
     */
    private boolean userPrefersNorthUp = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_work);

        //
        // Create the 3D scene and set up the renderer with this scene.
        //
        DepthCommandSampleCoverageModelDataLoader sampleCoverageModelDataLoader = new DepthCommandSampleCoverageModelDataLoader();

        // Coverage only scene, fed by the sample coverage data loader.
        scene = new I4mGLSceneCoverageOnly(sampleCoverageModelDataLoader);

        // The scene must exist before the renderer is built, and the surface view is given both.
        I4mOpenGLRenderer renderer = new I4mOpenGLRenderer(scene);

        // Associate the renderer with the glSurfaceView widget (which the application has
        // declared in the .xml assets).
        I4mGLSurfaceView glSurfaceView = findViewById(R.id.i4mGLSurfaceView);
        glSurfaceView.init(renderer, scene);


        // *********************************   Click Handlers **************************************

        findViewById(R.id.wsHomeButton).setOnClickListener((View v) ->
        {
            finish();
        });

        // Target control value button -- change the target control value.
        Button targetRateButton = findViewById(R.id.wsTargetControlValueButton);
        // Click listeners already run on the UI thread, so runOnUiThread runs this block at once.
        targetRateButton.setOnClickListener(v -> runOnUiThread(() ->
        {
            // Cycle to the next control value.
            controlValueIndex = (controlValueIndex + 1) % controlValues.length;

            // The modulo wraps the index. For example, index 2 becomes (2 + 1) % 3 = 0, so the
            // value shown goes 50, 100, 150, 50.
            int controlValue = controlValues[controlValueIndex];

            // Display it in the UI
            targetRateButton.setText(Integer.toString(controlValue));
        }));

        //
        // Set up initial screen resource state and text.
        //
        runOnUiThread(() ->
        {
            // Update screen - default started response.
            ((TextView) findViewById(R.id.wsPopupTextView)).setText("This is a demo");
            findViewById(R.id.wsPopupLinearLayout).setVisibility(View.VISIBLE);

            //
            // Fill buttons with demo readings.
            //

            // Hectares
            ((Button) findViewById(R.id.wsHectaresButton)).setText("0.3");

            // Actual
            ((Button) findViewById(R.id.wsActualDepthButton)).setText("0");

            // Wheel slip
            ((WorkWheelSlipButton) findViewById(R.id.wsWheelSlipButton)).setIsWheelSlipOk(true);

            // Engine load
            WorkEngineLoadButton engineLoadButton = findViewById(R.id.wsEngineLoadButton);
            engineLoadButton.setIsEngineOk(true);

            // GPS
            WorkGpsButton workGpsButton = findViewById(R.id.wsGpsStatusButton);
            workGpsButton.setGpsState(GpsState.OK);

            // Current target control value
            int controlValue = controlValues[controlValueIndex];

            // Display it in the UI
            targetRateButton.setText(Integer.toString(controlValue));
        });

        //
        // Setup click handler for menu button.
        //
        findViewById(R.id.wsMenuButton).setOnClickListener(v ->
        {
            // Show the hamburger menu DialogFragment, which in turn calls one of the onWorkMenu*().
            DialogFragment dialog = new WorkMenuDialogFragment();
            dialog.show(getSupportFragmentManager(), "WorkMenuDialogFragment");
        });

        //
        // Setup the click handler for the POV button
        //
        WorkPovButton workPovButton = findViewById(R.id.wsPovButton);
        // POV button cycle: MAP, then 2D in the preferred orientation, then 3D in the same
        // orientation, then back to MAP. The button state is set to match each step.
        workPovButton.setOnClickListener(v -> runOnUiThread(() ->
        {
            // pov only ever holds these five values in this class, so there is no default case.
            switch (pov)
            {
                // Machine up 2D
                case MACHINE_UP_2D:
                {
                    // Toggle to machine up 3D
                    pov = I4mGLPov.MACHINE_UP_3D;
                    workPovButton.setState(WorkPovToggleState.PERSPECTIVE_SELECTED_MAP_ENABLED);
                }
                break;

                // North up 2D
                case NORTH_UP_2D:
                {
                    // Toggle to north up 3D
                    pov = I4mGLPov.NORTH_UP_3D;
                    workPovButton.setState(WorkPovToggleState.PERSPECTIVE_SELECTED_MAP_ENABLED);
                }
                break;

                // 3D
                case MACHINE_UP_3D:
                // Both 3D views return to MAP. The orientation is remembered in
                // userPrefersNorthUp, not in pov.
                case NORTH_UP_3D:
                {
                    // Toggle to overhead map
                    pov = I4mGLPov.MAP;
                    workPovButton.setState(WorkPovToggleState.MAP_SELECTED);
                }
                break;

                // Overhead map
                case MAP:
                {
                    // Toggle to 2D, either north up or machine up
                    if (userPrefersNorthUp)
                    {
                        pov = I4mGLPov.NORTH_UP_2D;
                    }
                    else
                    {
                        pov = I4mGLPov.MACHINE_UP_2D;
                    }
                    workPovButton.setState(WorkPovToggleState.OVERHEAD_SELECTED_MAP_ENABLED);
                }
                break;
            }

            // Assign the new pov to the scene being viewed.
            scene.setPov(pov);
        }));
    }

    @Override
    public void onWorkMenuMachineUpClick()
    {
        // Called from WorkMenuDialogFragment. The field, the scene and the button are all updated
        // together on the UI thread.
        runOnUiThread(() ->
        {
            // Set pov so a future press of POV from map results in machine up 2D, not north up 2D.
            userPrefersNorthUp = false;

            // Change the POV, triggers scene to do update pov.
            pov = I4mGLPov.MACHINE_UP_2D;
            // The next POV press switches on this field, so the scene and the field must agree.
            scene.setPov(pov);

            // Update the toggle from POV to 2D screen.
            WorkPovButton workPovButton = findViewById(R.id.wsPovButton);
            // This is the same state the POV button sets when entering 2D, so the next press goes
            // on to 3D.
            workPovButton.setState(WorkPovToggleState.OVERHEAD_SELECTED_MAP_ENABLED);
        });
    }

    @Override
    public void onWorkMenuNorthUpClick()
    {
        runOnUiThread(() ->
        {
            // Set pov so a future press of POV from map results in north up 2D, not machine 2D.
            userPrefersNorthUp = true;

            // Change the POV, triggers scene to do update pov.
            pov = I4mGLPov.NORTH_UP_2D;
            scene.setPov(pov);

            // Update the POV to 2D toggle
            WorkPovButton workPovButton = findViewById(R.id.wsPovButton);
            workPovButton.setState(WorkPovToggleState.OVERHEAD_SELECTED_MAP_ENABLED);
        });
    }

    @Override
    public void onWorkMenuViewAllClick()
    {
        runOnUiThread(() ->
        {
            // Set pov so a future press of POV button from map shows either north up 2D, or machine up 2D.
            pov = I4mGLPov.MAP;
            // userPrefersNorthUp is left unchanged, so the next POV press keeps the last chosen
            // orientation.
            scene.setPov(pov);

            // Since this is the overhead map, uncheck the POV to 2D toggle button to show Map.
            WorkPovButton workPovButton = findViewById(R.id.wsPovButton);
            workPovButton.setState(WorkPovToggleState.MAP_SELECTED);
        });
    }

    @Override
    public void onWorkMenuHelpClick()
    {
        // Show help screen.
        Intent intent = new Intent(getApplicationContext(), WorkHelpActivity.class);
        // The help screen is stacked over this one; this activity is not finished.
        startActivity(intent);
    }
}
