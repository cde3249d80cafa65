/*
 * Shows the GPS readings the ECU reports: position, speed, heading, fix, and the receiver's
 * hardware and software versions. onCreate only inflates the layout and wires the back and help
 * buttons. Every value shown arrives through onEcuSettingsDataUpdated, the SettingsActivity hook
 * that passes an EcuSettingsData snapshot. Each call rewrites all seven text views from that one
 * snapshot, so the screen always shows a single consistent reading.
 */
package tech.i4m.project.machineMenu.checks;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.text.DecimalFormat;

import tech.i4m.project.R;
import tech.i4m.project.SettingsActivity;
import tech.i4m.project.ecu.EcuSettingsData;

public class ChecksGpsActivity extends SettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_checks_gps);

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        findViewById(R.id.helpBtn).setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), ChecksGpsHelpDialog.class);
            startActivity(intent);
        });
    }

    @Override
    public void onEcuSettingsDataUpdated(EcuSettingsData ecuSettingsData) {

        // DecimalFormat built from a pattern uses the device's default locale, so the decimal
        // separator can vary by locale. For example, latitude 51.5 renders as "51.5000000" and a
        // speed of 12.34 renders as "12.3".
        DecimalFormat latLonFormatter = new DecimalFormat("0.0000000");
        DecimalFormat speedAndHeadingFormatter = new DecimalFormat("0.0");

        double latitude = ecuSettingsData.gpsLatitude;
        String latitudeDisplayString = latLonFormatter.format(latitude);
        TextView latitudeTextView = findViewById(R.id.checksGpsLat);
        latitudeTextView.setText(latitudeDisplayString);

        double longitude = ecuSettingsData.gpsLongitude;
        String longitudeDisplayString = latLonFormatter.format(longitude);
        TextView longitudeTextView = findViewById(R.id.checksGpsLon);
        longitudeTextView.setText(longitudeDisplayString);

        double speed = ecuSettingsData.gpsSpeedKmPerHour;
        String speedDisplayString = speedAndHeadingFormatter.format(speed);
        TextView speedTextView = findViewById(R.id.checksGpsSpeed);
        speedTextView.setText(speedDisplayString);

        double heading = ecuSettingsData.gpsHeading;
        String headingDisplayString = speedAndHeadingFormatter.format(heading);
        TextView headingTextView = findViewById(R.id.checksGpsHeading);
        headingTextView.setText(headingDisplayString);

        // The fix status and both version strings are shown exactly as the ECU supplies them, with
        // no formatting.
        String gpsFix = ecuSettingsData.gpsFix;
        TextView gpsFixTextView = findViewById(R.id.checksGpsFix);
        gpsFixTextView.setText(gpsFix);

        String gpsHardwareVersion = ecuSettingsData.gpsHardwareVersion;
        TextView hwTextView = findViewById(R.id.checksGpsHardwareVer);
        hwTextView.setText(gpsHardwareVersion);

        String gpsSoftwareVersion = ecuSettingsData.gpsSoftwareVersion;
        TextView swTextView = findViewById(R.id.checksGpsSoftwareVer);
        swTextView.setText(gpsSoftwareVersion);
    }

}
