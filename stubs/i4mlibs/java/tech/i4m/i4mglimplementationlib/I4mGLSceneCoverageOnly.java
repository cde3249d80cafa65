// Stand-in for the maker's i4mglimplementationlib, which cannot be had; written from the app's call sites.
package tech.i4m.i4mglimplementationlib;

/** A scene that records coverage only (no map). */
public class I4mGLSceneCoverageOnly extends I4mGLSceneStandard {
    public I4mGLSceneCoverageOnly(I4mCoverageModelLoader coverageModelLoader) {
        super(coverageModelLoader);
    }
}
