/*
 * Shows a GPS settings screen where a seekbar sets a GPS distance on the controller and follows
 * the readings the controller sends. Readings arrive from the "data" argument and from broadcasts
 * on the "settingsGpsFragment" action, and showReadings maps the millimetre value onto the seekbar
 * position. When the user lifts their finger, the seekbar position is mapped back to millimetres
 * and sent as a JSON command through the host activity. The updateSeekbar flag is shared by both
 * paths, so incoming readings do not move the bar while the user is dragging it.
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
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import tech.i4m.project.helpers.FragmentToActivityHelper;
import tech.i4m.project.helpers.JsonHelper;

public class SettingsGpsFragment extends Fragment {
    private static boolean logging = false;

    private FragmentToActivityHelper dataPasser;

    private SeekBar overlapSeekbar;
    /**
     * True except while a drag is in progress; showReadings skips seekbar updates while it is
     * false.
     */
    private boolean updateSeekbar;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String jsonString = intent.getExtras().getString("data");
            showReadings(jsonString);
        }
    };
    private IntentFilter filter = new IntentFilter("settingsGpsFragment");


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_gps, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Load initial data via arguments
        String jsonString = this.getArguments().getString("data");
        if (!TextUtils.isEmpty(jsonString)) {
            showReadings(jsonString);
        }
    }


    @Override
    public void onStart() {
        // Restarting sets updateSeekbar back to true, so a drag cut short by onStop does not leave
        // readings blocked.
        super.onStart();

        // Setup seekbar
        updateSeekbar = true;
        overlapSeekbar = getView().findViewById(R.id.sgfOverlapSeekbar);

        // Register receiver to listen for broadcasts
        getActivity().registerReceiver(broadcastReceiver, filter);

        // Wire up inputs
        initInputs();
    }


    @Override
    public void onStop() {
        super.onStop();

        if (broadcastReceiver != null) {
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
            // Parent activity receives commands through this callback
            dataPasser = (FragmentToActivityHelper) context;
        } catch (Exception e) {
            if (logging) Log.d("console", "Error attaching MyFragmentToActivityHandler", e);
        }
    }


    @Override
    public void onDetach() {
        dataPasser = null;
        super.onDetach();
    }


    private void showReadings(final String jsonString) {
        // Must run on UI thread
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parse JSON into readable Java object
                    final JSONObject ecuData = new JSONObject(jsonString);

                    // Update GPS distance setting
                    if (ecuData.has("gpsDistanceMm") && updateSeekbar) {
                        double gpsDistanceMm = ecuData.getDouble("gpsDistanceMm");
                        // The cast binds before the division, so the double is truncated to whole
                        // millimetres and integer division then drops the remainder; for example,
                        // 3500.0 becomes 3.
                        int gpsDistanceMetre = (int) gpsDistanceMm / 1000;

                        // Convert GPS distance in metres to seekbar value:
                        // seekbar value = max - (metres - 1), or max when the distance is 0
                        int seekMin = overlapSeekbar.getMin();
                        int seekMax = overlapSeekbar.getMax();
                        // Example with a maximum of 10: 3 m gives 10 - 2 = 8, while 1 m and 0 m
                        // both give 10, so larger distances sit further left.
                        int seekbarVal = seekMax - (gpsDistanceMetre == 0 ? 0 : gpsDistanceMetre - 1);

                        // Ensure value is in range
                        if (seekbarVal >= seekMin && seekbarVal <= seekMax) {
                            overlapSeekbar.setProgress(seekbarVal);
                        }
                    }

                } catch (Exception e) {
                    if (logging) Log.d("console", "error at showReadings", e);
                }
            }
        });
    } // end showReadings()


    private void initInputs() {
        // GPS overlap seekbar
        overlapSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // ignore, read values when the user is finished scrubbing
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // stop monitoring periodic output from ECU so we don't overwrite user input
                updateSeekbar = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int seekbarVal = overlapSeekbar.getProgress();
                int numBars = overlapSeekbar.getMax();
                // The inverse of the mapping in showReadings, in whole metres: with a maximum of
                // 10, position 8 gives (10 - 8 + 1) * 1000 = 3000 mm and position 10 gives 1000,
                // so a reading of 0 comes back as 1000 once sent.
                int gpsDistanceMm = (numBars - seekbarVal + 1) * 1000;

                int command = getContext().getResources().getInteger(R.integer.cmdSetGpsDistance);
                String jsonString = JsonHelper.addJson(
                        JsonHelper.addJson(new JSONObject(), "command", command), "data", gpsDistanceMm).toString();
                // The payload is {"command": n, "data": mm}, with n taken from the
                // cmdSetGpsDistance resource.
                dataPasser.communicate(jsonString);

                // re-start monitoring
                updateSeekbar = true;
            }
        });


    }  // end initInputs()


}
