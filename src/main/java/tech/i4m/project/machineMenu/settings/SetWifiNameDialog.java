/*
 * Shows a fixed list of machine network names as a dialog. Picking one sends it to the ECU as the
 * network name, returns it to the caller as an OK result, and closes with no transition animation.
 * Until the list is shown, tapping the main view closes the dialog. loadListView then shows the
 * list and removes that tap handler, which is why onCreate calls initInputs first. The arrow
 * buttons scroll the list two items at a time.
 */
package tech.i4m.project.machineMenu.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;
import tech.i4m.project.ecu.EcuComsController;
import tech.i4m.project.ecu.EcuComsControllerFactory;
import tech.i4m.project.utils.ListView1Adapter;

public class SetWifiNameDialog extends BaseActivity {
    private final boolean logging = false;
    ListView1Adapter adapter;
    List<String> listOfWifiNames;
    /**
     * True until loadListView has shown the list; initInputs reads it to decide whether to add the
     * close-on-tap handler.
     */
    private boolean listViewInvisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(R.style.DialogActivityTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_set_wifi_name);

        // Set before initInputs, which depends on it being true to install the close handler.
        listViewInvisible = true;

        initInputs();
        loadListView();
    }

    private void initInputs() {
        // while the list is hidden, pressing the main view closes the dialog
        if (listViewInvisible == true) {
            findViewById(R.id.main).setOnClickListener(v -> {
                finish();
                // Passing 0 for both animations closes the dialog with no exit transition.
                overridePendingTransition(0, 0);
            });
        }

        final ListView listView = findViewById(R.id.wifiNameListView);

        // arrow up, scroll up
        findViewById(R.id.listViewArrowUp).setOnClickListener(v -> {
            // The offset counts adapter positions, not pixels, so each press moves two items.
            listView.smoothScrollByOffset(-2);
        });

        // arrow down, scroll down
        findViewById(R.id.listViewArrowDown).setOnClickListener(v -> {
            listView.smoothScrollByOffset(2);
        });
    }

    // make sure onCreate() is called before this function
    void loadListView() {
        try {

            // The list is rebuilt on each call. The five machine names and the recovery entry are
            // fixed here and are not read from the ECU.
            listOfWifiNames = new ArrayList<>();
            listOfWifiNames.add("MACHINE WIFI 1");
            listOfWifiNames.add("MACHINE WIFI 2");
            listOfWifiNames.add("MACHINE WIFI 3");
            listOfWifiNames.add("MACHINE WIFI 4");
            listOfWifiNames.add("MACHINE WIFI 5");
            listOfWifiNames.add("RECOVERY MODE");

            adapter = new ListView1Adapter(this, listOfWifiNames);
            final ListView listView = findViewById(R.id.wifiNameListView);

            if (listViewInvisible == true) {
                // show the list and stop the main view from closing the dialog
                listViewInvisible = false;
                // Clearing the listener undoes the handler from initInputs, so tapping the main
                // view no longer closes the dialog once the list is visible.
                findViewById(R.id.main).setOnClickListener(null);
                findViewById(R.id.wifiNameListView).setVisibility(View.VISIBLE);
            }

            listView.setAdapter(adapter);


            listView.setOnItemClickListener((adapterView, view, rowClicked, l) -> {

                // rowClicked is the adapter position, which indexes the same list the adapter was
                // built from.
                final String name = listOfWifiNames.get(rowClicked);

                final EcuComsController ecuComsController = EcuComsControllerFactory.create(this);
                // The name is sent to the ECU before the result is set and the dialog closes.
                ecuComsController.setNetworkName(name);

                final Intent data = new Intent();
                // The caller receives the chosen name under "stringResult", with "dataIsValid" set
                // to true.
                data.putExtra("dataIsValid", true);
                data.putExtra("stringResult", name);

                setResult(Activity.RESULT_OK, data);

                finish();
                overridePendingTransition(0, 0);
            });

        } catch (Exception e) {
            // An exception while building the list is caught here and logged only when logging is
            // enabled.
            if (logging) {
                Log.d("console", "exception at loadListView", e);
            }
        }
    }

}
