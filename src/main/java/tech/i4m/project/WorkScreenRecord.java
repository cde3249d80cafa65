/*
 * Drives an Android screen that plots a machine's GPS position on a map and records where it has
 * worked, exchanging state with a controller over HTTP. A repeating pass, processLoop, does the
 * work in order: it reads the latest position, recentres the view if following the machine, and
 * redraws the background, machine marker and coverage. It then appends a coverage segment, tests
 * whether the ground under the machine is already covered, and posts that result to the
 * controller. The reply is handled on the UI thread and supplies the position, depth, swath width
 * and master state that the next pass consumes; the next pass is scheduled 800 ms after each
 * request is queued. Coverage lives in parallel arrays indexed by logCoverPtr, in grid units of
 * 0.2 per metre relative to a first recorded position, and is loaded from and saved to a JSON file
 * chosen by the jobMapIndex preference. Zoom and pan map grid units onto half-resolution bitmaps,
 * and buttons and scroll gestures change them.
 */
package tech.i4m.project;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import tech.i4m.project.helpers.JsonHelper;
import tech.i4m.project.udp.UdpConfig;

/**
 * Keeps all map, coverage and controller state in instance fields shared between the UI-thread
 * loop and the HTTP callbacks; the callbacks touch only the static comsOnline flag directly and
 * hand every other update to the UI thread.
 */
public class WorkScreenRecord extends AppCompatActivity {

    /**
     * Gates every Log call in the catch blocks; with it false, each method silently swallows its
     * exceptions and leaves its state as far as it got.
     */
    private static boolean logging = false;
    /**
     * When true, getGps takes positions from getSimGps, which walks toward the last tap, instead
     * of the controller's reported coordinates.
     */
    private static boolean useGpsSimulator = false;
    /**
     * pageOpen, comsOnline, masterPressed, masterOn and focusOnMachine are static, so they belong
     * to the class rather than one screen instance; onCreate resets all five.
     */
    private static boolean pageOpen;
    /**
     * Lets the link icon change only on a transition; it is set on the OkHttp callback thread by
     * the first success after a failure or the first failure after a success.
     */
    private static boolean comsOnline;
    /**
     * Set by the master button and cleared as soon as syncWithEcu has built its request, so the
     * press is carried by one request only.
     */
    private static boolean masterPressed;
    /**
     * Decides which buttons work and show; the master button toggles it locally, but every
     * controller reply overwrites it with the reported master bit.
     */
    private static boolean masterOn;
    /**
     * While true, each pass and each zoom step recomputes dragX and dragY so the machine sits at
     * the bitmap centre; panning or Zoom Reset clears it.
     */
    private static boolean focusOnMachine;
    /**
     * delayHandler only has its callbacks cleared in onPause; loopHandler carries the pending
     * processLoop run.
     */
    Handler delayHandler = new Handler();
    Handler loopHandler = new Handler();
    /**
     * Receives the real screen size in onCreate.
     */
    Point point = new Point();
    ImageView mapImageView;
    ImageView coverageImageView;
    ImageView machineImageView;
    /**
     * Three stacked layers: background image, coverage and machine marker. Each is recycled and
     * replaced on every redraw, so references to an older bitmap must not be kept.
     */
    Bitmap gridBitmap;
    Bitmap coverageBitmap;
    Bitmap machineBitmap;
    /**
     * Display scale, held to powers of two from 1 to 256 by the zoom buttons and autoZoom;
     * displayShiftsX and displayShiftsY multiply grid units by it.
     */
    int zoom;
    /**
     * Pan offsets in bitmap pixels, added after zooming.
     */
    int dragX;
    int dragY;
    private GestureDetector mGestureDetector;
    /**
     * Bitmaps are half the real screen size in each direction, so one bitmap pixel covers two
     * screen pixels; tap coordinates are halved to match.
     */
    int bitmapWidth;
    int bitmapHeight;
    int halfBitmapWidth;
    int halfBitmapHeight;
    /**
     * Last single tap in bitmap pixels; only getSimGps reads it, and zero means no tap yet.
     */
    int tapX = 0;
    int tapY = 0;
    /**
     * Lets getSimGps place its starting coordinates once.
     */
    boolean initLatLon = true;
    /**
     * Parsed to an int on each sync and sent as ctrlVal.
     */
    String txCtrlValStr = "0";
    /**
     * Shared by the draw methods; drawMachine and drawCoverage rebind the canvas to their own
     * fresh bitmap before drawing, and path is reset after each coverage quad.
     */
    Canvas canvas = new Canvas();
    Paint mPaint = new Paint();
    Path path = new Path();
    /**
     * Latest and previous position in degrees and in shifted grid units; a latitude or longitude
     * of exactly 0.0 is treated as having no GPS fix.
     */
    double machineLat;
    double machineLon;
    double lastMachineLat;
    double lastMachineLon;
    double machineX;
    double machineY;
    double lastMachineX;
    double lastMachineY;
    /**
     * 0.2 grid units per metre, so one zoom-1 pixel spans 5 m; scaleToGrid turns degrees into grid
     * units using about 111320 m per degree of latitude, giving 22264 units per degree.
     */
    double metresToGrid = 0.2;
    double scaleToGrid = metresToGrid * 111320.0;
    /**
     * Cosine of the origin latitude, shrinking longitude differences so east-west and north-south
     * grid units match; it stays 1.0 until an origin is chosen or loaded.
     */
    double sphereToFlat = 1.0;
    /**
     * Set by logCoverage when the machine moved this pass; tells drawCoverage to draw the
     * implement line.
     */
    boolean drawImplement;
    /**
     * Grid origin in degrees; 0.0 for both means none chosen yet. It is set from the first usable
     * position in logCoverage or from the saved file.
     */
    double firstLat;
    double firstLon;
    /**
     * True until getGps has computed shiftToGrid from a non-zero origin; while it is true and no
     * segment is stored, logCoverage keeps moving the origin to the current position.
     */
    boolean initShiftToGrid;
    /**
     * Added to every machine grid position so the origin lands at the bitmap centre; e.g. with
     * halfBitmapWidth 480 the origin's x becomes 480.
     */
    double shiftToGridX;
    double shiftToGridY;
    /**
     * Result of checkOverlap sent to the controller; true only when all four sampled pixels around
     * the machine are already painted.
     */
    boolean overlapping;
    boolean autoShutoff;
    /**
     * Decoded from bit 1 of cpuToWifiFlags; while set, depth is forced to 0, so new segments count
     * as uncovered and the depth readout shows Bar Up.
     */
    boolean workCutoutFlag;
    /**
     * Parallel arrays with one slot per implement edge. cover1 is the left end and cover2 the
     * right end in grid units, and coverVal is the depth. logLat/logLon hold the position, left at
     * 0.0 when the segment is uncovered so the slot only serves as the starting edge of the next
     * one.
     */
    double[] cover1y = new double[360000];
    double[] cover1x = new double[360000];
    double[] cover2y = new double[360000];
    double[] cover2x = new double[360000];
    double[] coverVal = new double[360000];
    double[] logLat = new double[360000];
    double[] logLon = new double[360000];
    /**
     * Index of the last filled slot, not the count; slot 0 is used before any increment.
     */
    int logCoverPtr = 0;
    /**
     * Short FIFOs hold points interpolated along the recent track; points that fall 0.9 machine
     * lengths behind are popped into shortAnchor and the averaging window.
     */
    ArrayDeque<Double> fifoShortAnchorX = new ArrayDeque<Double>();
    ArrayDeque<Double> fifoShortAnchorY = new ArrayDeque<Double>();
    int fifoShortAnchorCounter = 0;
    double shortAnchorX = 0;
    double shortAnchorY = 0;
    /**
     * Rolling window of up to four popped short anchors with running sums, so taking the average
     * needs no loop.
     */
    ArrayDeque<Double> fifoAveShortAnchorX = new ArrayDeque<Double>();
    ArrayDeque<Double> fifoAveShortAnchorY = new ArrayDeque<Double>();
    int fifoAveShortAnchorCounter = 0;
    double sumShortAnchorX = 0;
    double sumShortAnchorY = 0;
    /**
     * Long FIFOs drop points once they are 1.7 machine lengths behind; the last dropped point is
     * longAnchor, which sets the implement's orientation.
     */
    ArrayDeque<Double> fifoLongAnchorX = new ArrayDeque<Double>();
    ArrayDeque<Double> fifoLongAnchorY = new ArrayDeque<Double>();
    int fifoLongAnchorCounter = 0;
    double longAnchorX = 0;
    double longAnchorY = 0;
    /**
     * Angle thresholds in radians for the heading tests in logCoverage.
     */
    double pi = 3.14159265359;
    double halfPi = 1.5707963268;
    double twoPi = 6.28318530718;
    double oneAndHalfPi = 4.71238898038;
    /**
     * Swath width and GPS-to-implement distance in metres, converted from the controller's
     * millimetre values; while coverWidthM is 0.0, autoZoom does nothing and segments have no
     * width.
     */
    double coverWidthM = 0.0;
    double machineLengthM = 0.0;
    /**
     * Heading of the previous move, from 0 to 2π counter-clockwise from grid east.
     */
    double lastHeading = 0.0;
    /**
     * Starts true, so the first move after start, after a GPS loss, or after a turn of more than a
     * quarter circle writes a fresh starting edge instead of a quad.
     */
    boolean newSwath = true;
    /**
     * Latest values parsed from controller replies by showReadings and read by the next
     * processLoop pass.
     */
    boolean ecuMasterOn = false;
    int ecuActualDepthMm = 0;
    double ecuHectares = 0.0;
    double ecuLat = 0.0;
    double ecuLon = 0.0;
    /**
     * Bits 0 to 6 of the controller's alerts value; they keep their last values when a reply has
     * no alerts field.
     */
    boolean alert0 = false;
    boolean alert1 = false;
    boolean alert2 = false;
    boolean alert3 = false;
    boolean alert4 = false;
    boolean alert5 = false;
    boolean alert6 = false;
    /**
     * Text shown by the alert button; it is rebuilt only while some alert bit is set, and only bit
     * 0 adds text.
     */
    private String alertString = "";
    /**
     * Counts down the replies between alert sounds.
     */
    int soundCounter = 0;

    /**
     * Resets the static flags and view state, sizes the bitmaps from the real display, and wires
     * one click listener to every button. It then loads settings and saved coverage before running
     * the first pass.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_screen_record);
        // Hides the navigation bar; a swipe shows it briefly before it hides again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        pageOpen = true;
        comsOnline = false;
        masterPressed = false;
        masterOn = false;
        focusOnMachine = false;
        zoom = 1;
        dragX = 0;
        dragY = 0;
        machineLat = 0;
        machineLon = 0;
        lastMachineLat = 0;
        lastMachineLon = 0;
        machineX = 0;
        machineY = 0;
        lastMachineX = 0;
        lastMachineY = 0;
        drawImplement = false;
        firstLat = 0.0;
        firstLon = 0.0;
        initShiftToGrid = true;
        shiftToGridX = 0.0;
        shiftToGridY = 0.0;
        overlapping = false;
        autoShutoff = false;
        workCutoutFlag = false;
        //find views
        mapImageView = findViewById(R.id.wsrMapView);
        coverageImageView = findViewById(R.id.wsrCoverageView);
        machineImageView = findViewById(R.id.wsrMachineView);
        //get device image sizes
        Display display = getWindowManager().getDefaultDisplay();
        display.getRealSize(point);
        // Example: a 1920 by 1200 display gives 960 by 600 bitmaps with centre 480, 300.
        bitmapWidth = point.x / 2;
        bitmapHeight = point.y / 2;
        halfBitmapWidth = bitmapWidth / 2;
        halfBitmapHeight = bitmapHeight / 2;
        //set button click listeners
        View.OnClickListener btnClickListener;
        btnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //buttons that work regardless of master state
                switch (v.getId()) {
                    case R.id.wsrHomeBtn:
                        finish();
                        break;
                    case R.id.wsrSettingsBtn:
                        // Leaving with finish() pauses this screen, and onPause saves the coverage
                        // before the next screen takes over.
                        Intent startIntent = new Intent(getApplicationContext(), WorkScreenRecordSettings.class);
                        startActivity(startIntent);
                        finish();
                        break;
                    // Cancels the scheduled pass so the immediate processLoop below replaces it,
                    // flags the press for the next request, and flips masterOn locally for instant
                    // feedback; the controller's next reply then sets the reported state.
                    case R.id.wsrMasterBtn:
                        //stop pending loop callbacks
                        loopHandler.removeCallbacksAndMessages(null);
                        masterPressed = true;
                        masterOn = !masterOn;
                        //update home text and icon and zoom options
                        if (masterOn) {
                            ((ImageView) findViewById(R.id.wsrMasterIcon)).setImageResource(R.drawable.resized_tick);
                            findViewById(R.id.wsrHomeIcon).setAlpha(0.2f);
                            findViewById(R.id.wsrHomeText).setAlpha(0.2f);
                            findViewById(R.id.wsrZoomResetBtn).setVisibility(View.INVISIBLE);
                            findViewById(R.id.wsrZoomFocusBtn).setVisibility(View.INVISIBLE);
                            findViewById(R.id.wsrSettingsBtn).setVisibility(View.INVISIBLE);
                            focusOnMachine = true;
                            // Turning on also follows the machine and zooms until the swath is at
                            // least 20 pixels wide.
                            autoZoom();
                        } else {
                            ((ImageView) findViewById(R.id.wsrMasterIcon)).setImageResource(R.drawable.resized_cross);
                            findViewById(R.id.wsrHomeIcon).setAlpha(1.0f);
                            findViewById(R.id.wsrHomeText).setAlpha(1.0f);
                            findViewById(R.id.wsrZoomResetBtn).setVisibility(View.VISIBLE);
                            findViewById(R.id.wsrZoomFocusBtn).setVisibility(View.VISIBLE);
                            findViewById(R.id.wsrSettingsBtn).setVisibility(View.VISIBLE);
                        }
                        //process immediately to update screen display and CPU board
                        processLoop();
                        break;
                    case R.id.wsrZoomIncBtn:
                        //limit max zoom to 256
                        if (zoom == 256) return;
                        zoom *= 2;
                        // Keeps the bitmap centre on the same map point, since new drag = 2·drag −
                        // half. Example: halfBitmapWidth 480, dragX 0, zoom 1 to 2 gives dragX
                        // −480. Grid x 480, shown at 480 before, is shown at 480·2 − 480 = 480
                        // after.
                        dragX = halfBitmapWidth - dragX;
                        dragX *= 2;
                        dragX = -dragX + halfBitmapWidth;
                        dragY = halfBitmapHeight - dragY;
                        dragY *= 2;
                        dragY = -dragY + halfBitmapHeight;
                        // With follow mode on, the centring from focusOnMachine replaces the
                        // recentred pan just computed.
                        if (focusOnMachine) focusOnMachine();
                        //refresh screen immediately
                        drawGrid();
                        drawMachine();
                        drawCoverage();
                        break;
                    case R.id.wsrZoomDecBtn:
                        //limit to min zoom 1
                        if (zoom == 1) return;
                        zoom /= 2;
                        // Inverse of the zoom-in step: new drag = (drag + half) / 2 with integer
                        // division; e.g. dragX −480 at zoom 2 becomes 0 at zoom 1.
                        dragX = halfBitmapWidth - dragX;
                        dragX /= 2;
                        dragX = -dragX + halfBitmapWidth;
                        dragY = halfBitmapHeight - dragY;
                        dragY /= 2;
                        dragY = -dragY + halfBitmapHeight;
                        if (focusOnMachine) focusOnMachine();
                        //refresh screen immediately
                        drawGrid();
                        drawMachine();
                        drawCoverage();
                        break;
                    case R.id.wsrZoomResetBtn:
                        // Returns to zoom 1 with no pan and stops following the machine.
                        focusOnMachine = false;
                        zoom = 1;
                        dragX = 0;
                        dragY = 0;
                        drawGrid();
                        drawMachine();
                        drawCoverage();
                        break;
                    case R.id.wsrZoomFocusBtn:
                        focusOnMachine = true;
                        focusOnMachine();
                        //refresh screen immediately
                        drawGrid();
                        drawMachine();
                        drawCoverage();
                        break;
                    case R.id.wsrAlertBtn:
                        // Shows the text assembled by showAlerts; it is empty when only alert bits
                        // other than 0 are set.
                        toastMessage(alertString);
                        break;
                }
                //buttons that work while master off only
                if (!masterOn) {
                    // Runs after the first switch for the same click; Hectares is ignored while
                    // masterOn is true.
                    switch (v.getId()) {
                        case R.id.wsrHectaresBtn:
                            Intent startIntent = new Intent(getApplicationContext(), MachineMenuScreen.class);
                            startIntent.putExtra("fragmentId", "settingsHectaresFragment");
                            startActivity(startIntent);
                            finish();
                            break;
                    }
                }
            }
        };
        //assign listener to all buttons
        findViewById(R.id.wsrHomeBtn).setOnClickListener(btnClickListener);
        findViewById(R.id.wsrSettingsBtn).setOnClickListener(btnClickListener);
        findViewById(R.id.wsrMasterBtn).setOnClickListener(btnClickListener);
        findViewById(R.id.wsrHectaresBtn).setOnClickListener(btnClickListener);
        findViewById(R.id.wsrZoomIncBtn).setOnClickListener(btnClickListener);
        findViewById(R.id.wsrZoomDecBtn).setOnClickListener(btnClickListener);
        findViewById(R.id.wsrZoomResetBtn).setOnClickListener(btnClickListener);
        findViewById(R.id.wsrZoomFocusBtn).setOnClickListener(btnClickListener);
        findViewById(R.id.wsrAlertBtn).setOnClickListener(btnClickListener);
        // After this notice come the calls that read settings, create the bitmaps, load saved
        // coverage and run the first pass, in that order. The saved origin must be in place before
        // getGps computes the grid shift, and the bitmaps must exist before anything is drawn or
        // recycled.
        toastMessage("Recording depth only");
        //read settings
        getPrefs();
        //setup drawing bitmaps
        setupDrawing();
        //insert previous coverage
        readCoverFile();
        //start loops
        processLoop();
        // The detector is created after the first pass; onTouchEvent hands every touch to it.
        mGestureDetector = new GestureDetector(this, new gestureHandler());
    }

    @Override
    public void onPause() {
        // Stops both handlers so no pass runs while the screen is paused, then saves the coverage
        // arrays.
        super.onPause();
        loopHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        writeCoverFile();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the cycle that onPause stopped; after onCreate it only reschedules the next pass.
        restartProcessLoop();
    }

    /**
     * Shows a long toast near the top with a translucent background, padding and 30sp centred grey
     * text; an exception while styling it is swallowed, and the toast is then not shown.
     */
    public void toastMessage(String messageString) {
        try {
            Toast toast = Toast.makeText(getApplicationContext(), messageString, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 30);
            View toastView = toast.getView(); // This'll return the default View of the Toast.
            toastView.setBackgroundColor(Color.argb(140, 255, 255, 255));
            toastView.setPadding(60, 50, 60, 50);
            TextView toastText = toastView.findViewById(android.R.id.message);
            toastText.setShadowLayer(0f, 0f, 0f, 0);
            toastText.setTextColor(Color.rgb(80, 80, 80));
            //toast text size
            toastText.setTextSize(30);
            toastText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            toast.show(); //showing the toast
        } catch (Exception e) {
            if (logging) Log.d("console", "error at toastMessage", e);
        }
    }

    //get preferences from device memory
    void getPrefs() {
        try {
            // autoShutoff is true when unset; when false, checkOverlap always reports no overlap.
            SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
            autoShutoff = prefs.getBoolean("autoShutoffEnabled", true);
        } catch (Exception e) {
            if (logging) Log.d("console", "error at getPrefs", e);
        }
    }

    /**
     * Schedules one processLoop run 800 ms ahead after dropping any pending one, so loopHandler
     * holds at most one queued run.
     */
    public void restartProcessLoop() {
        try {
            if (pageOpen) {
                //remove pending callbacks (if any)
                loopHandler.removeCallbacksAndMessages(null);
                //add new callback
                loopHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        processLoop();
                    }
                }, 800);
            }
        } catch (Exception e) {
            if (logging) Log.d("console", "error at restartProcessLoop", e);
        }
    }

    /**
     * The steps run in order: the position is updated before centring and drawing. checkOverlap
     * then samples the coverage bitmap that drawCoverage has just rebuilt, so the sync sends this
     * pass's overlap.
     */
    public void processLoop() {
        try {
        /*
        get machine position;
        draw machine on map at correct position;
        log coverage;
        draw coverage;
        check coverage to see if needed to turn off boom;
        update ecu with boom requirement & read-backs;
        */
            getGps();
            // Follow mode recentres on the new position before anything is drawn.
            if (focusOnMachine) focusOnMachine();
            drawGrid();
            //draw machine after grid
            drawMachine();
            logCoverage();
            drawCoverage();
            // Each step catches its own exceptions, so syncWithEcu is reached and schedules the
            // next pass from its finally block.
            checkOverlap();
            syncWithEcu();
        } catch (Exception e) {
            if (logging) Log.d("console", "error at processLoop", e);
        }
    }

    //get tap input
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Each touch event is delayed by 50 ms on the calling thread before the gesture
            // detector sees it, and is reported as handled.
            Thread.sleep(50);
            this.mGestureDetector.onTouchEvent(event);
        } catch (Exception e) {
            if (logging) Log.d("console", "error at onTouchEvent", e);
        }
        return true;
    }

    /**
     * Copies the controller position into machineLat/Lon, converts it to grid units, and shifts it
     * so the origin sits at the bitmap centre. The previous values move to the last fields first,
     * and logCoverage compares against them.
     */
    public void getGps() {
        try {
            if (useGpsSimulator) {
                getSimGps();
            } else {
                lastMachineLat = machineLat;
                lastMachineLon = machineLon;
                //indicate gps coordinates when available
                if (ecuLat == 0.0 && ecuLon == 0.0) {
                    ((ImageView) findViewById(R.id.wsrGpsImage)).setImageResource(R.drawable.resized_cross);
                } else {
                    ((ImageView) findViewById(R.id.wsrGpsImage)).setImageResource(R.drawable.resized_tick);
                }
                // A controller position of 0.0, 0.0 passes through unchanged, and drawMachine,
                // focusOnMachine and logCoverage treat it as no fix.
                machineLat = ecuLat;
                machineLon = ecuLon;
                lastMachineX = machineX;
                lastMachineY = machineY;
                machineX = lonToGrid(machineLon);
                machineY = latToGrid(machineLat);
                //if first time then store initial position for shift to center of grid
                if (initShiftToGrid && (((firstLon != 0.0) || (firstLat != 0.0)))) {
                    // Runs once, on the first pass after an origin exists; until then machineX and
                    // machineY stay unshifted. Because lonToGrid(firstLon) is 0, the shift is just
                    // the half bitmap size, e.g. 480 and 300.
                    shiftToGridX = -lonToGrid(firstLon) + halfBitmapWidth;
                    shiftToGridY = -latToGrid(firstLat) + halfBitmapHeight;
                    initShiftToGrid = false;
                }
                //shift machine so initial point in center of grid
                machineX += shiftToGridX;
                machineY += shiftToGridY;
            }
        } catch (Exception e) {
            if (logging) Log.d("console", "error at getGps", e);
        }
    }

    /**
     * Simulated position source that mirrors getGps; it starts from fixed coordinates and moves
     * toward the last tap on each pass.
     */
    public void getSimGps() {
        try {
            lastMachineLat = machineLat;
            lastMachineLon = machineLon;
            if (initLatLon) {
                machineLon = 115.000;
                machineLat = -33.002;
                initLatLon = false;
            }
            if (tapX > 0 && tapY > 0) {
                //2000000 pixels per degree
                machineLon += (tapX - displayShiftsX(machineX)) / 2000000.0;
                // Moves by the tap's pixel offset from the machine marker at 2,000,000 pixels per
                // degree; latitude is decreased because screen y grows downward. E.g. a tap 100
                // pixels right of the marker adds 0.00005° of longitude on that pass.
                machineLat -= (tapY - displayShiftsY(machineY)) / 2000000.0;
            }
            lastMachineX = machineX;
            lastMachineY = machineY;
            machineX = lonToGrid(machineLon);
            machineY = latToGrid(machineLat);
            //if first time then store initial position for shift to center of grid
            if (initShiftToGrid && (((firstLon != 0.0) || (firstLat != 0.0)))) {
                shiftToGridX = -lonToGrid(firstLon) + halfBitmapWidth;
                shiftToGridY = -latToGrid(firstLat) + halfBitmapHeight;
                initShiftToGrid = false;
            }
            //shift machine so initial point in center of grid
            machineX += shiftToGridX;
            machineY += shiftToGridY;
        } catch (Exception e) {
            if (logging) Log.d("console", "error at getSimGps", e);
        }
    }

    /**
     * Sets the pan so the machine lands at the bitmap centre; it is skipped when either coordinate
     * is 0.0.
     */
    public void focusOnMachine() {
        try {
            if (machineLat == 0.0 || machineLon == 0.0) return;
            // Solves displayShiftsX(machineX) = halfBitmapWidth for dragX; dragY likewise absorbs
            // the y flip so (bitmapHeight − machineY)·zoom + dragY equals halfBitmapHeight. E.g.
            // machineX 500 at zoom 4 with half width 480 gives dragX −1520.
            dragX = halfBitmapWidth - (int) (machineX * zoom);
            dragY = halfBitmapHeight + (int) ((machineY - bitmapHeight) * zoom);
        } catch (Exception e) {
            if (logging) Log.d("console", "error at focusOnMachine", e);
        }
    }

    /**
     * Decides whether the machine's current spot is already painted by sampling the coverage
     * bitmap, which holds both the logged strips and the implement lines.
     */
    public void checkOverlap() {
        try {
            if (!autoShutoff) {
                overlapping = false;
                return;
            }
            // Samples in display pixels, so the test depends on zoom: at zoom 1 the 2-pixel radius
            // spans 10 m, and at zoom 32 about 0.3 m.
            int x = (int) displayShiftsX(machineX);
            int y = (int) displayShiftsY(machineY);
            // When the machine is within 2 pixels of an edge or off screen, no pixel is read and
            // overlapping keeps its previous value.
            if (x > 2 && x + 2 < bitmapWidth && y > 2 && y + 2 < bitmapHeight) {
                //check +-2 pixels from x,y, if all covered set overlap true
                //x+2,y
                if (coverageBitmap.getPixel(x + 2, y) == Color.TRANSPARENT) {
                    overlapping = false;
                    return;
                }
                //x-2,y
                if (coverageBitmap.getPixel(x - 2, y) == Color.TRANSPARENT) {
                    overlapping = false;
                    return;
                }
                //x,y+2
                if (coverageBitmap.getPixel(x, y + 2) == Color.TRANSPARENT) {
                    overlapping = false;
                    return;
                }
                //x,y-2
                if (coverageBitmap.getPixel(x, y - 2) == Color.TRANSPARENT) {
                    overlapping = false;
                    return;
                }
                // Reached only when the points 2 pixels right, left, below and above are all
                // non-transparent.
                overlapping = true;
            }
        } catch (Exception e) {
            if (logging) Log.d("console", "error at checkOverlap", e);
        }
    }

    /**
     * Creates placeholder bitmaps so the first redraw has something to recycle.
     */
    public void setupDrawing() {
        try {
            //create empty bitmaps to start with to display, then recyle bitmaps each draw
            gridBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            coverageBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            machineBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            if (logging) Log.d("console", "error at setupDrawing", e);
        }
    }

    public void drawGrid() {
        try {
            // The background is decoded again on every redraw after the previous copy is recycled;
            // it is not shifted by zoom or pan.
            gridBitmap.recycle();
            gridBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_wsp);
            canvas.drawBitmap(gridBitmap, 0, 0, mPaint);
            mapImageView.setImageBitmap(gridBitmap);
        } catch (Exception e) {
            if (logging) Log.d("console", "error at drawGrid", e);
        }
    }

    /**
     * Longitude to grid x: degrees from the origin times 22264, times cos(origin latitude).
     * Example: at origin latitude 60°, 0.001° east gives 22.264 × 0.5 = 11.132 units, about 55.7
     * m.
     */
    public double lonToGrid(double val) {
        return ((val - firstLon) * scaleToGrid) * sphereToFlat;
    }

    /**
     * Latitude to grid y, increasing northward; 0.001° gives 22.264 units, about 111 m.
     */
    public double latToGrid(double val) {
        return (val - firstLat) * scaleToGrid;
    }

    /**
     * Grid x to display pixels: multiply by zoom, then add the pan.
     */
    public float displayShiftsX(double val) {
        val *= zoom;
        val += dragX;
        return (float) (val);
    }

    /**
     * Grid y to display pixels, flipped so north is up: (bitmapHeight − y)·zoom + dragY. Example:
     * bitmapHeight 600, y 400, zoom 2, dragY −300 gives 100.
     */
    public float displayShiftsY(double val) {
        val = bitmapHeight - val;
        val *= zoom;
        val += dragY;
        return (float) (val);
    }

    /**
     * Draws the marker on a fresh transparent bitmap as a black ring, white disc and black centre
     * dot, with radii 12, 10 and 3 bitmap pixels; without a fix the previous marker stays on
     * screen.
     */
    public void drawMachine() {
        try {
            if (machineLat == 0.0 || machineLon == 0.0) return;
            //recycle last bitmap
            machineBitmap.recycle();
            //draw new bitmap
            machineBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(machineBitmap);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            float x = displayShiftsX(machineX);
            float y = displayShiftsY(machineY);
            mPaint.setColor(Color.rgb(0, 0, 0));
            canvas.drawCircle(x, y, 12, mPaint);
            mPaint.setColor(Color.rgb(255, 255, 255));
            canvas.drawCircle(x, y, 10, mPaint);
            mPaint.setColor(Color.rgb(0, 0, 0));
            canvas.drawCircle(x, y, 3, mPaint);
            mPaint.setAntiAlias(false);
            machineImageView.setAlpha(1.0f);
            machineImageView.setImageBitmap(machineBitmap);
        } catch (Exception e) {
            if (logging) Log.d("console", "error at drawMachine", e);
        }
    }

    //coverage pointer is the index of the last stored segment
    public void logCoverage() {
        // Adds at most one slot per pass describing the implement's rear edge, or overwrites the
        // current slot, using anchors that trail the machine to smooth the edge's position and
        // angle.
        try {
            //find mercator scale correction; the origin stays once getGps has centred the grid on it
            if (logCoverPtr == 0 && initShiftToGrid) {
                // While nothing is stored and no shift exists, the origin follows the current
                // position, so the first non-zero fix becomes the grid origin; e.g. origin
                // latitude 60° gives sphereToFlat 0.5. A loaded file with more than one slot keeps
                // its saved origin.
                firstLat = machineLat;
                firstLon = machineLon;
                sphereToFlat = Math.cos(Math.toRadians(firstLat));
            }
            //don't draw anything if no gps
            if (machineLat == 0.0 && machineLon == 0.0) {
                // Losing the fix, now or on the previous pass, ends the swath, so the next move
                // starts a new edge instead of joining across the gap.
                newSwath = true;
                drawImplement = false;
                return;
            }
            if (lastMachineLat == 0.0 && lastMachineLon == 0.0) {
                newSwath = true;
                drawImplement = false;
                return;
            }
            //if no change in position return
            if (machineLat == lastMachineLat && machineLon == lastMachineLon) return;
            // Reached only after a real move; a pass with an unchanged position keeps
            // drawImplement from the last pass.
            drawImplement = true;
            //limit counter before full recording memory
            if (logCoverPtr > 358000) toastMessage("Coverage file too large, please delete coverage");
            // Warns on each pass from 358001 and stops adding above 359990, leaving spare slots in
            // the 360000-entry arrays for the increments that follow.
            if (logCoverPtr > 359990) return;
            //record heading as a swath has to begin when heading is changed by a certain amount
            double machineHeading = Math.atan2(machineY - lastMachineY, machineX - lastMachineX);
            if (machineHeading < 0.0) machineHeading += twoPi;
            // Each branch flags a new swath when the heading differs from the last by more than a
            // quarter turn either way; the first and last branches handle wrap-around at 0.
            // Example: with last 0.2, a new heading of 2.0 lies between 1.77 and 4.91, so a new
            // swath starts; 6.0 is a small turn across 0 and does not start one.
            if (lastHeading < halfPi) {
                //check if heading has changed too much, new swath if so
                if (machineHeading > lastHeading + halfPi && machineHeading < lastHeading + oneAndHalfPi)
                    newSwath = true;
            } else if (lastHeading < pi) {
                if (machineHeading > lastHeading + halfPi || machineHeading < lastHeading - halfPi)
                    newSwath = true;
            } else if (lastHeading < oneAndHalfPi) {
                if (machineHeading > lastHeading + halfPi || machineHeading < lastHeading - halfPi)
                    newSwath = true;
            } else { //last heading >= 3pi/2
                if (machineHeading < lastHeading - halfPi && machineHeading > lastHeading - oneAndHalfPi)
                    newSwath = true;
            }
            lastHeading = machineHeading;
            // Example: machineLengthM 3 and coverWidthM 6 give 0.6 grid units for both the length
            // and the half width.
            double machineLengthGrid = machineLengthM * metresToGrid;
            double halfWidthGrid = 0.5 * coverWidthM * metresToGrid;
            // Starting edge: clears every anchor and places the rear point one machine length
            // behind the machine along the heading. The edge is stored there with logLat/logLon
            // 0.0, so it is not drawn itself but becomes the trailing edge of the next segment.
            if (newSwath) {
                //clear anchor points
                fifoShortAnchorX.clear();
                fifoShortAnchorY.clear();
                fifoShortAnchorCounter = 0;
                fifoLongAnchorX.clear();
                fifoLongAnchorY.clear();
                fifoLongAnchorCounter = 0;
                fifoAveShortAnchorX.clear();
                fifoAveShortAnchorY.clear();
                fifoAveShortAnchorCounter = 0;
                sumShortAnchorX = 0;
                sumShortAnchorY = 0;
                // lastMachineX/Y are reused as that rear point; getGps overwrites them on the next
                // pass.
                lastMachineX = machineX - (Math.cos(machineHeading) * machineLengthGrid);
                lastMachineY = machineY - (Math.sin(machineHeading) * machineLengthGrid);
                longAnchorX = lastMachineX;
                longAnchorY = lastMachineY;
                shortAnchorX = lastMachineX;
                shortAnchorY = lastMachineY;
                //swath coverPtr position must be shown at last machine position and machine heading
                double cover2x = lastMachineX + (Math.sin(machineHeading) * halfWidthGrid);
                // Perpendicular offset: for heading 0 (east) cover2 lands half a width south and
                // cover1 is mirrored north, so cover1 is the left end.
                double cover2y = lastMachineY - (Math.cos(machineHeading) * halfWidthGrid);
                double cover1x = lastMachineX + (lastMachineX - cover2x);
                double cover1y = lastMachineY + (lastMachineY - cover2y);
                //increment pointer if not zeros in stored arrays
                if (logLat[logCoverPtr] != 0.0 || logLon[logCoverPtr] != 0.0)
                    logCoverPtr++;
                // The pointer advances only past a covered slot; an uncovered slot at the pointer,
                // including slot 0 at the start, is overwritten.
                this.cover1x[logCoverPtr] = cover1x;
                this.cover1y[logCoverPtr] = cover1y;
                this.cover2x[logCoverPtr] = cover2x;
                this.cover2y[logCoverPtr] = cover2y;
                coverVal[logCoverPtr] = ecuActualDepthMm;
                logLat[logCoverPtr] = 0.0;
                logLon[logCoverPtr] = 0.0;
                newSwath = false;
                return;
            }
            //add points to fifos and update longAnchor, shortAnchor, aveShortAnchor
            //to short anchor, average of 4 points
            //line from machine x,y to ave anchor x,y
            //line from rear axle point to cover x,y, must be perpendic to machine, x = x*sin@, y = -x*cos@
            //4 cover points at each corner of main rect
            //add interpolated points to short fifo main anchor point
            fifoShortAnchorX.add(lastMachineX + ((machineX - lastMachineX) * 0.25));
            // Four evenly spaced points from the previous to the current position go into both
            // FIFOs, so the anchors move smoothly even when one pass covers a long distance.
            fifoShortAnchorY.add(lastMachineY + ((machineY - lastMachineY) * 0.25));
            fifoShortAnchorX.add(lastMachineX + ((machineX - lastMachineX) * 0.50));
            fifoShortAnchorY.add(lastMachineY + ((machineY - lastMachineY) * 0.50));
            fifoShortAnchorX.add(lastMachineX + ((machineX - lastMachineX) * 0.75));
            fifoShortAnchorY.add(lastMachineY + ((machineY - lastMachineY) * 0.75));
            fifoShortAnchorX.add(machineX);
            fifoShortAnchorY.add(machineY);
            fifoShortAnchorCounter += 4;
            //add interpolated points to long fifo secondary anchor
            fifoLongAnchorX.add(lastMachineX + ((machineX - lastMachineX) * 0.25));
            fifoLongAnchorY.add(lastMachineY + ((machineY - lastMachineY) * 0.25));
            fifoLongAnchorX.add(lastMachineX + ((machineX - lastMachineX) * 0.50));
            fifoLongAnchorY.add(lastMachineY + ((machineY - lastMachineY) * 0.50));
            fifoLongAnchorX.add(lastMachineX + ((machineX - lastMachineX) * 0.75));
            fifoLongAnchorY.add(lastMachineY + ((machineY - lastMachineY) * 0.75));
            fifoLongAnchorX.add(machineX);
            fifoLongAnchorY.add(machineY);
            fifoLongAnchorCounter += 4;
            //check length if greater than xm remove old short anchor point, store in short anchor, add to average anchor
            while (fifoShortAnchorCounter > 0 && Math.hypot(machineX - fifoShortAnchorX.getFirst(), machineY - fifoShortAnchorY.getFirst()) >= (0.9 * machineLengthGrid)) {
                // Pops every short point at least 0.9 machine lengths from the machine. Each
                // becomes shortAnchor and joins the average; when five are held the oldest leaves,
                // keeping four points and the sums in step.
                shortAnchorX = fifoShortAnchorX.removeFirst();
                shortAnchorY = fifoShortAnchorY.removeFirst();
                fifoShortAnchorCounter--;
                fifoAveShortAnchorX.add(shortAnchorX);
                fifoAveShortAnchorY.add(shortAnchorY);
                fifoAveShortAnchorCounter++;
                sumShortAnchorX += shortAnchorX;
                sumShortAnchorY += shortAnchorY;
                //keep only last X points to average, remember to average on sums
                if (fifoAveShortAnchorCounter > 4) {
                    sumShortAnchorX -= fifoAveShortAnchorX.removeFirst();
                    sumShortAnchorY -= fifoAveShortAnchorY.removeFirst();
                    fifoAveShortAnchorCounter--;
                }
            }
            //check length and remove old long anchor point if over length, store in long anchor
            while (fifoLongAnchorCounter > 0 && Math.hypot(machineX - fifoLongAnchorX.getFirst(), machineY - fifoLongAnchorY.getFirst()) >= (1.7 * machineLengthGrid)) {
                // Keeps the long anchor at the newest point at least 1.7 machine lengths back;
                // with machineLengthM 0 every point is popped and the anchor is the machine
                // itself.
                longAnchorX = fifoLongAnchorX.removeFirst();
                longAnchorY = fifoLongAnchorY.removeFirst();
                fifoLongAnchorCounter--;
            }
            //find average if fifo not empty
            double aveAnchorX = 0.0;
            double aveAnchorY = 0.0;
            //remember if beginning of swath/0 fifo sizes then set to last P
            if (fifoAveShortAnchorCounter == 0) {
                aveAnchorX = lastMachineX;
                aveAnchorY = lastMachineY;
            } else {
                // Average of the up to four newest short anchors; with none yet, as on the first
                // moves of a swath, the previous position is used.
                aveAnchorX = sumShortAnchorX / fifoAveShortAnchorCounter;
                aveAnchorY = sumShortAnchorY / fifoAveShortAnchorCounter;
            }
            //line from machine x,y to ave anchor x,y --> long rear axle heading angle
            double averageHeading = Math.atan2(aveAnchorY - machineY, aveAnchorX - machineX);
            // Direction from the machine back toward the averaged trail, so the rear point sits
            // one machine length behind along the smoothed path.
            if (averageHeading < 0.0) averageHeading += twoPi;
            //line from rear axle point to cover x,y, must be perpendic to heading angle, x = x*sin@, y = -x*cos@
            double rearAxlePointX = machineX + (Math.cos(averageHeading) * machineLengthGrid);
            double rearAxlePointY = machineY + (Math.sin(averageHeading) * machineLengthGrid);
            //line from machine x,y to long anchor pt x,y
            double wheelHeading = Math.atan2(longAnchorY - machineY, longAnchorX - machineX);
            // wheelHeading points backward, roughly the travel heading plus π, so sin and cos flip
            // sign compared with the start-edge formula; cover2 stays the right end and cover1 the
            // left.
            if (wheelHeading < 0.0) wheelHeading += twoPi;
            double cover2x = rearAxlePointX - (Math.sin(wheelHeading) * halfWidthGrid);
            double cover2y = rearAxlePointY + (Math.cos(wheelHeading) * halfWidthGrid);
            double cover1x = rearAxlePointX + (rearAxlePointX - cover2x);
            double cover1y = rearAxlePointY + (rearAxlePointY - cover2y);
            //if master not pressed then no coverage
            double tempLat = machineLat;
            // The edge is stored either way, but its position is zeroed when the controller
            // reports master off or no depth. That marks it as uncovered, so drawCoverage skips
            // the quad ending there.
            double tempLon = machineLon;
            if (!ecuMasterOn) {
                tempLat = 0.0;
                tempLon = 0.0;
            }
            //if depth is off then no coverage
            if (ecuActualDepthMm <= 0) {
                tempLat = 0.0;
                tempLon = 0.0;
            }
            boolean incPtr = true;
            //if there are new swath points without coverage after an entry without coverage then do not increment counter
            if (tempLat == 0.0 && tempLon == 0.0) {
                // Consecutive uncovered edges share one slot. E.g. after covered slot 5, two
                // uncovered passes both write slot 6, and the next covered pass writes slot 7,
                // drawn from edge 6 to edge 7.
                if (logLat[logCoverPtr] == 0.0 && logLon[logCoverPtr] == 0.0)
                    incPtr = false;
            }
            if (incPtr) logCoverPtr++;
            this.cover1x[logCoverPtr] = cover1x;
            this.cover1y[logCoverPtr] = cover1y;
            this.cover2x[logCoverPtr] = cover2x;
            this.cover2y[logCoverPtr] = cover2y;
            coverVal[logCoverPtr] = ecuActualDepthMm;
            logLat[logCoverPtr] = tempLat;
            logLon[logCoverPtr] = tempLon;
        } catch (Exception e) {
            if (logging) Log.d("console", "error at logCoverage", e);
        }
    }

    /**
     * Rebuilds the coverage layer from slot 0 on every call, filling each covered slot as a quad
     * joined to the slot before it, then overlays the implement.
     */
    public void drawCoverage() {
        try {
            coverageBitmap.recycle();
            coverageBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(coverageBitmap);
            mPaint.setStyle(Paint.Style.FILL);
            // Fill is about half transparent, so overlapping quads blend and appear darker.
            mPaint.setColor(Color.argb(127, 0, 180, 255));
            int drawCoverPtr = 0;
            // Visits slots 1 to logCoverPtr; slot 0 only ever serves as a trailing edge.
            while (drawCoverPtr != logCoverPtr) {
                drawCoverPtr++;
                if (logLat[drawCoverPtr] != 0.0 || logLon[drawCoverPtr] != 0.0) {
                    //left coordinate is first
                    //draw from previous right to previous left, then new left to new right
                    path.moveTo(displayShiftsX(cover2x[drawCoverPtr - 1]), displayShiftsY(cover2y[drawCoverPtr - 1]));
                    // Quad corners go previous right, previous left, new left, new right, which
                    // traces the outline without crossing.
                    path.lineTo(displayShiftsX(cover1x[drawCoverPtr - 1]), displayShiftsY(cover1y[drawCoverPtr - 1]));
                    path.lineTo(displayShiftsX(cover1x[drawCoverPtr]), displayShiftsY(cover1y[drawCoverPtr]));
                    path.lineTo(displayShiftsX(cover2x[drawCoverPtr]), displayShiftsY(cover2y[drawCoverPtr]));
                    canvas.drawPath(path, mPaint);
                    path.reset();
                }
            }
            //if drawing implement then draw line between left and right and back to machine
            if (drawImplement) {
                //line from left to right
                mPaint.setColor(Color.rgb(0, 0, 0));
                // drawCoverPtr now equals logCoverPtr, so the implement line is drawn across the
                // newest edge, with a second line from its midpoint to the machine marker.
                float left1x = displayShiftsX(cover1x[drawCoverPtr]);
                float left1y = displayShiftsY(cover1y[drawCoverPtr]);
                float right1x = displayShiftsX(cover2x[drawCoverPtr]);
                float right1y = displayShiftsY(cover2y[drawCoverPtr]);
                canvas.drawLine(left1x, left1y, right1x, right1y, mPaint);
                //now line from middle back to machine
                left1x += right1x;
                left1x *= 0.5f;
                left1y += right1y;
                left1y *= 0.5f;
                float machineX = displayShiftsX(this.machineX);
                float machineY = displayShiftsY(this.machineY);
                canvas.drawLine(left1x, left1y, machineX, machineY, mPaint);
            }
            coverageImageView.setImageBitmap(coverageBitmap);
        } catch (Exception e) {
            if (logging) Log.d("console", "error at drawCoverage", e);
        }
    }

    /**
     * Loads the saved segments for the job chosen by the jobMapIndex preference into the arrays,
     * along with the saved origin and longitude scale; with no job or no file it leaves the
     * starting state.
     */
    public void readCoverFile() {
        try {
            //get pointer to active coverage file
            int activeRecFileId;
            SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
            activeRecFileId = prefs.getInt("jobMapIndex", -1);
            if (activeRecFileId == -1) return;
            String coverMapName = "recordingFile" + activeRecFileId;
            File file = getFileStreamPath(coverMapName);
            if (file == null || !file.exists()) return;
            FileInputStream fis = openFileInput(coverMapName);
            // Reads the whole file in one call, with the buffer sized by available().
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();
            String fileString = new String(buffer, "UTF-8");
            //create a jsonObject from file string
            JSONObject jsonObj = new JSONObject(fileString);
            // Each entry is a seven-number array in the order cover1x, cover1y, cover2x, cover2y,
            // lat, lon, depth, matching writeCoverFile.
            JSONArray pointsArray = jsonObj.getJSONArray("segmentData");
            //iterate for every point
            int i;
            for (i = 0; i < pointsArray.length(); i++) {
                JSONArray segmentData = pointsArray.getJSONArray(i);
                cover1x[i] = segmentData.getDouble(0);
                cover1y[i] = segmentData.getDouble(1);
                cover2x[i] = segmentData.getDouble(2);
                cover2y[i] = segmentData.getDouble(3);
                logLat[i] = segmentData.getDouble(4);
                logLon[i] = segmentData.getDouble(5);
                coverVal[i] = segmentData.getDouble(6);
            }
            // The pointer ends on the last loaded slot, so new segments are appended after the
            // saved ones.
            logCoverPtr = i - 1;
            //read first lat, lon and sphere to flat scale correction factors
            firstLat = jsonObj.getDouble("firstLat");
            firstLon = jsonObj.getDouble("firstLon");
            sphereToFlat = jsonObj.getDouble("sphereToFlat");
        } catch (Exception e) {
            if (logging) Log.d("console", "error at readCoverFile", e);
        }
    }

    /**
     * Saves the segments with the origin and scale as JSON, replacing the job's file; nothing is
     * saved when no job is selected.
     */
    public void writeCoverFile() {
        try {
            int activeRecFileId;
            SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
            activeRecFileId = prefs.getInt("jobMapIndex", -1);
            if (activeRecFileId == -1) return;
            JSONObject jsonObject = new JSONObject();
            JSONArray pointsArray = new JSONArray();
            jsonObject.put("firstLat", firstLat);
            jsonObject.put("firstLon", firstLon);
            jsonObject.put("sphereToFlat", sphereToFlat);
            //stop at point where 2 consecutive zeros are found
            boolean morePoints = true;
            int ptr = 0;
            while (morePoints) {
                //construct a new JSONArray out of the item at the current iteration
                JSONArray arr = new JSONArray();
                arr.put(cover1x[ptr]);
                arr.put(cover1y[ptr]);
                arr.put(cover2x[ptr]);
                arr.put(cover2y[ptr]);
                arr.put(logLat[ptr]);
                arr.put(logLon[ptr]);
                arr.put(coverVal[ptr]);
                //put the newly created array into the final JSONArray
                pointsArray.put(arr);
                // Stops after the first slot whose depth and the next slot's depth are both 0,
                // including that slot; e.g. depths 150, 150, 0, 0 write three entries. The stop
                // depends on coverVal, not on logCoverPtr.
                if (coverVal[ptr] == 0.0 && coverVal[ptr + 1] == 0.0) morePoints = false;
                ptr++;
            }
            // Finally we add the JSONArray to the data JSONObject
            jsonObject.put("segmentData", pointsArray);
            String coverMapName = "recordingFile" + activeRecFileId;
            //write file
            String fileContents = jsonObject.toString();
            FileOutputStream fileOutputStream;
            // MODE_PRIVATE replaces the existing contents of the file.
            fileOutputStream = openFileOutput(coverMapName, Context.MODE_PRIVATE);
            fileOutputStream.write(fileContents.getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
            if (logging) Log.d("console", "error at writeCoverFile", e);
        }
    }

    /**
     * Doubles the zoom, recentring as the zoom button does, until the swath is at least 20 pixels
     * wide or zoom reaches 256, then follows the machine and redraws. Example: a 6 m swath is 1.2
     * units, so zoom climbs to 32, where the swath spans 38.4 pixels.
     */
    public void autoZoom() {
        try {
            //return if zero
            if (coverWidthM == 0.0) return;
            // At 256 there is no room to zoom further.
            if (zoom == 256) return;
            int autoZoomSetting = 20;
            do {
                if ((coverWidthM * metresToGrid * zoom) < autoZoomSetting) {
                    zoom *= 2;
                    dragX = halfBitmapWidth - dragX;
                    dragX *= 2;
                    dragX = -dragX + halfBitmapWidth;
                    dragY = halfBitmapHeight - dragY;
                    dragY *= 2;
                    dragY = -dragY + halfBitmapHeight;
                } else break;
            } while (zoom != 256);
            focusOnMachine();
            //refresh screen immediately
            drawGrid();
            drawMachine();
            drawCoverage();
        } catch (Exception e) {
            if (logging) Log.d("console", "error at autoZoom", e);
        }
    }

    /**
     * Posts the current overlap and control state to the controller and handles the reply
     * asynchronously on an OkHttp thread. The finally block schedules the next pass whether or not
     * the request was built, so passes follow about 800 ms after queuing, not after the reply.
     */
    public void syncWithEcu() {
        try {
            OkHttpClient client = new OkHttpClient();
            String postUrl = "http://" + UdpConfig.ADDRESS_NAME + "/command";
            //convert to int
            int ctrlVal = Integer.parseInt(txCtrlValStr);
            // The command code comes from an integer resource.
            int command = getResources().getInteger(R.integer.cmdRefreshWorkScreenRecord);
            JSONObject jsonObject = new JSONObject();
            jsonObject = JsonHelper.addJson(jsonObject, "command", command);
            //send master pressed only once then reset to false
            jsonObject = JsonHelper.addJson(jsonObject, "masterPressed", masterPressed);
            jsonObject = JsonHelper.addJson(jsonObject, "ctrlVal", ctrlVal);
            jsonObject = JsonHelper.addJson(jsonObject, "overlapping", overlapping);
            String jsonString = jsonObject.toString();
            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, jsonString);
            Request request = new Request.Builder()
                    .header("Authorization", "Basic")
                    .url(postUrl)
                    .post(body)
                    .build();
            // Cleared once the request holds it, so the press is carried by this request only,
            // even if it fails.
            masterPressed = false;
            //async task
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On failure the link is marked down once, and the GPS values are cleared, so
                    // the next pass shows no fix and logCoverage ends the current swath.
                    call.cancel();
                    //one attempt to sync and set flag if fails, or update icon if success
                    if (comsOnline) {
                        comsOnline = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Cleared on the UI thread, where getGps reads them as a pair.
                                ecuLat = 0.0;
                                ecuLon = 0.0;
                                ((ImageView) findViewById(R.id.wsrComsImage)).setImageResource(R.drawable.resized_cross);
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The tick is set only on the change from offline to online.
                    if (!comsOnline) {
                        comsOnline = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ImageView) findViewById(R.id.wsrComsImage)).setImageResource(R.drawable.resized_tick);
                            }
                        });
                    }
                    if (response.body() != null) {
                        // The body is read here on the callback thread; parsing and every field
                        // update then run on the UI thread.
                        final String responseStr = response.body().string();
                        // Read on the UI thread, so processLoop never sees half of a reply.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showReadings(responseStr);
                                showAlerts(responseStr);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            if (logging) Log.d("console", "error at syncWithEcu", e);
        } finally {
            //always restart process loop!
            restartProcessLoop();
        }
    }

    /**
     * Parses one reply and copies the fields it contains into the ecu fields and layout sizes;
     * fields missing from the reply keep their previous values. Screen text goes through
     * runOnUiThread, which runs at once because this method is already called on the UI thread.
     */
    void showReadings(String responseStr) {
        try {
            JSONObject ecuData = new JSONObject(responseStr);
            if (ecuData.has("cpuToWifiFlags")) {
                // Bit 0 of cpuToWifiFlags is the controller's master state and bit 1 the work
                // cutout; e.g. 3 sets both and 2 only the cutout. With the cutout set, depth is
                // forced to 0 whatever actualDepthMm says.
                int flags = ecuData.getInt("cpuToWifiFlags");
                //bit 0 master on
                ecuMasterOn = (flags & 0x1) != 0;
                //bit 1 work cutout flag
                workCutoutFlag = (flags & 0x2) != 0;
            }
            //set depth to 0 if work cutout
            if (workCutoutFlag) ecuActualDepthMm = 0;
            else if (ecuData.has("actualDepthMm"))
                ecuActualDepthMm = ecuData.getInt("actualDepthMm");
            if (ecuData.has("hectareCounterFlt"))
                ecuHectares = ecuData.getDouble("hectareCounterFlt");
            //swath width in mm
            if (ecuData.has("swathWidthMm"))
                coverWidthM = 0.001 * ecuData.getDouble("swathWidthMm");
            // Swath width and GPS distance arrive in millimetres and are stored in metres; e.g.
            // gpsDistanceMm 3000 gives machineLengthM 3.0.
            if (ecuData.has("gpsDistanceMm"))
                machineLengthM = 0.001 * ecuData.getDouble("gpsDistanceMm");
            if (ecuData.has("gpsLat")) {
                String str = ecuData.getString("gpsLat");
                try {
                    // Coordinates arrive as strings; one that does not parse leaves the previous
                    // value.
                    ecuLat = Double.parseDouble(str);
                } catch (Exception e) {
                }
            }
            if (ecuData.has("gpsLon")) {
                String str = ecuData.getString("gpsLon");
                try {
                    ecuLon = Double.parseDouble(str);
                } catch (Exception e) {
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The depth readout shows Bar Up during a cutout and the depth in millimetres
                    // otherwise. Hectares under 0.1 show 0, and others show one decimal in US
                    // format, e.g. 12.34 shows 12.3.
                    if (workCutoutFlag) {
                        ((TextView) findViewById(R.id.wsrActualValText)).setText("Bar Up");
                        ((ImageView) findViewById(R.id.wsrActualValIcon)).setImageResource(R.drawable.resized_depth_up);
                    } else {
                        ((TextView) findViewById(R.id.wsrActualValText)).setText(Integer.toString(ecuActualDepthMm));
                        ((ImageView) findViewById(R.id.wsrActualValIcon)).setImageResource(R.drawable.resized_depth_down);
                    }
                    //hectares covered
                    if (ecuHectares < 0.1)
                        ((TextView) findViewById(R.id.wsrHectaresText)).setText("0");
                    else
                        ((TextView) findViewById(R.id.wsrHectaresText)).setText(String.format(Locale.US, "%.1f", ecuHectares));
                    //update home and zoom options if master on
                    masterOn = ecuMasterOn;
                    // Master state follows the controller on every reply, overriding the button's
                    // local toggle; turning on here enables follow mode but does not run autoZoom.
                    if (masterOn) {
                        ((ImageView) findViewById(R.id.wsrMasterIcon)).setImageResource(R.drawable.resized_tick);
                        findViewById(R.id.wsrHomeIcon).setAlpha(0.2f);
                        findViewById(R.id.wsrHomeText).setAlpha(0.2f);
                        findViewById(R.id.wsrZoomResetBtn).setVisibility(View.INVISIBLE);
                        findViewById(R.id.wsrZoomFocusBtn).setVisibility(View.INVISIBLE);
                        findViewById(R.id.wsrSettingsBtn).setVisibility(View.INVISIBLE);
                        focusOnMachine = true;
                    } else {
                        ((ImageView) findViewById(R.id.wsrMasterIcon)).setImageResource(R.drawable.resized_cross);
                        findViewById(R.id.wsrHomeIcon).setAlpha(1.0f);
                        findViewById(R.id.wsrHomeText).setAlpha(1.0f);
                        findViewById(R.id.wsrZoomResetBtn).setVisibility(View.VISIBLE);
                        findViewById(R.id.wsrZoomFocusBtn).setVisibility(View.VISIBLE);
                        findViewById(R.id.wsrSettingsBtn).setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            if (logging) Log.d("console", "error at showReadings");
        }
    }

    /**
     * Decodes the alert bits from a reply and shows or hides the alert button; while alerts
     * persist, it plays the default notification sound every few replies.
     */
    void showAlerts(String responseStr) {
        try {
            JSONObject ecuData = new JSONObject(responseStr);
            if (ecuData.has("alerts")) {
                int alerts = ecuData.getInt("alerts");
                //bit 0 (real depth not matching commanded depth)
                alert0 = (alerts & 0x1) == 0x1;
                // Each flag is one bit; e.g. alerts 5 sets alert0 and alert2.
                alert1 = (alerts >>> 1 & 0x1) == 0x1;
                alert2 = (alerts >>> 2 & 0x1) == 0x1;
                alert3 = (alerts >>> 3 & 0x1) == 0x1;
                alert4 = (alerts >>> 4 & 0x1) == 0x1;
                alert5 = (alerts >>> 5 & 0x1) == 0x1;
                alert6 = (alerts >>> 6 & 0x1) == 0x1;
            }
            if (alert0 || alert1 || alert2 || alert3 || alert4 || alert5 || alert6) {
                alertString = "";
                if (alert0)
                    alertString = alertString + "\nActual depth not matching target depth\n";
                //play notification every 5 passes
                if (soundCounter == 0) {
                    // The sound plays when the counter is 0; the counter is then set to 5 and
                    // decremented on each reply. While alerts persist, it plays on replies 1, 6,
                    // 11 and so on.
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone sound = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    sound.play();
                    soundCounter = 5;
                }
                soundCounter--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.wsrAlertBtn).setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // Hides the button only if it is showing, and resets the counter so the next alert
                // sounds at once.
                if (findViewById(R.id.wsrAlertBtn).getVisibility() == View.VISIBLE) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.wsrAlertBtn).setVisibility(View.INVISIBLE);
                        }
                    });
                }
                soundCounter = 0;
            }
        } catch (Exception e) {
            if (logging) Log.d("console", "error at showAlerts");
        }
    }

    //other gesture controls not used
    private class gestureHandler extends GestureDetector.SimpleOnGestureListener {
        /**
         * Stores the tap in bitmap pixels by halving screen coordinates; only the simulator reads
         * it, and it keeps steering toward that point until the next tap.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            //tap to move in simulation
            tapX = (int) e.getX() / 2;
            tapY = (int) e.getY() / 2;
            return super.onSingleTapUp(e);
        }

        /**
         * Panning works only with master off, stops follow mode and redraws at once. At zoom 1 the
         * pan moves half the finger distance, which equals the finger's travel in bitmap pixels;
         * at higher zoom it moves the full distance.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!masterOn) {
                focusOnMachine = false;
                if (zoom > 1) {
                    dragX -= distanceX;
                    dragY -= distanceY;
                } else {
                    dragX -= distanceX / 2;
                    dragY -= distanceY / 2;
                }
                //refresh screen immediately
                drawGrid();
                drawMachine();
                drawCoverage();
            }
            return true;
        }
    }
}
