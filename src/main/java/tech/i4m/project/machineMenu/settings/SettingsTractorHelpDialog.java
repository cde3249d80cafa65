package tech.i4m.project.machineMenu.settings;

import android.os.Bundle;

import tech.i4m.project.R;
import tech.i4m.project.ScrollingDialog;

//this is the dialog for the tractor settings menu help button
public class SettingsTractorHelpDialog extends ScrollingDialog {
	
	@Override
    //this sets  up the tractor settings menu help button dialog 
	protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window is built with it.
        setTheme(R.style.DialogActivityTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_settings_tractor_help);
	}
}
