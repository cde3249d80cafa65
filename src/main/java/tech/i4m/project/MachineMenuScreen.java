/*
 * Hosts the machine settings and checks pages. It swaps fragments into one frame and polls the ECU
 * over HTTP about once a second while the page is open. onCreate picks the first fragment from the
 * fragmentId extra and starts polling through refreshData. Each sendToEcu call enqueues a POST,
 * then its finally block schedules the next refreshData one second later on loopHandler; onPause
 * ends the chain by clearing pageOpen and removing the pending post. Each reply is kept in
 * lastResponse, broadcast under the action named by activeFragmentId and checked for the GPS flag.
 * Fragments send commands through communicate and switch pages through openNewFragment.
 */
package tech.i4m.project;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import tech.i4m.project.helpers.FragmentToActivityHelper;
import tech.i4m.project.helpers.JsonHelper;
import tech.i4m.project.udp.UdpConfig;

public class MachineMenuScreen extends AppCompatActivity implements FragmentToActivityHelper {

    private static boolean logging = false;
    /**
     * Static, so it is shared by every instance. Once onPause clears it, restartProcessLoop
     * schedules nothing more until onResume sets it again.
     */
    private static boolean pageOpen;
    /**
     * Holds the last known link state, so the tick or cross icon is redrawn only when a call's
     * outcome differs from the previous one; onCreate resets it to false so the first successful
     * reply shows the tick.
     */
    private static boolean comsOnline;
    /**
     * Created on the main thread, so queued polls run there; onPause and restartProcessLoop both
     * clear all of its pending posts.
     */
    Handler loopHandler = new Handler();
    /**
     * Body of the most recent ECU reply, handed to each newly loaded fragment as its data
     * argument; empty until the first reply arrives.
     */
    String lastResponse = "";
    /**
     * Button currently drawn in the accent colour; highlightButton resets it to the primary colour
     * before marking the next one.
     */
    Button activeBtn;
    /**
     * Also serves as the broadcast action for replies, so it must match the id the shown fragment
     * listens on; each button handler sets it alongside loadFragment.
     */
    String activeFragmentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_machine_menu_screen);

        pageOpen = true;
        comsOnline = false;

        Bundle b = getIntent().getExtras();

        if (b != null) {
            String openPage = b.getString("fragmentId");

            activeFragmentId = openPage;

            // Only the hectares and GPS ids open a page here; any other id is stored in
            // activeFragmentId without loading a fragment or highlighting a button.
            switch (openPage) {
                case "settingsHectaresFragment":
                    // Reveals the settings bar so that the highlighted button is on screen.
                    findViewById(R.id.linearLayoutMachineSettings).setVisibility(View.VISIBLE);
                    highlightButton(findViewById(R.id.buttonMachineSetupHectares));
                    loadFragment(new SettingsHectaresFragment());
                    break;
                case "settingsGpsFragment":
                    findViewById(R.id.linearLayoutMachineSettings).setVisibility(View.VISIBLE);
                    highlightButton(findViewById(R.id.buttonMachineSetupGps));
                    loadFragment(new SettingsGpsFragment());
                    break;
            }
        } else {
            // Without extras the hectares page opens, but no button is highlighted.
            activeFragmentId = "settingsHectaresFragment";
            loadFragment(new SettingsHectaresFragment());
        }

        // Hides the navigation bar; in sticky immersive mode a swipe reveals it briefly before it
        // hides again.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        View decorView = getWindow().getDecorView();

        decorView.setSystemUiVisibility(uiOptions);

        initButtons();

        // Sends the first poll at once; the finally block in sendToEcu then keeps the one-second
        // loop going.
        refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();

        pageOpen = false;
        // Drops the next scheduled poll, which sendToEcu posted right after enqueuing its request;
        // a call still in flight can still deliver its reply to the views.
        loopHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the polling that onPause stopped; after onCreate it only reschedules its poll.
        pageOpen = true;
        restartProcessLoop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch while a view holds focus, such as a text field, closes the soft keyboard and
        // moves focus to the fragment frame before the touch is dispatched as usual.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            findViewById(R.id.frameLayoutMachine).requestFocus();
        }

        return super.dispatchTouchEvent( ev );
    }

    /**
     * The home button closes the activity. Each sub-page button loads its fragment, sets
     * activeFragmentId and highlights itself. The two section buttons swap the settings and checks
     * bars and open their first page.
     */
    void initButtons() {
        Button homeBtn = findViewById(R.id.buttonMachineHome);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final Button btnHectares = findViewById(R.id.buttonMachineSetupHectares);
        btnHectares.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new SettingsHectaresFragment());
                activeFragmentId = "settingsHectaresFragment";
                highlightButton(btnHectares);
            }
        });
        final Button btnSetupMachine = findViewById(R.id.buttonMachineSetupMachine);
        btnSetupMachine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new SettingsMachineFragment());
                activeFragmentId = "settingsMachineFragment";
                highlightButton(btnSetupMachine);
            }
        });
        final Button btnSetupGps = findViewById(R.id.buttonMachineSetupGps);
        btnSetupGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new SettingsGpsFragment());
                activeFragmentId = "settingsGpsFragment";
                highlightButton(btnSetupGps);
            }
        });
        final Button btnSetupDevice = findViewById(R.id.buttonMachineSetupDevice);
        btnSetupDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new SettingsDeviceFragment());
                activeFragmentId = "settingsDeviceFragment";
                highlightButton(btnSetupDevice);
            }
        });
        Button btnSettings = findViewById(R.id.buttonMachineSettings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the checks bar and slides in the settings bar only if it is hidden, so
                // repeated taps don't replay the animation.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout layoutChecks = findViewById(R.id.linearLayoutMachineChecks);
                        if (layoutChecks.getVisibility() == View.VISIBLE) {
                            layoutChecks.setVisibility(View.GONE);
                        }
                        LinearLayout llMachineSettings = findViewById(R.id.linearLayoutMachineSettings);
                        if (llMachineSettings.getVisibility() == View.GONE) {
                            animate(llMachineSettings);
                        }
                    }
                });
                // Hectares is the default page of the settings section.
                loadFragment(new SettingsHectaresFragment());
                activeFragmentId = "settingsHectaresFragment";
                highlightButton(btnHectares);
            }
        });
        final Button btnChecksMachine = findViewById(R.id.buttonMachineDiagMachine);
        btnChecksMachine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new ChecksMachineFragment());
                activeFragmentId = "checksMachineFragment";
                highlightButton(btnChecksMachine);
            }
        });
        final Button btnChecksGps = findViewById(R.id.buttonMachineDiagGps);
        btnChecksGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new ChecksGpsFragment());
                activeFragmentId = "checksGpsFragment";
                highlightButton(btnChecksGps);
            }
        });
        final Button btnChecksSystem = findViewById(R.id.buttonMachineDiagSystem);
        btnChecksSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new ChecksSystemFragment());
                activeFragmentId = "checksSystemFragment";
                highlightButton(btnChecksSystem);
            }
        });
        Button btnChecks = findViewById(R.id.buttonMachineChecks);
        btnChecks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout layoutSettings = findViewById(R.id.linearLayoutMachineSettings);
                        if (layoutSettings.getVisibility() == View.VISIBLE) {
                            layoutSettings.setVisibility(View.GONE);
                        }
                        LinearLayout layoutChecks = findViewById(R.id.linearLayoutMachineChecks);
                        if (layoutChecks.getVisibility() == View.GONE) {
                            animate(layoutChecks);
                        }
                    }
                });
                // Mirrors the settings button: the checks bar replaces the settings bar, and
                // machine checks is the default page.
                loadFragment(new ChecksMachineFragment());
                activeFragmentId = "checksMachineFragment";
                highlightButton(btnChecksMachine);
            }
        });
    }

    /**
     * Replaces whatever fragment is in the frame and passes lastResponse as the data argument, so
     * the new page can show the latest reading before the next broadcast arrives. The caller must
     * set activeFragmentId, which this method does not touch.
     */
    public void loadFragment(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("data", lastResponse);
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutMachine, fragment, null).commit();
    }

    /**
     * Builds a JSON object holding the refresh command code from resources under the key command
     * and posts it. If building it throws, the error is swallowed and sendToEcu is never reached,
     * so no next poll is scheduled.
     */
    void refreshData() {
        try {
            int cmdToSend = getResources().getInteger(R.integer.cmdRefreshData);
            JSONObject json = new JSONObject();
            json = JsonHelper.addJson(json,"command",cmdToSend);

            String jsonStr = json.toString();
            sendToEcu(jsonStr);
        } catch (Exception e) {
            if (logging) {
                Log.d("console", "error at refreshData",e);
            }
        }
    }

    // Polls the ECU again after a second while the page is open
    void restartProcessLoop() {
        try {
            if (pageOpen) {
                // Clearing first keeps a single poll pending, so a command sent through
                // communicate pushes the next poll back rather than adding a second one.
                loopHandler.removeCallbacksAndMessages(null);
                loopHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                }, 1000);
            }
        } catch (Exception e) {
            if (logging) {
                Log.d("console", "error at restartProcessLoop", e);
            }
        }
    }

    private void sendToEcu(String json) {
        try {
            // Enqueues the POST to the command endpoint and returns at once; the callbacks run on
            // an OkHttp worker thread, which is why every view change goes through runOnUiThread.
            final OkHttpClient client = new OkHttpClient();
            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, json);

            Request request = new Request.Builder()
                    .header("Authorization","Basic")
                    .url("http://" + UdpConfig.ADDRESS_NAME + "/command")
                    .post(body)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    call.cancel();

                    // Only the first failure after a success swaps in the cross icon.
                    if (comsOnline) {
                        comsOnline = false;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageView comsImageView = findViewById(R.id.imageViewMachineComsImage);
                                comsImageView.setImageResource(R.drawable.resized_cross);
                            }
                        });
                    }

                    if (logging) {
                        Log.d("console", "call failed", e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!comsOnline) {
                        comsOnline = true;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageView comsImageView = findViewById(R.id.imageViewMachineComsImage);
                                comsImageView.setImageResource(R.drawable.resized_tick);
                            }
                        });
                    }

                    // The body is read once into a string, since an OkHttp body can be consumed
                    // only once. That string is then stored, broadcast to the active fragment and
                    // checked for the GPS flag on the UI thread.
                    if (response.body() != null) {
                        final String myResponse = response.body().string();

                        lastResponse = myResponse;

                        updateFragment(myResponse);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showReadings(myResponse);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            if (logging) {
                Log.d("console", "error at sendToEcu", e);
            }
        } finally {
            // Runs right after the call is enqueued, not after it completes, so polls start about
            // a second apart however long each reply takes.
            restartProcessLoop();
        }
    }

    /**
     * Shows the GPS checks button when gpsInstalled is true and hides it when false; a reply
     * without the key leaves the button as it is, and unparsable text is ignored.
     */
    void showReadings(String response) {
        try {
            JSONObject js = new JSONObject(response);

            if (js.has("gpsInstalled")) {
                boolean gpsInstalled = js.getBoolean("gpsInstalled");
                Button btnChecksGps = findViewById(R.id.buttonMachineDiagGps);

                if (gpsInstalled) {
                    if (btnChecksGps.getVisibility() == View.GONE) {
                        btnChecksGps.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (btnChecksGps.getVisibility() == View.VISIBLE) {
                        btnChecksGps.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            if (logging) {
                Log.d("console", "error at showReadings");
            }
        }
    }

    /**
     * Broadcasts the reply with activeFragmentId as the intent action and the body under data, so
     * only a receiver registered for the current page's id gets it.
     */
    void updateFragment(String response) {
        try {
            Intent intent = new Intent(activeFragmentId);
            intent.putExtra("data", response);
            sendBroadcast(intent);
        } catch (Exception e) {
            if (logging) {
                Log.d("console", "error at updateFragment", e);
            }
        }
    }

    /**
     * Sends a fragment's JSON command over the same HTTP path as the poll; like every sendToEcu
     * call, this restarts the one-second poll timer.
     */
    @Override
    public void communicate(String message) {
        sendToEcu(message);
    }

    /**
     * Sets the id before loading, so the next broadcast reaches the new fragment.
     */
    @Override
    public void openNewFragment(String id, androidx.fragment.app.Fragment fragment) {
        activeFragmentId = id;
        loadFragment(fragment);
    }
    /**
     * Makes the bar visible and plays the machine_linear_layout animation on it, forcing its
     * duration to 500 ms.
     */
    void animate(LinearLayout layout) {
        layout.setVisibility(View.VISIBLE);

        Animation outToLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.machine_linear_layout);
        outToLeftAnimation.setDuration(500);
        layout.setAnimation(outToLeftAnimation);
        layout.animate();
        outToLeftAnimation.start();
    }
    /**
     * Recolours after a 100 ms delay on the UI thread: the previous activeBtn goes back to
     * colorPrimary and btn takes colorAccent. Because the swap is deferred, activeBtn still names
     * the old button during those 100 ms.
     */
    public void highlightButton(final Button btn) {
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (activeBtn != null)
                            activeBtn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                        btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                        activeBtn = btn;
                    }
                });
            }
        }, 100);
    }
}
