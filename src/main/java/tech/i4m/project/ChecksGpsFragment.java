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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * GPS checks page: position, speed, heading, fix and GPS versions, as
 * machineMenu/checks/ChecksGpsActivity shows them.
 */
public class ChecksGpsFragment extends Fragment {
    private static boolean logging = false;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String jsonString = intent.getExtras().getString("data");
            showReadings(jsonString);
        }
    };
    private IntentFilter filter = new IntentFilter("checksGpsFragment");


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_checks_gps, container, false);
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
        super.onStart();

        // Register receiver to listen for broadcasts
        getActivity().registerReceiver(broadcastReceiver, filter);
    }


    @Override
    public void onStop() {
        super.onStop();

        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            if (logging) Log.d("console", "Error unregistering broadcast receiver", e);
        }
    }


    private void showReadings(final String jsonString) {
        // Must run on UI thread
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject ecuData = new JSONObject(jsonString);
                    if (ecuData.has("gpsLat")) {
                        ((TextView) getView().findViewById(R.id.cgfLatTextView)).setText(new DecimalFormat("0.0000000").format(ecuData.getDouble("gpsLat")));
                    }
                    if (ecuData.has("gpsLon")) {
                        ((TextView) getView().findViewById(R.id.cgfLonTextView)).setText(new DecimalFormat("0.0000000").format(ecuData.getDouble("gpsLon")));
                    }
                    if (ecuData.has("gpsSpeedKmPerHour")) {
                        ((TextView) getView().findViewById(R.id.cgfSpeedTextView)).setText(new DecimalFormat("0.0").format(ecuData.getDouble("gpsSpeedKmPerHour")));
                    }
                    if (ecuData.has("gpsHeading")) {
                        ((TextView) getView().findViewById(R.id.cgfHeadingTextView)).setText(new DecimalFormat("0.0").format(ecuData.getDouble("gpsHeading")));
                    }
                    if (ecuData.has("gpsFix")) {
                        ((TextView) getView().findViewById(R.id.cgfFixTextView)).setText(ecuData.getString("gpsFix"));
                    }
                    if (ecuData.has("gpsHardwareVersion")) {
                        ((TextView) getView().findViewById(R.id.cgfHardwareVerTextView)).setText(ecuData.getString("gpsHardwareVersion"));
                    }
                    if (ecuData.has("gpsSoftwareVersion")) {
                        ((TextView) getView().findViewById(R.id.cgfSoftwareVerTextView)).setText(ecuData.getString("gpsSoftwareVersion"));
                    }
                } catch (Exception e) {
                    if (logging) Log.d("console", "error at showReadings", e);
                }
            }
        });
    } // end showReadings()


}
