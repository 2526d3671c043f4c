/*
 * Displays a bitmap that the user drags with one finger and pinch-scales and twists with two.
 * onTouch passes each event to a tracker, updates the translation, scale and rotation fields, then
 * requests a redraw. onDraw rebuilds the matrix from those fields on every frame. The first draw
 * centres the bitmap in the view, and setBitmap swaps the image while keeping the cached size in
 * step.
 */
package zallavel.photo.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class EffectView extends View implements View.OnTouchListener {
    /**
     * Field initializers run before constructor bodies, so every constructor reads its width and
     * height from this resource bitmap.
     */
    private Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.ic_blank);
    private Matrix matrix = new Matrix();
    private Vector2 translation = new Vector2();
    private float scale = 1f;
    private float rotation = 0f;
    private TouchTracker touchTracker = new TouchTracker(2);
    /**
     * View size is only known once the view is laid out, so the first onDraw does the centring and
     * then sets this flag.
     */
    private boolean initialized = false;
    private Vector2 pointer0 = null, pointer1 = null;
    private Vector2 prevPointer0 = null, prevPointer1 = null;

    private Context context;

    /**
     * Cached size used to put the bitmap's centre at the origin; it must match the current bitmap.
     */
    private int bitmapWidth, bitmapHeight;

    public EffectView(Context context) {
        super(context, null);

        this.context = context;

        bitmapWidth = bitmap.getWidth();

        bitmapHeight = bitmap.getHeight();

        setOnTouchListener(this);
    }

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;

        bitmapWidth = bitmap.getWidth();

        bitmapHeight = bitmap.getHeight();

        setOnTouchListener(this);
    }

    public EffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        setOnTouchListener(this);
    }

    /**
     * Radians times 180 over pi, e.g. pi/2 gives 90.
     */
    private static float toDegrees(float angleRadians) {
        return (float) (angleRadians * 180.0 / Math.PI);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!initialized) {
            final int width = getWidth();
            final int height = getHeight();
            // Integer halves, e.g. a width of 1081 gives 540.
            translation.set(width / 2, height / 2);
            initialized = true;
        }

        Paint paint = new Paint();
        // Centre at origin, rotate, scale, then move, so the bitmap's centre lands on translation;
        // e.g. a 200x100 bitmap at scale 2 and translation (540,960) maps corner (0,0) to
        // (-100,-50), (-200,-100), then (340,860).
        matrix.reset();
        matrix.postTranslate(-bitmapWidth / 2f, -bitmapHeight
                / 2f);

        matrix.postRotate(toDegrees(rotation));

        matrix.postScale(scale, scale);

        matrix.postTranslate(translation.getX(), translation.getY());

        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Cleared on every event so pointers from an earlier gesture never linger.
        pointer0 = null;
        pointer1 = null;
        prevPointer0 = null;
        prevPointer1 = null;
        try {
            this.touchTracker.update(event);
            if (touchTracker.getPointerCount() == 1) {

                pointer0 = touchTracker.getPointer(0);

                prevPointer0 = touchTracker.getPrevPointer(0);

                // One finger sets the centre to the tracked position directly rather than adding
                // the movement.
                this.translation.set(touchTracker.getPosition(0));
            } else if (touchTracker.getPointerCount() == 2) {

                pointer0 = touchTracker.getPointer(0);
                prevPointer0 = touchTracker.getPrevPointer(0);

                pointer1 = touchTracker.getPointer(1);
                prevPointer1 = touchTracker.getPrevPointer(1);

                final Vector2 d = touchTracker.getDelta(0, 1);
                final Vector2 pd = touchTracker.getPrevDelta(0, 1);

                // The ratio of the current to the previous finger distance multiplies scale, e.g.
                // 300 over 200 gives 1.5 times.
                final float t = d.length();
                final float pt = pd.length();

                // A zero previous distance would divide by zero, so scale is left unchanged.
                if (pt != 0) {
                    scale *= t / pt;

                }
                rotation -= Vector2.angleBetween(d, pd);
            }

            invalidate();
        } catch (Throwable e) {

        }
        // Returning true consumes the event so later moves of the gesture keep arriving.
        return true;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A null bitmap throws here; the size is re-cached before the redraw so the centring
        // offset matches.
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
        this.invalidate();
    }

}
