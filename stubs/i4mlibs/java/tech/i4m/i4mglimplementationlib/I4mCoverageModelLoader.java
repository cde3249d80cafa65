// Stand-in for the maker's i4mglimplementationlib, which cannot be had; written from the app's call sites.
package tech.i4m.i4mglimplementationlib;

/** Gives the scene its starting coverage model; may return null or throw (the scene then starts an empty one). */
public interface I4mCoverageModelLoader {
    I4mCoverageModelData loadCoverageModelData();
}
