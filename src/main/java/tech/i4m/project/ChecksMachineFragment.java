/*
 * Shows live machine check readings and lets the operator manually raise or lower the implement.
 * Readings arrive as JSON strings, either in the fragment's "data" argument when the view is
 * created or in broadcasts with the "checksMachineFragment" action, and both paths go through
 * showReadings. showReadings updates only the labels whose keys are present. The raise and lower
 * buttons send a JSON command to the host activity through the FragmentToActivityHelper captured
 * in onAttach. The receiver is registered in onStart and unregistered in onStop, so broadcast
 * readings are shown only between those calls.
 */
package tech.i4m.project;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.Locale;

import org.json.JSONObject;

import tech.i4m.project.helpers.DialogHelper;
import tech.i4m.project.helpers.FragmentToActivityHelper;
import tech.i4m.project.helpers.JsonHelper;

public class ChecksMachineFragment extends Fragment {
    /**
     * Debug logging switch; while it is false, every exception caught in this class is dropped
     * without a trace.
     */
    private static boolean logging = false;
    /**
     * Set in onAttach from the host context and cleared in onDetach; the raise and lower clicks
     * send their commands through it.
     */
    private FragmentToActivityHelper dataPasser; // helps interact with activity
    /**
     * Takes the JSON reading string from the "data" extra and passes it to showReadings; it only
     * receives while registered between onStart and onStop.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String jsonString = intent.getExtras().getString("data");
            showReadings(jsonString);
        }
    };
    /**
     * Senders must broadcast with this exact action string for their readings to reach the
     * fragment.
     */
    private IntentFilter filter = new IntentFilter("checksMachineFragment");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_checks_machine, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Check for arguments
        String jsonString = getArguments().getString("data");
        // An initial snapshot passed as an argument is shown at once; a null or empty string is
        // skipped, so the labels keep their layout text.
        if (!TextUtils.isEmpty(jsonString)) {
            showReadings(jsonString);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here, paired with unregistering in onStop, keeps broadcasts from reaching
        // the fragment while it is stopped.
        getActivity().registerReceiver(broadcastReceiver, filter);
        // Listeners are attached on each start, after onViewCreated, because initInputs finds its
        // buttons through getView().
        initInputs();
    }


    @Override
    public void onStop() {
        super.onStop();
        if (broadcastReceiver != null) {
            // A failed unregister, for example when the receiver is not currently registered, is
            // caught so that stopping the fragment does not throw.
            try {
                getActivity().unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                if (logging) Log.d("console", "Error unregistering broadcast receiver", e);
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity is expected to implement FragmentToActivityHelper; if the cast
            // fails, the exception is caught and dataPasser stays null.
            dataPasser = (FragmentToActivityHelper) context;
        } catch (Exception e) {
            if (logging) Log.d("console", "Error attaching MyFragmentToActivityHandler", e);
        }
    }


    @Override
    public void onDetach() {
        // Clearing the reference keeps the fragment from holding on to the activity after it
        // detaches.
        dataPasser = null;
        super.onDetach();
    }


    private void showReadings(String jsonString) {
        // Posting to the UI thread ensures that the label updates run on the thread that owns the
        // views, whichever path called in.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Each key is handled on its own, so a message may carry any subset of
                    // readings and only those labels change; a malformed string or a wrongly typed
                    // value throws, is caught below and skips the remaining updates.
                    JSONObject ecuData = new JSONObject(jsonString);
                    if (ecuData.has("cpuToWifiFlags")) {
                        int flags = ecuData.getInt("cpuToWifiFlags");
                        // bit 1 set means the work cutout is active (bar up)
                        boolean workCutoutFlag = (flags & 2) != 0;
                        // Example: flags 6 (binary 110) gives 6 & 2 = 2, so the label reads "bar
                        // up"; flags 4 gives 4 & 2 = 0 and "bar down". All other bits are ignored.
                        if (workCutoutFlag) {
                            ((TextView) getView().findViewById(R.id.cmfWorkCutoutFlagTextView)).setText("bar up");
                        } else {
                            ((TextView) getView().findViewById(R.id.cmfWorkCutoutFlagTextView)).setText("bar down");
                        }
                    }
                    if (ecuData.has("coilRaise")) {
                        // The valve coil states are shown as the literal text true or false.
                        boolean coilRaise = ecuData.getBoolean("coilRaise");
                        ((TextView) getView().findViewById(R.id.cmfRaiseValveStatusTextView)).setText(Boolean.toString(coilRaise));
                    }
                    if (ecuData.has("coilLower")) {
                        boolean coilLower = ecuData.getBoolean("coilLower");
                        ((TextView) getView().findViewById(R.id.cmfLowerValveStatusTextView)).setText(Boolean.toString(coilLower));
                    }
                    if (ecuData.has("dac2Command")) {
                        // Integer readings are formatted with Locale.US, so the digits shown do
                        // not depend on the device locale.
                        int dac2Command = ecuData.getInt("dac2Command");
                        ((TextView) getView().findViewById(R.id.cmfAutoHydDacTextView)).setText(String.format(Locale.US,"%d", dac2Command));
                    }
                    // The depth calibration points are shown exactly as received; no conversion
                    // between ADC counts and millimetres happens here.
                    if (ecuData.has("resolvedDepthCalZeroAdc")) {
                        int resolvedDepthCalZeroAdc = ecuData.getInt("resolvedDepthCalZeroAdc");
                        ((TextView) getView().findViewById(R.id.cmfDepthCalZeroAdcTextView)).setText(String.format(Locale.US,"%d", resolvedDepthCalZeroAdc));
                    }
                    if (ecuData.has("resolvedDepthCalDownAdc")) {
                        int resolvedDepthCalDownAdc = ecuData.getInt("resolvedDepthCalDownAdc");
                        ((TextView) getView().findViewById(R.id.cmfDepthCalDownAdcTextView)).setText(String.format(Locale.US,"%d", resolvedDepthCalDownAdc));
                    }
                    if (ecuData.has("depthCalDownMm")) {
                        int depthCalDownMm = ecuData.getInt("depthCalDownMm");
                        ((TextView) getView().findViewById(R.id.cmfDepthCalDownMmTextView)).setText(String.format(Locale.US,"%d", depthCalDownMm));
                    }
                    // Target and actual depth each appear twice, as raw ADC counts and in
                    // millimetres, both taken straight from the message.
                    if (ecuData.has("targetDepthAdc")) {
                        int targetDepthAdc = ecuData.getInt("targetDepthAdc");
                        ((TextView) getView().findViewById(R.id.cmfTargetDepthAdcTextView)).setText(String.format(Locale.US,"%d", targetDepthAdc));
                    }
                    if (ecuData.has("resolvedDepthAdc")) {
                        int resolvedDepthAdc = ecuData.getInt("resolvedDepthAdc");
                        ((TextView) getView().findViewById(R.id.cmfActualDepthAdcTextView)).setText(String.format(Locale.US,"%d", resolvedDepthAdc));
                    }
                    if (ecuData.has("targetDepthMm")) {
                        int targetDepthMm = ecuData.getInt("targetDepthMm");
                        ((TextView) getView().findViewById(R.id.cmfTargetDepthMmTextView)).setText(String.format(Locale.US,"%d", targetDepthMm));
                    }
                    if (ecuData.has("actualDepthMm")) {
                        int actualDepthMm = ecuData.getInt("actualDepthMm");
                        ((TextView) getView().findViewById(R.id.cmfActualDepthMmTextView)).setText(String.format(Locale.US,"%d", actualDepthMm));
                    }
                } catch (Exception e) {
                    // Any failure, including a missing view once the fragment is gone, ends this
                    // update silently.
                    if (logging) Log.d("console", "error at showReadings", e);
                }
            }
        });
    }


    /**
     * Wires the raise and lower command buttons and their two info buttons, so it needs the view
     * to exist; a failed lookup is caught, and every listener after it is left unattached.
     */
    private void initInputs() {
        try {
            Button btnRaise = getView().findViewById(R.id.cmfRaiseBtn);
            btnRaise.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The command code comes from an integer resource and is sent to the activity
                    // as a JSON object under the "command" key.
                    int command = getContext().getResources().getInteger(R.integer.cmdManualImplementRaise);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject = JsonHelper.addJson(jsonObject, "command", command);
                    String jsonString = jsonObject.toString();
                    // The host activity decides how the command reaches the machine; this fragment
                    // only builds the message.
                    dataPasser.communicate(jsonString);
                }
            });

            Button btnLower = getView().findViewById(R.id.cmfLowerBtn);
            btnLower.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Same message shape as raise, carrying the lower command code instead.
                    int command = getContext().getResources().getInteger(R.integer.cmdManualImplementLower);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject = JsonHelper.addJson(jsonObject,"command", command);
                    String jsonString = jsonObject.toString();
                    dataPasser.communicate(jsonString);
                }
            });

            // Both info buttons show the same hydraulic test advice through DialogHelper with
            // identical arguments.
            getView().findViewById(R.id.cmfRaiseInfo).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage(
                            "Use this to test the hydraulic valve\nAnd to confirm the hoses are connected correctly\n" +
                                    "Tractors with Auto Hydraulics Feature may need to be moving\n" +
                                    "Auto Hydraulics controls the tractor remotes (no external valve)"
                    );
                    DialogHelper.showDialog(dialog,null,1500,8000);
                }
            });

            getView().findViewById(R.id.cmfLowerInfo).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage(
                            "Use this to test the hydraulic valve\nAnd to confirm the hoses are connected correctly\n" +
                                    "Tractors with Auto Hydraulics Feature may need to be moving\n" +
                                    "Auto Hydraulics controls the tractor remotes (no external valve)"
                    );
                    DialogHelper.showDialog(dialog,null,1500,8000);
                }
            });
        } catch (Exception e) {
            if (logging) Log.d("console", "error at initInputs", e);
        }
    }

}
