/*
 * Darkens the whole view with a translucent shade and cuts a clear rectangular window in it, which
 * the user can resize by dragging its edges and corners. The window is one static RectF shared by
 * every instance. The constructor resets it to fractions of the screen, setBounds rescales it from
 * fractions, and touch moves write pixel positions into it. Each change posts a redraw, and
 * getCorner picks which edge or corner a touch grabs.
 */
package com.renvibex.mdb.preserve.ui.camera;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvibex.mdb.preserve.R;

public class OverlayWithHoleImageView extends AppCompatImageView {

    /**
     * Screen size in pixels, read once when the class loads; the window is scaled against this
     * rather than the view's own size.
     */
    public static int width = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int height = Resources.getSystem().getDisplayMetrics().heightPixels;



    public static RectF rect;
    /**
     * Grab distance in pixels: a touch within 80 px of an edge can move that edge.
     */
    private static final byte EPSILON = 80;
    private static final byte TOPLEFT = 0;
    private static final byte TOPRIGHT = 1;
    private static final byte BOTTOMLEFT = 2;
    private static final byte BOTTOMRIGHT = 3;
    private static final byte TOP = 4;
    private static final byte BOTTOM = 5;
    private static final byte LEFT = 6;
    private static final byte RIGHT = 7;
    private static final byte NOTACORNER = -1;

    public OverlayWithHoleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A software layer lets the CLEAR mode in onDraw erase to transparency within this view's
        // layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.OverlayWithHoleImageView,
                0, 0);

        // Replaces the shared static rect, so constructing another instance also resets the window
        // of any existing one.
        rect = new RectF();
        try {
            // use the default bounds (relative to the screen size)

            rect.left = width * 0.1f;
            // On a 1080x1920 screen this gives left 108, right 972, top 384, bottom 1152.
            rect.right = width * 0.9f;
            rect.top = height * 0.2f;
            rect.bottom = height * 0.6f;

        } finally {
            // release the TypedArray so that it can be reused
            typedArray.recycle();
        }
    }

    /**
     * Takes fractions of screen width and height; top and bottom shift up by 0.1 before scaling,
     * so top 0.3 on a 1920-tall screen becomes 384 px.
     */
    public void setBounds(float left, float right, float top, float bottom) {
        rect.left = width*left;
        rect.right = width*right;
        rect.top = height*(top-0.1f);
        rect.bottom = height*(bottom-0.1f);
        this.postInvalidate();

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rect != null) {
            // the blackened area
            Paint shade = new Paint(Paint.ANTI_ALIAS_FLAG);
            shade.setColor(Color.parseColor("#AA000000"));
            shade.setStyle(Paint.Style.FILL);
            // fill the whole view with black first
            canvas.drawPaint(shade);
            // draw the transparent hole
            shade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawRect(rect, shade);
        }
    }

    /**
     * Only ACTION_MOVE changes the window; returning true for every event, ACTION_DOWN included,
     * keeps the rest of the gesture coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // get masked (not specific to a pointer) action
        int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;

        switch (maskedAction) {

            case MotionEvent.ACTION_MOVE: {
                int touchCounter = event.getPointerCount();

                // Each pointer is tested on its own, so two fingers can drag two edges at once.
                for (int t = 0; t < touchCounter; t++) {
                    float x = event.getX(t);
                    float y = event.getY(t);

                    byte corner = getCorner(x, y);

                    switch (corner) {
                        case TOPRIGHT:
                            rect.right = x;
                            rect.top = y;
                            break;
                        case TOPLEFT:
                            rect.left = x;
                            rect.top = y;
                            break;
                        case BOTTOMRIGHT:
                            rect.right = x;
                            rect.bottom = y;
                            break;
                        case BOTTOMLEFT:
                            rect.left = x;
                            rect.bottom = y;
                            break;
                        case TOP:
                            rect.top = y;
                            break;
                        case BOTTOM:
                            rect.bottom = y;
                            break;
                        case LEFT:
                            rect.left = x;
                            break;
                        case RIGHT:
                            rect.right = x;
                            break;
                        default:
                            break;

                    }

                }
                // redraw with the new bounds
                this.postInvalidate();
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Corners are tested before single edges, and the first match wins. An edge test checks only
     * one axis, so with top at 384 a touch at x=10, y=400 misses every corner (left 108 is 98 px
     * away) and returns TOP.
     */
    private byte getCorner(float x, float y) {
        if (Math.abs(rect.left - x) < EPSILON && Math.abs(rect.top - y) < EPSILON) {
            return TOPLEFT;
        } else if (Math.abs(rect.right - x) < EPSILON && Math.abs(rect.top - y) < EPSILON) {
            return TOPRIGHT;
        } else if (Math.abs(rect.left - x) < EPSILON && Math.abs(rect.bottom - y) < EPSILON) {
            return BOTTOMLEFT;
        } else if (Math.abs(rect.right - x) < EPSILON && Math.abs(rect.bottom - y) < EPSILON) {
            return BOTTOMRIGHT;
        } else if (Math.abs(rect.top - y) < EPSILON) {
            return TOP;
        } else if (Math.abs(rect.bottom - y) < EPSILON) {
            return BOTTOM;
        } else if (Math.abs(rect.left - x) < EPSILON) {
            return LEFT;
        } else if (Math.abs(rect.right - x) < EPSILON) {
            return RIGHT;
        }
        // Touches near no edge fall through the switch and change nothing.
        return NOTACORNER;
    }
}
