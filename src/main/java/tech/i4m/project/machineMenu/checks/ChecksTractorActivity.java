/*
 * Tractor checks screen that shows the engine load and wheel slip control states along with the
 * ISO engine and speed values the ECU reports. Two buttons send setIsoLoadPgn or setIsoSlipPgn
 * through a fresh EcuComsController. The resulting setting comes back in the next ECU snapshot,
 * where onEcuSettingsDataUpdated turns it into the "1"/"2" message labels. Each snapshot also
 * recomputes a whole-percent slip figure and converts the speeds from metres per hour to
 * kilometres per hour.
 */
package tech.i4m.project.machineMenu.checks;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.util.Locale;

import tech.i4m.project.R;
import tech.i4m.project.SettingsActivity;
import tech.i4m.project.ecu.EcuComsController;
import tech.i4m.project.ecu.EcuComsControllerFactory;
import tech.i4m.project.ecu.EcuSettingsData;

public class ChecksTractorActivity extends SettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_checks_tractor);

        initInputs();
    }

    private void initInputs() {
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        findViewById(R.id.helpBtn).setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), ChecksTractorHelpDialog.class);
            startActivity(intent);
        });

        // These buttons do not update any labels themselves. The message labels change only when a
        // later snapshot reports a new isoPgnSettingLoad or isoPgnSettingSlip.
        findViewById(R.id.loadMessageBtn).setOnClickListener(v -> {
            EcuComsController ecuComsController = EcuComsControllerFactory.create(this);
            ecuComsController.setIsoLoadPgn();
        });

        findViewById(R.id.slipMessageBtn).setOnClickListener(v -> {
            EcuComsController ecuComsController = EcuComsControllerFactory.create(this);
            ecuComsController.setIsoSlipPgn();
        });
    }

    @Override
    public void onEcuSettingsDataUpdated(EcuSettingsData ecuSettingsData) {

        TextView engineLoadStatusTextView = findViewById(R.id.checksEngineLoadMonitorTextView1);
        TextView engineLoadDetailTextView = findViewById(R.id.checksEngineLoadMonitorTextView2);

        // When the control is disabled, the detail is empty and black, so the Normal/Overload
        // colour appears only when the control is enabled. Wheel slip below follows the same
        // rules.
        String engineLoadStatus = "Off";
        String engineLoadDetail = "";
        int engineLoadColor = ContextCompat.getColor(this, R.color.black);
        if (ecuSettingsData.isEngineLoadControlEnabled) {
            engineLoadStatus = "On";
            if (ecuSettingsData.isMaxEngineLoadTriggered) {
                engineLoadDetail = "Overload";
                engineLoadColor = ContextCompat.getColor(this, R.color.redDeep);
            } else {
                engineLoadDetail = "Normal";
                engineLoadColor = ContextCompat.getColor(this, R.color.greenDeep);
            }
        }

        engineLoadStatusTextView.setText(engineLoadStatus);
        engineLoadDetailTextView.setText(engineLoadDetail);
        engineLoadDetailTextView.setTextColor(engineLoadColor);


        TextView wheelSlipStatusTextView = findViewById(R.id.checksWheelSlipMonitorTextView1);
        TextView wheelSlipDetailTextView = findViewById(R.id.checksWheelSlipMonitorTextView2);

        String wheelSlipStatus = "Off";
        String wheelSlipDetail = "";
        int wheelSlipColor = ContextCompat.getColor(this, R.color.black);
        if (ecuSettingsData.isWheelSlipControlEnabled) {
            wheelSlipStatus = "On";
            if (ecuSettingsData.isMaxWheelSlipTriggered) {
                wheelSlipDetail = "Overload";
                wheelSlipColor = ContextCompat.getColor(this, R.color.redDeep);
            } else {
                wheelSlipDetail = "Normal";
                wheelSlipColor = ContextCompat.getColor(this, R.color.greenDeep);
            }
        }

        wheelSlipStatusTextView.setText(wheelSlipStatus);
        wheelSlipDetailTextView.setText(wheelSlipDetail);
        wheelSlipDetailTextView.setTextColor(wheelSlipColor);


        // Only a setting of exactly 1 selects "Engine load 2", and any other value, such as 0 or
        // 2, shows "Engine load 1". The slip setting below works the same way, while the wheel
        // speed label is always "Wheel speed 1".
        String engineLoadMsg = "Engine load 1";
        if (ecuSettingsData.isoPgnSettingLoad == 1) engineLoadMsg = "Engine load 2";
        TextView engineLoadMsgTextView = findViewById(R.id.checksMachineEngineLoadMsgTextView);
        engineLoadMsgTextView.setText(engineLoadMsg);

        int engineLoadPercent = ecuSettingsData.isoEngineLoadPercent;
        TextView isoEngineLoadPercentTextView = findViewById(R.id.checksMachineEngineLoadTextView);
        isoEngineLoadPercentTextView.setText(String.format(Locale.US, "%d", engineLoadPercent));

        int engineRpm = ecuSettingsData.isoEngineRpm;
        TextView engineRpmTextView = findViewById(R.id.checksMachineEngineRpmTextView);
        engineRpmTextView.setText(String.format(Locale.US, "%d", engineRpm));

        String wheelSpeedMsg = "Wheel speed 1";
        String gpsSpeedMsg = "Ground speed 1";
        if (ecuSettingsData.isoPgnSettingSlip == 1) gpsSpeedMsg = "Ground speed 2";
        TextView wheelSpeedMsgTextView = findViewById(R.id.checksMachineWheelSpeedMsgTextView);
        wheelSpeedMsgTextView.setText(wheelSpeedMsg);
        TextView gpsSpeedMsgTextView = findViewById(R.id.checksMachineGpsSpeedMsgTextView);
        gpsSpeedMsgTextView.setText(gpsSpeedMsg);

        int wheelSpeedMetresPerHr = ecuSettingsData.isoWheelSpeedMetresPerHr;
        int groundSpeedMetresPerHr = ecuSettingsData.isoGroundSpeedMetresPerHr;

        // Slip is computed only when the wheels are faster than the ground and ground speed
        // exceeds 200 m/h, and otherwise it shows 0. That guard also keeps the divisor above 200.
        // Integer division truncates the result, so wheel 10000 and ground 9050 give 950*100/10000
        // = 9, not 9.5.
        int slip = 0;
        if (wheelSpeedMetresPerHr > groundSpeedMetresPerHr && groundSpeedMetresPerHr > 200) {
            int delta = wheelSpeedMetresPerHr - groundSpeedMetresPerHr;
            slip = delta * 100 / wheelSpeedMetresPerHr;
        }
        TextView slipTextView = findViewById(R.id.checksMachineWheelSlipTextView);
        slipTextView.setText(String.format(Locale.US, "%d", slip));


        // Multiplying metres per hour by 0.001 gives km/h, which is shown to one decimal in the
        // default locale, so 9050 m/h shows as "9.1".
        DecimalFormat df = new DecimalFormat("0.0");
        String wheelSpeed = df.format(wheelSpeedMetresPerHr * 0.001);
        TextView wheelSpeedTextView = findViewById(R.id.checksMachineWheelSpeedTextView);
        wheelSpeedTextView.setText(wheelSpeed);

        String groundSpeed = df.format(groundSpeedMetresPerHr * 0.001);
        TextView groundSpeedTextView = findViewById(R.id.checksMachineGpsSpeedTextView);
        groundSpeedTextView.setText(groundSpeed);
    }

}
