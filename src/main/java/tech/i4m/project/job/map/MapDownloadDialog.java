/*
 * Downloads the user's variable rate maps from the server and stores them locally. Pressing
 * download switches the dialog to a progress state and hides the button. It then checks the stored
 * username and password and sends the request with a callback. Every outcome, whether a missing
 * credential, a server failure, a bad reply or success, ends by closing the dialog and showing a
 * message.
 */
package tech.i4m.project.job.map;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.i4m.project.BaseActivity;
import tech.i4m.project.R;
import tech.i4m.project.file.VariableRateMapFilesCatalog;
import tech.i4m.project.i4mServerApi.I4mServerApi;
import tech.i4m.project.i4mServerApi.I4mServerApiCallback;
import tech.i4m.project.i4mServerApi.I4mServerRequestFailure;
import tech.i4m.project.i4mServerApi.I4mServerRequestFailureType;
import tech.i4m.project.message.I4mMessage;
import tech.i4m.project.message.I4mMessageType;
import tech.i4m.project.utils.UserDetailsRepository;

/**
 * Downloads variable rate data
 */
public class MapDownloadDialog extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DialogActivityTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_map_download);

        findViewById(R.id.cancelBtn).setOnClickListener(view -> finish());

        Button downloadButton = findViewById(R.id.downloadBtn);
        downloadButton.setOnClickListener(view -> {
            // On the main thread this runs at once, so the progress state is shown before the
            // request starts. Disabling and hiding the button keeps a second tap from sending
            // another request.
            runOnUiThread(() -> {
                // Change text
                TextView textView = findViewById(R.id.text);
                textView.setText("Downloading");

                // Show progress indicator
                View progressBar = findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);

                // Disable and remove button
                downloadButton.setEnabled(false);
                downloadButton.setVisibility(View.GONE); // NOTE: GONE instead of INVISIBLE as it creates a blank spot
            });
            downloadMaps();
        });
    }

    private void downloadMaps() {
        // If we can't start then we quit...
        UserDetailsRepository userDetailsRepository = new UserDetailsRepository(this);

        // The username is checked before the password. An empty value closes the dialog with its
        // own message, and no request is sent.
        String username = userDetailsRepository.getUsername();
        if (username.isEmpty()) {
            I4mMessage i4mMessage = new I4mMessage(I4mMessageType.USERNAME_EMPTY);
            finishThisActivityAndStartMessageActivity(i4mMessage);
            return;
        }

        String password = userDetailsRepository.getPassword();
        if (password.isEmpty()) {
            I4mMessage i4mMessage = new I4mMessage(I4mMessageType.PASSWORD_EMPTY);
            finishThisActivityAndStartMessageActivity(i4mMessage);
            return;
        }

        // Both callback methods finish the dialog, so the progress state never stays on screen
        // after a reply or a failure.
        I4mServerApiCallback callback = new I4mServerApiCallback() {
            @Override
            public void onFailure(I4mServerRequestFailure causeOfFailure) {
                I4mServerRequestFailureType requestFailureType = causeOfFailure.getI4mServerFailureType();

                I4mMessage i4mMessage;
                // Known failure types map one to one onto user messages.
                switch (requestFailureType) {
                    case INVALID_PASSWORD:
                        i4mMessage = new I4mMessage(I4mMessageType.PASSWORD_INVALID);
                        break;
                    case INVALID_USERNAME:
                        i4mMessage = new I4mMessage(I4mMessageType.USERNAME_INVALID);
                        break;
                    case INVALID_SERVER_TOKEN:
                        i4mMessage = new I4mMessage(I4mMessageType.SERVER_INVALID_TOKEN);
                        break;
                    case NO_REPLY:
                        i4mMessage = new I4mMessage(I4mMessageType.SERVER_NO_REPLY);
                        break;
                    case NULL_RESPONSE:
                        i4mMessage = new I4mMessage(I4mMessageType.SERVER_NULL_RESPONSE);
                        break;
                    // Any other failure type shows a general message that carries the failure's
                    // own text.
                    default:
                        i4mMessage = new I4mMessage(I4mMessageType.UNKNOWN, causeOfFailure.getMessage());
                        break;
                }

                finishThisActivityAndStartMessageActivity(i4mMessage);
            }

            @Override
            public void onSuccess(String payload) {
                try {
                    // The reply must be a JSON object with a "files" array. Bad JSON or a missing
                    // key raises JSONException and ends with the JSON error message, without
                    // storing anything.
                    JSONObject jsonObject = new JSONObject(payload);
                    JSONArray maps = jsonObject.getJSONArray("files");

                    VariableRateMapFilesCatalog variableRateFilesCatalog = new VariableRateMapFilesCatalog(MapDownloadDialog.this);
                    // The maps are stored before the done message, so success is reported only
                    // after putVariableRateMaps returns without throwing.
                    variableRateFilesCatalog.putVariableRateMaps(maps);

                    finishThisActivityAndStartMessageActivity(new I4mMessage(I4mMessageType.DONE));
                } catch (JSONException e) {
                    finishThisActivityAndStartMessageActivity(new I4mMessage(I4mMessageType.ERROR_JSON));
                }
            }
        };
        // Returns right after starting the request; the result arrives later through the callback
        // above.
        I4mServerApi.downloadVariableRateMaps(username, password, callback);
    }
}
