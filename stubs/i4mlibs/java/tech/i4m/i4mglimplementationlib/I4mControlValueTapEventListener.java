// Stand-in for the maker's i4mglimplementationlib, which cannot be had; written from the app's call sites.
package tech.i4m.i4mglimplementationlib;

/** Told the control value of the zone under a tap in the scene's view (called on the UI thread). */
public interface I4mControlValueTapEventListener {
    void onControlValueTapEvent(double controlValue);
}
