// Stand-in for the maker's i4mglimplementationlib, which cannot be had; written from the app's call sites.
package tech.i4m.i4mglimplementationlib;

import tech.i4m.i4mstandardlib.I4mPrescriptionMap;

/** Gives the variable rate scene its map; may return null or throw (the scene then has no map). */
public interface I4mPrescriptionMapLoader {
    I4mPrescriptionMap loadPrescriptionMap() throws Exception;
}
