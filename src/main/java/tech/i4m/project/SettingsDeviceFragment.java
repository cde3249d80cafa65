/*
 * Shows a device settings screen that displays the controller's current network name and turns
 * button taps into JSON command messages for the host activity. Readings arrive in two ways: from
 * the fragment's "data" argument when the view is created, and later from broadcasts on the
 * "settingsDeviceFragment" action. Both go through showReadings on the UI thread. Commands are
 * JSON objects holding an integer "command" read from resources, plus "data" when a value is
 * needed, and are handed to the activity through the FragmentToActivityHelper captured in
 * onAttach. Destructive actions need a confirm dialog first, and changing the network name runs as
 * a chain of four dialogs: warning, selection, confirmation and reboot notice.
 */
package tech.i4m.project;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tech.i4m.project.helpers.DialogHelper;
import tech.i4m.project.helpers.FragmentToActivityHelper;
import tech.i4m.project.helpers.JsonHelper;

public class SettingsDeviceFragment extends Fragment {
    /**
     * Gates every debug log call in this class; while it is false, caught exceptions are swallowed
     * without any output.
     */
    private static boolean logging = false;

    /**
     * Set in onAttach when the host context implements FragmentToActivityHelper and cleared in
     * onDetach; every command goes out through it, so sends only work between those two callbacks.
     */
    private FragmentToActivityHelper dataPasser;

    /**
     * Created once per fragment instance and registered only between onStart and onStop, so
     * broadcasts that arrive while the fragment is stopped are not shown.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry its JSON payload as a string extra named "data", the same
            // key the fragment arguments use.
            String jsonString = intent.getExtras().getString("data");
            showReadings(jsonString);
        }
    };
    /**
     * Matches only intents whose action is exactly "settingsDeviceFragment".
     */
    private IntentFilter filter = new IntentFilter("settingsDeviceFragment");

    private String[] networkNames = {
            "MACHINE WIFI 1",
            "MACHINE WIFI 2",
            "MACHINE WIFI 3",
            "MACHINE WIFI 4",
            "MACHINE WIFI 5",
            "RECOVERY MODE",
    };

    /**
     * Counts taps on the hidden setup button for the fragment instance's lifetime; it is never
     * reset, so once the fifth tap reveals the extra layouts, later taps keep them visible.
     */
    int secretCounter = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings_device, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Load initial data via arguments
        String jsonString = this.getArguments().getString("data");
        // An empty or missing "data" string skips the first render, leaving the readout at its
        // layout default until a broadcast arrives.
        if (!TextUtils.isEmpty(jsonString)) {
            showReadings(jsonString);
        }
    }


    @Override
    public void onStart() {
        // Registering here pairs with the unregister in onStop, and initInputs runs on every
        // start, replacing the click listeners set by the previous start.
        super.onStart();

        // Register receiver to listen for broadcasts
        getActivity().registerReceiver(broadcastReceiver, filter);

        // Wire up inputs
        initInputs();
    }


    @Override
    public void onStop() {
        super.onStop();

        // Any exception from unregistering, such as when the receiver is not currently registered,
        // is caught so onStop still completes.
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

        // A host that does not implement FragmentToActivityHelper throws ClassCastException here;
        // it is caught, leaving dataPasser null.
        try {
            // Parent activity receives commands through this callback
            dataPasser = (FragmentToActivityHelper) context;
        } catch (Exception e) {
            if (logging) Log.d("console", "Error attaching MyFragmentToActivityHandler", e);
        }
    }


    @Override
    public void onDetach() {
        // Clearing the reference before super.onDetach drops the link to the departing activity.
        dataPasser = null;
        super.onDetach();
    }


    /**
     * Parses one JSON payload and updates the network name readout; the work is posted through
     * runOnUiThread, which runs it at once when already on the UI thread, because views may only
     * be touched there.
     */
    private void showReadings(final String jsonString) {
        // Must run on UI thread
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parse JSON into readable Java object
                    final JSONObject ecuData = new JSONObject(jsonString);

                    // Network name
                    if (ecuData.has("networkName")) {
                        String networkName = ecuData.getString("networkName");
                        // An absent key or empty string leaves the previous text in place, so
                        // payloads without a name do not blank the readout.
                        if (!TextUtils.isEmpty(networkName)) {
                            ((TextView) getView().findViewById(R.id.sdfNetworkNameReadoutTextView)).setText(networkName);
                        }
                    }

                } catch (Exception e) {
                    // Malformed JSON or a missing view ends up here, and that update is dropped.
                    if (logging) Log.d("console", "error at showReadings", e);
                }
            }
        });
    } // end showReadings()


    /**
     * Attaches click handlers to each control of the layout; it relies on getView, so it can only
     * run after onCreateView has returned a view, as it does from onStart.
     */
    private void initInputs() {
        // Factory Setup button
        getView().findViewById(R.id.sdfFactorySetupBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                factorySetupDialog();
            }
        });

        // Tapping the description text opens an explanation rather than running the action itself.
        getView().findViewById(R.id.sdfFactorySetupDescription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                factorySetupInfoDialog();
            }
        });

        // Reset All button
        getView().findViewById(R.id.sdfResetAllBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAllDialog();
            }
        });

        getView().findViewById(R.id.sdfResetAllDescription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAllInfoDialog();
            }
        });

        // Network name
        getView().findViewById(R.id.sdfNetworkNameContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNetworkNameStep1();
            }
        });

        // Secret factory save & init defaults
        getView().findViewById(R.id.buttonSetupDeviceSecret).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: taps one to four only raise the counter; the fifth makes it 5, which
                // passes the > 4 test and shows both layouts.
                secretCounter++;
                if (secretCounter > 4) {
                    getView().findViewById(R.id.layoutSetupDeviceFactorySave).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.layoutSetupDeviceInitEeprom).setVisibility(View.VISIBLE);
                }
            }
        });

        getView().findViewById(R.id.buttonSetupDeviceFactorySave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The command code comes from an integer resource, so the payload is {"command":
                // n} with n defined in the resource files.
                int command = getContext().getResources().getInteger(R.integer.cmdSaveFactory);
                String jsonString = JsonHelper.addJson(new JSONObject(), "command", command).toString();
                // Sent straight away with no confirmation step, unlike the factory-load and reset
                // actions.
                dataPasser.communicate(jsonString);

                AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                ad.setMessage("Saving factory setup");
                // Feedback dialog only; it does not wait for or report any reply from the
                // controller.
                DialogHelper.showDialog(ad, null, null, 2000);
            }
        });

        getView().findViewById(R.id.buttonSetupDeviceInitEeprom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same single-key payload as the factory save, with a different command resource.
                int command = getContext().getResources().getInteger(R.integer.cmdInitNewEeprom);
                String jsonString = JsonHelper.addJson(new JSONObject(), "command", command).toString();
                dataPasser.communicate(jsonString);

                AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                ad.setMessage("Wiping and resetting\nController and Wi-Fi will reboot");
                DialogHelper.showDialog(ad, null, null, 3000);
            }
        });
    }


    /**
     * Shows an explanatory message only; no command is sent.
     */
    public void factorySetupInfoDialog() {
        try {
            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
            ad.setMessage("These are the settings and calibrations that were saved when the machine was setup at the factory");
            DialogHelper.showDialog(ad, null, 1000, 5000);
        } catch (Exception e) {
            if (logging) Log.d("console", "error at factorySetupInfoDialog", e);
        }
    }


    /**
     * Two-step flow: the command is sent only from the positive button, so Cancel or dismissing
     * the dialog sends nothing.
     */
    public void factorySetupDialog() {
        try {
            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
            ad.setMessage("OK to load factory setup?");
            ad.setNegativeButton("Cancel", null);
            ad.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // getContext is read when the button is tapped, after the dialog was built,
                    // not when the listener was created.
                    int command = getContext().getResources().getInteger(R.integer.cmdResetFactory);
                    String jsonString = JsonHelper.addJson(new JSONObject(), "command", command).toString();
                    dataPasser.communicate(jsonString);

                    // A second builder, shadowing the outer one, shows the reboot notice after the
                    // command is handed off.
                    AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                    ad.setMessage("Loading factory setup\nController and Wi-Fi will reboot");
                    DialogHelper.showDialog(ad, null, null, 3000);
                }
            });
            // Failures while building or showing the dialog are caught below and logged only when
            // logging is enabled.
            DialogHelper.showDialog(ad, null, null, null);
        } catch (Exception e) {
            if (logging) Log.d("console", "error at factorySetupDialog", e);
        }
    }


    /**
     * Information only, the reset counterpart of factorySetupInfoDialog.
     */
    public void resetAllInfoDialog() {
        try {
            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
            ad.setMessage("Everything will be reset to defaults\nThe factory setup will still be available");
            DialogHelper.showDialog(ad, null, 1000, 4000);
        } catch (Exception e) {
            if (logging) Log.d("console", "error at resetAllInfoDialog", e);
        }
    }


    /**
     * Same confirm-then-send pattern as factorySetupDialog, using the reset-controller command.
     */
    public void resetAllDialog() {
        try {
            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
            ad.setMessage("OK to reset the controller?");
            ad.setNegativeButton("Cancel", null);
            ad.setPositiveButton("Reset", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    int command = getContext().getResources().getInteger(R.integer.cmdResetController);
                    String jsonString = JsonHelper.addJson(new JSONObject(), "command", command).toString();
                    dataPasser.communicate(jsonString);

                    AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                    ad.setMessage("Resetting\nController and Wi-Fi will reboot");
                    DialogHelper.showDialog(ad, null, null, 3000);
                }
            });
            DialogHelper.showDialog(ad, null, null, null);
        } catch (Exception e) {
            if (logging) Log.d("console", "error at resetAllDialog", e);
        }
    }


    // Change network name
    public void setNetworkNameStep1() {
        // First dialog of the network name chain; it only warns, and its positive button opens the
        // selection list in setNetworkNameStep2.
        try {
            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
            ad.setMessage("Each machine must use a different network\nThis prevents the tablet connecting to the wrong machine\nIf GPS is installed, make sure it is connected\nIf GPS won't connect, switch network to RECOVERY MODE");
            ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            ad.setPositiveButton("Select New Network", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    setNetworkNameStep2();
                }
            });
            DialogHelper.showDialog(ad, null, 1400, null);
        } catch (Exception e) {
            if (logging) Log.d("console", "error at setNetworkNameStep1", e);
        }
    }


    /**
     * Lists the six selectable names in a dialog pinned to the top of the window; picking one
     * hands that exact string to setNetworkNameStep3.
     */
    public void setNetworkNameStep2() {
        try {
            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());

            // The list order matches the index i passed to the item click handler, so names.get(i)
            // returns the tapped entry.
            final List<String> names = new ArrayList<>();
            names.add("MACHINE WIFI 1");
            names.add("MACHINE WIFI 2");
            names.add("MACHINE WIFI 3");
            names.add("MACHINE WIFI 4");
            names.add("MACHINE WIFI 5");
            names.add("RECOVERY MODE");

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Get the Item from ListView
                    View view = super.getView(position, convertView, parent);
                    // Increase font sizes etc
                    TextView tv = view.findViewById(android.R.id.text1);
                    // The 28 is in scaled pixels and the height of 100 is in pixels, which
                    // enlarges each row for touch use.
                    tv.setTextSize(28);
                    tv.setHeight(100);
                    return view;
                }
            };

            // The -1 starts the list with no item checked, so any tap is a fresh choice.
            ad.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String newName = names.get(i);
                    setNetworkNameStep3(newName);
                    // Cancelling closes only the list; the confirmation dialog opened by step 3
                    // stays on screen.
                    dialogInterface.cancel();
                }
            });

            // Creating the dialog here gives access to its window, whose gravity is set before
            // show().
            final AlertDialog dialog = ad.create();
            dialog.getWindow().setGravity(Gravity.TOP);
            dialog.show();

        } catch (Exception e) {
            if (logging) Log.d("console", "error at setNetworkNameStep2", e);
        }
    }


    /**
     * Confirms the chosen name; only the Yes button sends a command, with payload {"command": n,
     * "data": newName}.
     */
    public void setNetworkNameStep3(final String newName) {
        try {
            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
            ad.setMessage("OK to use this network?         " + newName + "\n");
            ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Send new network name to ECU
                    int command = getContext().getResources().getInteger(R.integer.cmdSetNetworkName);
                    JSONObject jsonObject = JsonHelper.addJson(new JSONObject(), "command", command);
                    String jsonString = JsonHelper.addJson(jsonObject, "data", newName).toString();
                    // The readout is updated locally right after sending, without waiting for the
                    // controller to echo the new name.
                    dataPasser.communicate(jsonString);

                    // Display name on screen
                    ((TextView) getView().findViewById(R.id.sdfNetworkNameReadoutTextView)).setText(newName);

                    // Show dialog: controller is rebooting & change tablet settings
                    setNetworkNameStep4();
                }
            });
            DialogHelper.showDialog(ad, null, 1100, null);
        } catch (Exception e) {
            if (logging) Log.d("console", "error at setNetworkNameStep3", e);
        }
    }


    /**
     * Final notice of the chain; it sends nothing and only tells the user to reconnect the tablet
     * to the chosen network.
     */
    public void setNetworkNameStep4() {
        try {
            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
            ad.setMessage("Controller is rebooting\nGo to tablet settings and connect to new network");
            DialogHelper.showDialog(ad, null, 1100, 3000);
        } catch (Exception e) {
            if (logging) Log.d("console", "error at setNetworkNameStep4", e);
        }
    }


}
