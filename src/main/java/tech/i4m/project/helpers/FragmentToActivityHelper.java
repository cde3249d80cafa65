package tech.i4m.project.helpers;

import androidx.fragment.app.Fragment;

/**
 * Implemented by the activity hosting the older screens' fragments: communicate sends a fragment's
 * JSON command to the ECU, openNewFragment shows another fragment in the host's frame.
 */
public interface FragmentToActivityHelper {

    void communicate(String message);

    void openNewFragment(String id, Fragment fragment);
}
