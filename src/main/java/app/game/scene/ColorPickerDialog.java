/*
 * Shows a dialog holding a hue wheel: a ring drawn with a sweep gradient over RAINBOW_COLORS and a
 * filled center disc in the current color. Dragging over the ring sets the disc color with
 * colorForHue from the touch angle. Pressing and then releasing inside the disc reports that color
 * to the caller's listener, and the dialog then dismisses itself. colorForHue and randomColor can
 * also be called on their own.
 */
package app.game.scene;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

public class ColorPickerDialog extends Dialog {

    /**
     * Seven stops make six equal hue segments; red sits at both ends, so hue 0 and hue 1 give the
     * same color and the wheel has no seam.
     */
    public static final int RAINBOW_COLORS[] = new int[] {
        0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
    };

    public interface OnColorListener {
        void onColorPicked(int color);
    }

    public static class ColorWheelView extends View {
        public OnColorListener mListener;

        public Paint mWheelPaint;
        public Paint mIndicatorPaint;
        public RectF mWheelRect;
        public float mCenterX;
        public float mCenterY;
        public float mRadius;

        /**
         * True only while a press that began inside the center disc is still down; mTrackingCenter
         * then tells whether the finger is currently inside the disc.
         */
        public boolean mTracking;
        public boolean mTrackingCenter;

        public ColorWheelView(final Context context, OnColorListener listener, int initialColor) {
            super(context);
            mListener = listener;

            // Centered at 0,0 because onDraw translates the canvas to the view center before
            // drawing.
            Shader shader = new SweepGradient(0, 0, RAINBOW_COLORS, null);
            mWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mWheelPaint.setShader(shader);
            mWheelPaint.setStyle(Paint.Style.STROKE);

            mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mIndicatorPaint.setColor(initialColor);
        }

        @Override
        public void onDraw(Canvas canvas) {
            canvas.translate(mCenterX, mCenterY);
            canvas.drawOval(mWheelRect, mWheelPaint);
            canvas.drawCircle(0, 0, mRadius, mIndicatorPaint);
            // While a center press is held, an outline ring is drawn just outside the disc, opaque
            // when the finger is inside and half transparent when it has slid out. The paint is
            // then set back to fill; setColor also restores the alpha that setAlpha changed.
            if (mTracking) {
                int color = mIndicatorPaint.getColor();
                mIndicatorPaint.setStyle(Paint.Style.STROKE);
                if (mTrackingCenter) {
                    mIndicatorPaint.setAlpha(255);
                } else {
                    mIndicatorPaint.setAlpha(128);
                }
                canvas.drawCircle(0, 0, mRadius + mIndicatorPaint.getStrokeWidth(), mIndicatorPaint);

                mIndicatorPaint.setStyle(Paint.Style.FILL);
                mIndicatorPaint.setColor(color);
            }
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            // Geometry comes from the smaller side: for 600x800, size 600 gives ring stroke 100,
            // indicator stroke 20, disc radius 100 and a ring center radius of (600-100)/2 = 250,
            // so the ring's outer edge reaches 300 and touches the shorter sides.
            mCenterX = w/2;
            mCenterY = h/2;
            int size = Math.min(w, h);
            int stroke = size/6;
            mWheelPaint.setStrokeWidth(stroke);
            mIndicatorPaint.setStrokeWidth(size/30);
            mRadius = stroke;
            float r = (size - mWheelPaint.getStrokeWidth()) * 0.5f;
            mWheelRect = new RectF(-r, -r, r, r);
            setMeasuredDimension(w, h);
        }

        @Override
        public boolean onTouchEvent(final MotionEvent event) {
            float x = event.getX() - mCenterX;
            float y = event.getY() - mCenterY;
            // Distance from the view center, tested against the same mRadius that onDraw uses for
            // the disc.
            boolean inCenter = Math.sqrt(x*x + y*y) <= mRadius;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTracking = inCenter;
                    // A press outside the disc has no return here and falls through to
                    // ACTION_MOVE, so the first touch sets the hue at once.
                    if (inCenter) {
                        mTrackingCenter = true;
                        invalidate();
                        return true;
                    }
                case MotionEvent.ACTION_MOVE:
                    if (mTracking) {
                        if (mTrackingCenter != inCenter) {
                            mTrackingCenter = inCenter;
                            invalidate();
                        }
                        return true;
                    } else {
                        // atan2 gives -pi..pi, so n is -0.5..0.5 and negatives are wrapped into
                        // 0..1. A touch straight below the center gives atan2 = pi/2 and n = 0.25.
                        float n = (float) Math.atan2(y, x) / 6.283185f;
                        if (n < 0) {
                            n += 1.0f;
                        }
                        mIndicatorPaint.setColor(colorForHue(n));
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Only a press that started in the disc can pick; releasing it outside the
                    // disc cancels without calling the listener.
                    if (mTracking) {
                        if (inCenter) {
                            mListener.onColorPicked(mIndicatorPaint.getColor());
                        }
                        mTracking = false;
                        invalidate();
                    }
                    break;
            }
            return true;
        }
    }

    public OnColorListener mListener;

    public int mInitialColor;

    public ColorPickerDialog(Context context, OnColorListener listener, int initialColor) {
        super(context);
        mListener = listener;
        mInitialColor = initialColor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wraps the caller's listener so that a pick also closes the dialog; the view only knows
        // this wrapper.
        OnColorListener listener = new OnColorListener() {
            @Override
            public void onColorPicked(int color) {
                mListener.onColorPicked(color);
                dismiss();
            }
        };
        setContentView(new ColorWheelView(getContext(), listener, mInitialColor));
        setTitle("Pick a Color");
    }

    public static int interpolate(int a, int b, float t) {
        // Linear step between two channel values, rounded: interpolate(255, 0, 0.5f) is 255 +
        // round(-127.5) = 255 - 127 = 128.
        return a + Math.round(t * (b - a));
    }

    public static int randomColor() {
        Random rand = new Random();
        // nextFloat is in [0, 1), so any point on the wheel can come out except the exact end
        // stop, which equals the start anyway.
        return colorForHue(rand.nextFloat());
    }

    /**
     * @param hue A number between 0 and 1. 0 = red, 1/6 = magenta,
     * 1/3 = blue, and so forth.
     */
    public static int colorForHue(float hue) {
        // Out-of-range hues are clamped to the end stops.
        if (hue <= 0.0f) return RAINBOW_COLORS[0];
        if (hue >= 1.0f) return RAINBOW_COLORS[RAINBOW_COLORS.length-1];

        // Example: hue 0.25 gives 1.5, so i = 1 and t = 0.5, blending magenta 0xFFFF00FF with blue
        // 0xFF0000FF into 0xFF8000FF. The clamps above keep i+1 inside the array.
        float scaledPosition = hue * (RAINBOW_COLORS.length - 1);
        int i = (int) scaledPosition;
        float t = scaledPosition - i;
        int a = RAINBOW_COLORS[i];
        int b = RAINBOW_COLORS[i+1];
        return Color.argb(interpolate(Color.alpha(a), Color.alpha(b), t),
                          interpolate(Color.red(a), Color.red(b), t),
                          interpolate(Color.green(a), Color.green(b), t),
                          interpolate(Color.blue(a), Color.blue(b), t));
    }
}
