// Stand-in for the maker's i4mgraphicslib, which cannot be had; written from the app's call sites.
package tech.i4m.i4mgraphicslib;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import tech.i4m.i4mglimplementationlib.I4mGLSceneStandard;

/**
 * The scene's view. This stand-in draws a solid placeholder colour (no OpenGL) and passes each tap (ACTION_UP)
 * to the scene as fractions of the view's width and height (0,0 top left), with the view's width/height ratio.
 */
public class I4mGLSurfaceView extends View {
    private static final int PLACEHOLDER_COLOUR = 0xFF3B5323;

    private I4mOpenGLRenderer renderer;
    private I4mGLSceneStandard scene;

    public I4mGLSurfaceView(Context context) {
        super(context);
    }

    public I4mGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(I4mOpenGLRenderer renderer, I4mGLSceneStandard scene) {
        this.renderer = renderer;
        this.scene = scene;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(PLACEHOLDER_COLOUR);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int width = getWidth(), height = getHeight();
            if (scene != null && width > 0 && height > 0) {
                scene.onTap(event.getX() / width, event.getY() / height, (double) width / height);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
