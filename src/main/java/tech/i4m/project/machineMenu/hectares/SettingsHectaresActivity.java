/*
 * Offers two hectare actions. One zeroes the current job's hectare count through the map files
 * catalog and then shows a DONE message. The other opens the fine-tune dialog, where the hectare
 * factor is adjusted as a percentage.
 */
package tech.i4m.project.machineMenu.hectares;

import android.content.Intent;
import android.os.Bundle;

import tech.i4m.project.R;
import tech.i4m.project.comsView.ComsActivity;
import tech.i4m.project.file.MapFilesCatalog;
import tech.i4m.project.file.MapFilesCatalogFactory;
import tech.i4m.project.message.I4mMessage;
import tech.i4m.project.message.I4mMessageType;

/**
 * Hectare settings: zero the job hectares or open the hectare fine-tune dialog
 */
public class SettingsHectaresActivity extends ComsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_hectares);

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        findViewById(R.id.zeroHaBtn).setOnClickListener(v -> {
            // A new catalog is obtained on each press, so the zeroing acts on the state at the
            // moment of the press.
            MapFilesCatalog mapFilesCatalog = MapFilesCatalogFactory.fromJobWorkMode(this);
            mapFilesCatalog.zeroJobHectares();
            startMessageActivity(new I4mMessage(I4mMessageType.DONE));
        });

        findViewById(R.id.fineTuneHaBtn).setOnClickListener(v -> {
            // The fine-tune dialog is started without finishing this screen, so closing it returns
            // here.
            final Intent intent = new Intent(getApplicationContext(), SettingsHectaresFineTuneDialog.class);
            startActivity(intent);
        });
    }
}
