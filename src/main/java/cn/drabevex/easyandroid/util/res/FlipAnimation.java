/*
 * Rotates a view around the vertical axis through the given pivot over 800 ms and pushes it away
 * from the camera, most strongly at the midpoint. Each frame reports its interpolated progress to
 * an optional ProgressListener before the matrix is built. The Camera is created in initialize,
 * which the animation framework calls before it starts transforming, so applyTransformation
 * depends on that order.
 */
package cn.drabevex.easyandroid.util.res;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

    public static final boolean FLAG_OFF = false;
    public static final boolean FLAG_ON = true;
    public static final boolean FLAG_UNUSED = false;

    public static final long DURATION_MS = 800;
    /**
     * Scales the depth curve; the deepest point is half this value, 155, reached at progress 0.5.
     */
    public static final float DEPTH_SCALE = 310.0F;

    private Camera camera;
    private ProgressListener listener;
    private final boolean reverse;
    private final float pivotX;
    private final float pivotY;

    public FlipAnimation(float pivotX, float pivotY, boolean reverse) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.reverse = reverse;
        setDuration(DURATION_MS);
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected void applyTransformation(float progress, Transformation t) {
        // Notify listener

        if (listener != null) {
            listener.onProgress(progress);
        }

        float startAngle;
        float endAngle;
        // With reverse set, the sweep runs from 0 up to 180 degrees; otherwise it runs from 360
        // down to 180.
        if (reverse) {
            startAngle = 0;
            endAngle = 180.0F;
        } else if (reverse) {
            startAngle = 0;
            endAngle = 0;
        } else {
            startAngle = 360.0F;
            endAngle = 180.0F;
        }

        // Calculate the angle for this point in the animation
        float angle = startAngle + (endAngle - startAngle) * progress;

        // Past the halfway point, offset the angle by 180 degrees
        if (progress > 0.5F) {
            // For example, reverse at progress 0.75 gives 135 degrees, which becomes -45, so the
            // second half turns back toward flat instead of showing the view edge-on or from
            // behind.
            angle -= 180.0F;
        }

        // Depth peaks at the halfway point
        float depth = DEPTH_SCALE * (0.5F - Math.abs(progress - 0.5F));

        // Apply transformations
        Matrix matrix = t.getMatrix();
        // save and restore keep the Camera's state from one frame out of the next, since the same
        // Camera is reused on every call.
        camera.save();
        camera.translate(0.0F, 0.0F, depth);
        camera.rotateY(angle);
        camera.getMatrix(matrix);
        camera.restore();

        // Rotate about the pivot point
        matrix.preTranslate(-this.pivotX, -this.pivotY);
        // The translations around the rotation move the pivot to the origin and back, so the turn
        // happens about pivotX and pivotY rather than the view's top-left corner.
        matrix.postTranslate(this.pivotX, this.pivotY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    public interface ProgressListener {

        void onProgress(float interpolatedTime);

    }
}
