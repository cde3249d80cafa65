package tech.i4m.project.comsView;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;
import tech.i4m.project.udp.UdpRxHandler;
import tech.i4m.project.udp.UdpServer;
import tech.i4m.project.udp.UdpServerFactory;
import tech.i4m.project.utils.I4mObservable;
import tech.i4m.project.utils.I4mObserver;

/**
 * This activity is shown when the device becomes occupied, either by an
 * application running directly on the device or by another remote device.
 */
public class ComsOccupiedDialog extends BaseActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final int LONG_PRESS_TIME_MILLIS = 2500; //must hold for 2.5 seconds to elapse to shut up

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the dialog theme is in place when the window is created.
        setTheme(R.style.DialogActivityTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_coms_occupied);

        //button is considered a single press when released before LONG_PRESS_TIME_MILLIS
        //or considered a long press when held for LONG_PRESS_TIME_MILLIS

        findViewById(R.id.okBtn).setOnTouchListener((v, event) -> {
            v.performClick();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    v.setPressed(true);
                    //send a long press event (shutup = true) after LONG_PRESS_TIME_MILLIS
                    handler.postDelayed(() -> {
                        Intent data = new Intent();
                        data.putExtra("shutup", true);
                        setResult(RESULT_OK, data);
                        finish();
                    }, LONG_PRESS_TIME_MILLIS);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    v.setPressed(false);
                    //cancel long press event
                    handler.removeCallbacksAndMessages(null);
                    //if button was quickly released, treat as a single press
                    if (event.getEventTime() - event.getDownTime() < LONG_PRESS_TIME_MILLIS) {
                        // Example: a release after 800 ms gives 800 < 2500, a plain dismissal. If
                        // the button was held 2500 ms or more, the delayed callback has already
                        // finished with shutup=true, so no second result is set.
                        Intent data = new Intent();
                        data.putExtra("shutup", false);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                    break;
                }
                // A cancelled gesture sets no result and leaves the dialog open.
                case MotionEvent.ACTION_CANCEL: {
                    v.setPressed(false);
                    //cancel long press event
                    handler.removeCallbacksAndMessages(null);
                    break;
                }
            }

            // Consuming ACTION_DOWN is what makes the view receive the following ACTION_UP or
            // ACTION_CANCEL.
            return true;
        });
    }

    /**
     * Only an explicit false closes the popup, and null leaves it open. Finishing here sets no
     * result, so ComsActivity treats it as cancelled.
     */
    private final I4mObserver<Boolean> ecuOccupiedObserver = (object, isEcuOccupied) ->  {
        //close the popup when device is no longer occupied
        if (isEcuOccupied == Boolean.FALSE) {
            //ecu is no longer occupied
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // The observer is attached only between onResume and onPause. onPause must reach the same
        // observable to remove it.
        UdpServer udpServer = UdpServerFactory.create(this);
        UdpRxHandler udpRxHandler = udpServer.getRxHandler();
        I4mObservable<Boolean> ecuOccupiedObservable = udpRxHandler.getEcuOccupiedObservable();
        ecuOccupiedObservable.addObserver(ecuOccupiedObserver);
    }

    @Override
    protected void onPause() {
        super.onPause();

        UdpServer udpServer = UdpServerFactory.create(this);
        UdpRxHandler udpRxHandler = udpServer.getRxHandler();
        I4mObservable<Boolean> ecuOccupiedObservable = udpRxHandler.getEcuOccupiedObservable();
        ecuOccupiedObservable.removeObserver(ecuOccupiedObserver);
    }
}
