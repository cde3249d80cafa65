/*
 * Dialog activity shown when the connection drops. One button opens the Wi-Fi settings. The cancel
 * button separates a quick press from a 2.5-second hold and returns "shutup" false or true to the
 * launching ComsActivity. The dialog closes itself when the server status reports CONNECTED; it
 * watches the status only between onResume and onPause.
 */
package tech.i4m.project.comsView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.Button;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;
import tech.i4m.project.udp.UdpServer;
import tech.i4m.project.udp.UdpServerFactory;
import tech.i4m.project.udp.UdpServerStatus;
import tech.i4m.project.utils.I4mObservable;
import tech.i4m.project.utils.I4mObserver;

/**
 * This activity is shown when the device becomes disconnected.
 */
public class ComsWarningDialog extends BaseActivity {
    /**
     * Used twice: ACTION_DOWN schedules the long-press result after this delay, and ACTION_UP
     * compares the press duration against it.
     */
    private static final int LONG_PRESS_TIME_MILLIS = 2500;
    /**
     * Bound to the main looper so the delayed finish runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DialogActivityTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_coms_warning);

        Button openWifiButton = findViewById(R.id.openWifiBtn);
        openWifiButton.setOnClickListener(v -> {
            Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(wifiSettingsIntent);
        });

        //button is considered a single press when released before LONG_PRESS_TIME_MILLIS
        //or considered a long press when held for LONG_PRESS_TIME_MILLIS

        findViewById(R.id.cancelBtn).setOnTouchListener((v, event) -> {
            // The listener consumes every event by returning true, so performClick is called here
            // for accessibility; it runs on every action, not only on release.
            v.performClick();

            switch (event.getAction()) {
                // Example: a press at t=0 schedules the shutup=true result for t=2500. A release
                // at t=1200 cancels it and sends shutup=false instead.
                case MotionEvent.ACTION_DOWN: {
                    v.setPressed(true);
                    //send a long press event (shutup = true) after LONG_PRESS_TIME_MILLIS
                    handler.postDelayed(() -> {
                        Intent data = new Intent();
                        // finish() delivers RESULT_OK with this extra to the launcher in
                        // ComsActivity.
                        data.putExtra("shutup", true);
                        setResult(RESULT_OK, data);
                        finish();
                    }, LONG_PRESS_TIME_MILLIS);
                    break;
                }
                // A hold of 3000 ms has already finished the dialog at 2500. Its release measures
                // 3000, which is not under 2500, so no second result is set.
                case MotionEvent.ACTION_UP: {
                    v.setPressed(false);
                    //cancel long press event
                    handler.removeCallbacksAndMessages(null);
                    //if button was quickly released, treat as a single press
                    if (event.getEventTime() - event.getDownTime() < LONG_PRESS_TIME_MILLIS) {
                        Intent data = new Intent();
                        data.putExtra("shutup", false);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                    break;
                }
                // A cancelled gesture drops the pending long press and sets no result.
                case MotionEvent.ACTION_CANCEL: {
                    v.setPressed(false);
                    //cancel long press event
                    handler.removeCallbacksAndMessages(null);
                    break;
                }
            }

            return true;
        });
    }

    /**
     * Any status other than CONNECTED, including null, leaves the dialog open.
     */
    private final I4mObserver<UdpServerStatus> udpServerStatusObserver =
            (object, udpServerStatus) -> {
                if (udpServerStatus == UdpServerStatus.CONNECTED) {
                    //ecu has been reconnected
                    finish();
                }
            };

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the removal in onPause, so the observer is attached only while this dialog
        // is resumed.
        UdpServer udpServer = UdpServerFactory.create(this);
        I4mObservable<UdpServerStatus> udpServerStatusObservable = udpServer.getServerStatusObservable();
        udpServerStatusObservable.addObserver(udpServerStatusObserver);
    }

    @Override
    protected void onPause() {
        super.onPause();

        UdpServer udpServer = UdpServerFactory.create(this);
        I4mObservable<UdpServerStatus> udpServerStatusObservable = udpServer.getServerStatusObservable();
        udpServerStatusObservable.removeObserver(udpServerStatusObserver);
    }
}
