package tech.i4m.project.helpers;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows an AlertDialog built by the older screens: an optional size in pixels, and an optional
 * delay in milliseconds after which it closes itself. A null leaves that part as it is.
 */
public class DialogHelper {

    public static void showDialog(AlertDialog.Builder builder, Integer height, Integer width, Integer dismissAfterMs) {
        final AlertDialog dialog = builder.show();

        if (height != null || width != null) {
            dialog.getWindow().setLayout(width != null ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                    height != null ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        if (dismissAfterMs != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) dialog.dismiss();
                }
            }, dismissAfterMs);
        }
    }
}
