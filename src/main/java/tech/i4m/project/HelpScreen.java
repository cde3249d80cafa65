/*
 * Hosts the help menu, where each of four buttons closes the screen, opens a dialog or starts
 * another activity. The free help dialog's Continue button launches a view intent for an online
 * help page and then finishes this activity. The paid help dialog only shows contact text.
 * Exceptions thrown while building or showing either dialog are caught and, while logging is off,
 * ignored.
 */
package tech.i4m.project;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import tech.i4m.project.helpers.DialogHelper;
import tech.i4m.project.info.AboutActivity;

/**
 * Help menu screen. Home closes it, and About opens AboutActivity in its place.
 */
public class HelpScreen extends AppCompatActivity {
    /**
     * Debug logging switch; while it is false, caught dialog errors leave no trace.
     */
    private static boolean logging = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_screen);
        // Hides the navigation bar in sticky immersive mode, so an edge swipe shows it only
        // briefly.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);


        Button homeBtn = findViewById(R.id.hsHomeBtn);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        findViewById(R.id.hsFreeHelpBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                freeHelpDialog();
            }
        });


        findViewById(R.id.hsPayHelpBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                payHelpDialog();
            }
        });


        findViewById(R.id.hsAboutBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent startIntent = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(startIntent);
                // Finishing after starting About means that going back from About skips this
                // screen.
                finish();
            }
        });
    }


    public void freeHelpDialog(){
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(
                            "\nGet help online FAST!\n" +
                            "Quick help videos\n" +
                            "Tech info and troubleshooting\n" +
                            "How to calibrate, setup, operate\n\n\n" +
                            "Please connect to the Internet\n"
            );
            // Cancel has no listener, so it only dismisses the dialog and the screen stays open.
            dialog.setNegativeButton("Cancel",null);
            dialog.setPositiveButton(
                    "Continue",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The link uses the googlechrome scheme, so the intent is addressed to
                            // that browser app rather than to any web handler.
                            String url = "googlechrome://navigate?url=https://help.example/videos/index.html";
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                            // The help screen closes once the browser has been launched.
                            finish();
                        }
                    }
            );
            DialogHelper.showDialog(dialog, null, null, null);
        } catch (Exception e) {
            if (logging) Log.d("console", "error at freeHelpDialog", e);
        }
    }


    public void payHelpDialog(){
        try{
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(
                    "\nContact Example Support Company\n\n" +
                    "This is a paid service\n" +
                    "You will be charged\n\n" +
                    "Web: www.help.example\n" +
                    "Email: support@help.example"
            );
            // This dialog has no buttons; it only carries contact details.
            DialogHelper.showDialog(dialog, null, 1200, null);
        } catch (Exception e) {
            if (logging) Log.d("console", "error at payHelpDialog", e);
        }
    }

}
