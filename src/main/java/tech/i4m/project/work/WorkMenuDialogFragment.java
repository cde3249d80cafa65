/*
 * Menu dialog whose buttons pass view-all, north-up, machine-up and help choices to the host
 * activity and then close; Back only closes. The host must implement WorkMenuDialogListener, which
 * is checked in onAttach. The dialog is kept non-focusable while it appears so it carries over the
 * activity's system UI visibility, then made focusable again once it is shown.
 */
package tech.i4m.project.work;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import tech.i4m.project.R;

public class WorkMenuDialogFragment extends DialogFragment {

    public interface WorkMenuDialogListener {
        void onWorkMenuViewAllClick();

        void onWorkMenuNorthUpClick();

        void onWorkMenuMachineUpClick();

        void onWorkMenuHelpClick();
    }

    /**
     * Set in onAttach to the host context; every button except Back calls it.
     */
    private WorkMenuDialogListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Rethrows with a message naming the host, so a host that lacks the interface fails
            // clearly when attached instead of on the first click.
            listener = (WorkMenuDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement WorkMenuDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_work_menu, null);
        builder.setView(view);
        Dialog dialog = builder.create();

        Button backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> dialog.dismiss());

        Button helpButton = view.findViewById(R.id.helpButton);
        helpButton.setOnClickListener(v -> {
            listener.onWorkMenuHelpClick();
            dialog.dismiss();
        });

        Button machineUpButton = view.findViewById(R.id.machineUpButton);
        machineUpButton.setOnClickListener(v -> {
            listener.onWorkMenuMachineUpClick();
            dialog.dismiss();
        });

        Button northUpButton = view.findViewById(R.id.northUpButton);
        northUpButton.setOnClickListener(v -> {
            listener.onWorkMenuNorthUpClick();
            dialog.dismiss();
        });

        Button viewAllButton = view.findViewById(R.id.viewAllButton);
        viewAllButton.setOnClickListener(v -> {
            listener.onWorkMenuViewAllClick();
            dialog.dismiss();
        });

        // Keep the activity's system UI visibility while the dialog is shown
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
        // The flags are copied once, when the dialog is created, so later changes to the
        // activity's flags do not reach the dialog.
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                getActivity().getWindow().getDecorView().getSystemUiVisibility()
        );
        // Tapping outside the menu does not close it.
        dialog.setCanceledOnTouchOutside(false);

        // Once shown, make the dialog focusable again and refresh its window layout
        dialog.setOnShowListener(dialogInterface -> {
            dialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            );
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            // updateViewLayout passes the changed window attributes to the window manager, so the
            // cleared flag takes effect on the visible window.
            wm.updateViewLayout(
                    dialog.getWindow().getDecorView(),
                    dialog.getWindow().getAttributes()
            );
        });
        return dialog;
    }

}
