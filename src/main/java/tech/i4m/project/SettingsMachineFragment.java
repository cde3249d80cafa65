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
import java.util.Locale;

import org.json.JSONObject;

/**
 * Machine settings page: the implement width and the max depth, as
 * machineMenu/settings/SettingsSwathWidthDialog and DepthCalibrationMaxDepthDialog show them.
 */
public class SettingsMachineFragment extends Fragment {
    private static boolean logging = false;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String jsonString = intent.getExtras().getString("data");
            showReadings(jsonString);
        }
    };
    private IntentFilter filter = new IntentFilter("settingsMachineFragment");


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_machine, container, false);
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
                    if (ecuData.has("swathWidthMm")) {
                        ((TextView) getView().findViewById(R.id.smfSwathWidthTextView)).setText(new DecimalFormat("#.##").format(ecuData.getInt("swathWidthMm") / 1000.0) + " m");
                    }
                    if (ecuData.has("depthCalDownMm")) {
                        ((TextView) getView().findViewById(R.id.smfMaxDepthTextView)).setText(String.format(Locale.US, "%d mm", ecuData.getInt("depthCalDownMm")));
                    }
                } catch (Exception e) {
                    if (logging) Log.d("console", "error at showReadings", e);
                }
            }
        });
    } // end showReadings()


}
