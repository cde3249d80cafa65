/*
 * Base for read-only pages that show an ECU reply given as a JSON string. The string arrives once
 * in the "data" argument when the view is created. It arrives again with each broadcast whose
 * action matches the name the subclass passes to the constructor, under the extra "data". Both
 * paths go through the private showReadings, which parses on the UI thread and hands the
 * JSONObject to the subclass's showReadings, which fills views through setText. The receiver is
 * registered in onStart and removed in onStop, so broadcasts only update the page while it is
 * started.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A read-only page of MachineMenuScreen, in the style of SettingsGpsFragment: it shows the ECU's
 * reply from its "data" argument and from each broadcast under its own action name.
 */
public abstract class EcuReplyFragment extends Fragment {
    private static boolean logging = false;

    private final int layoutResId;
    private final IntentFilter filter;
    /**
     * A single receiver instance is kept so that onStop unregisters the same object that onStart
     * registered.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String jsonString = intent.getExtras().getString("data");
            showReadings(jsonString);
        }
    };

    /**
     * The layout id is inflated in onCreateView. The action becomes the only action of the filter
     * used in onStart.
     */
    protected EcuReplyFragment(int layoutResId, String broadcastAction) {
        this.layoutResId = layoutResId;
        this.filter = new IntentFilter(broadcastAction);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(layoutResId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Load initial data via arguments
        String jsonString = this.getArguments().getString("data");
        // A missing or empty "data" argument shows nothing, so the layout's own text stays until
        // the first broadcast.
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
            // Unregistering a receiver that is not registered throws. The error is swallowed and
            // only logged when logging is on.
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            if (logging) Log.d("console", "Error unregistering broadcast receiver", e);
        }
    }

    private void showReadings(final String jsonString) {
        // Must run on UI thread
        getActivity().runOnUiThread(() -> {
            try {
                // Parse errors and any exception from the subclass are caught here. A malformed
                // reply therefore leaves the page as far as it got rather than ending the app.
                showReadings(new JSONObject(jsonString));
            } catch (Exception e) {
                if (logging) Log.d("console", "error at showReadings", e);
            }
        });
    }

    /** Shows the reply's values; runs on the UI thread. */
    protected abstract void showReadings(JSONObject ecuData) throws JSONException;

    /**
     * The found view is cast to TextView, so the id must name a TextView in this fragment's
     * layout.
     */
    protected void setText(int textViewResId, String text) {
        ((TextView) getView().findViewById(textViewResId)).setText(text);
    }
}
