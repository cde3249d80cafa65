// Stand-in for the maker's i4mgraphicslib, which cannot be had; written from the app's call sites.
package tech.i4m.i4mgraphicslib;

import tech.i4m.i4mglimplementationlib.I4mGLSceneStandard;

/** Holds the scene to draw. This stand-in does no OpenGL drawing. */
public class I4mOpenGLRenderer {
    private final I4mGLSceneStandard scene;

    public I4mOpenGLRenderer(I4mGLSceneStandard scene) {
        this.scene = scene;
    }

    public I4mGLSceneStandard getScene() { return scene; }
}
