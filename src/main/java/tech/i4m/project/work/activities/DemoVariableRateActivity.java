package tech.i4m.project.work.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import tech.i4m.i4mglimplementationlib.I4mControlValueTapEventListener;
import tech.i4m.i4mglimplementationlib.I4mGLSceneStandard;
import tech.i4m.i4mglimplementationlib.I4mGLSceneVariableRate;
import tech.i4m.i4mglimplementationlib.I4mPrescriptionMapLoader;
import tech.i4m.i4mgraphicslib.I4mGLPov;
import tech.i4m.i4mgraphicslib.I4mGLSurfaceView;
import tech.i4m.i4mgraphicslib.I4mOpenGLRenderer;
import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;
import tech.i4m.project.work.GpsState;
import tech.i4m.project.work.WorkControlValuePopupManager;
import tech.i4m.project.work.WorkMenuDialogFragment;
import tech.i4m.project.work.WorkPovToggleState;
import tech.i4m.project.work.mapLoaders.WorldMapLoader;
import tech.i4m.project.work.ui.WorkEngineLoadButton;
import tech.i4m.project.work.ui.WorkGpsButton;
import tech.i4m.project.work.ui.WorkPovButton;
import tech.i4m.project.work.ui.WorkWheelSlipButton;

/**
 * Demo of the variable rate work screen, showing a prescription map.
 */
public class DemoVariableRateActivity extends BaseActivity implements I4mControlValueTapEventListener, WorkMenuDialogFragment.WorkMenuDialogListener
{
    // Scene displayed in the renderer surface; variable rate in this demo.
    private I4mGLSceneStandard scene;

    /**
     * Set in onCreate. It receives tap values from the scene and is cleared of pending callbacks
     * in onPause.
     */
    private WorkControlValuePopupManager controlValuePopupManager;

    // Pov
    private I4mGLPov pov = I4mGLPov.MAP;
    private boolean userPrefersNorthUp = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_work);

        //
        // Create the 3D scene and set up the renderer with this scene.
        //

        // Prescription map loader for the variable rate scene.
        I4mPrescriptionMapLoader mapLoader = new WorldMapLoader(this);

        // This activity receives the scene's control value tap events.
        scene = new I4mGLSceneVariableRate(mapLoader, this);

        // The scene is built first with this activity as its tap listener, then wrapped by the
        // renderer.
        I4mOpenGLRenderer renderer = new I4mOpenGLRenderer(scene);

        // Associate the renderer with the glSurfaceView widget (which the application has
        // declared in the .xml assets).
        I4mGLSurfaceView glSurfaceView = findViewById(R.id.i4mGLSurfaceView);
        glSurfaceView.init(renderer, scene);

        findViewById(R.id.wsHomeButton).setOnClickListener((View v) ->
        {
            finish();
        });

        //
        // Set up initial screen state and text.
        //
        runOnUiThread(() ->
        {
            // Update screen - default started response.
            ((TextView) findViewById(R.id.wsPopupTextView)).setText("This is a demo");
            findViewById(R.id.wsPopupLinearLayout).setVisibility(View.VISIBLE);

            ((Button) findViewById(R.id.wsHectaresButton)).setText("0");
            // The variable rate demo starts every reading at zero; only the status buttons show
            // OK.
            Button actualRateButton = findViewById(R.id.wsActualDepthButton);
            actualRateButton.setText("0");
            Button targetRateButton = findViewById(R.id.wsTargetControlValueButton);
            targetRateButton.setText("0");
            ((WorkWheelSlipButton) findViewById(R.id.wsWheelSlipButton)).setIsWheelSlipOk(true);
            WorkEngineLoadButton engineLoadButton = findViewById(R.id.wsEngineLoadButton);
            engineLoadButton.setIsEngineOk(true);
            WorkGpsButton workGpsButton = findViewById(R.id.wsGpsStatusButton);
            workGpsButton.setGpsState(GpsState.OK);
        });

        //
        // Popup showing the control value of a tapped point. This activity implements
        // I4mControlValueTapEventListener and is passed to the scene, which reports tap events.
        //
        TextView controlValueTextView = findViewById(R.id.wsControlValueTextView);
        // This must be assigned before any tap reaches onControlValueTapEvent, which uses it
        // without a null check.
        this.controlValuePopupManager = new WorkControlValuePopupManager(controlValueTextView);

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
        // Same cycle as the manual demo: MAP, then 2D in the preferred orientation, then 3D in the
        // same orientation, then MAP.
        workPovButton.setOnClickListener(v -> runOnUiThread(() ->
        {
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
                // Both 3D views return to MAP. The orientation survives in userPrefersNorthUp.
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
    protected void onPause()
    {
        // Removes pending popup callbacks so they do not run after the screen is paused.
        super.onPause();

        // Cancel pending popup callbacks.
        if (controlValuePopupManager != null)
            controlValuePopupManager.removeCallbacks();
    }

    @Override
    public void onControlValueTapEvent(double value)
    {
        // The value comes from the scene for the tapped point and is shown in the popup.
        this.controlValuePopupManager.showControlValue(value);
    }

    @Override
    public void onWorkMenuMachineUpClick()
    {
        runOnUiThread(() ->
        {
            // Set pov so a future press of POV from map results in machine up 2D, not north up 2D.
            userPrefersNorthUp = false;

            // Change the POV, triggers scene to do update pov.
            pov = I4mGLPov.MACHINE_UP_2D;
            // The next POV press switches on this field, so it and the scene must agree.
            scene.setPov(pov);

            // Update the toggle from POV to 2D screen.
            WorkPovButton workPovButton = findViewById(R.id.wsPovButton);
            // This matches the state the POV button sets on entering 2D, so the next press goes on
            // to 3D.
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
            // userPrefersNorthUp is left as is, so leaving MAP keeps the last chosen orientation.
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
