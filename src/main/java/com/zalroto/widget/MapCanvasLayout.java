package com.zalroto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zalroto.power.ScaleListener;

/**
 * Special view layout for the map Implemented to catch touch input gestures
 * from the user.
 */
public class MapCanvasLayout extends FrameLayout {

    /** Constants for indicating touch mode state */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private int touchMode = NONE;

    /** distance between fingers for pinch zoom */
    private double lastPinchDistance;

    /** Points defining position and box-of-leniency for scanning */
    private float lastX;
    private float lastY;

    /** flag for currently scrolling */
    private boolean scrolling;

    /** Listener for map action callbacks */
    private ScaleListener mapActionCallback;

    public MapCanvasLayout(Context context) {
        super(context);
    }

    public MapCanvasLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Return the distance between the first two fingers touching the screen
     *
     * @param event
     *            The motion event object reference.
     * @return The distance between the first two fingers.
     */
    private double pointerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return Math.sqrt(x * x + y * y);
    }

    /**
     * Intercept scrolling motions to switch Pieces
     *
     * @param ev
     *            The motion event object reference.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The action is compared unmasked, which works only because any event with a second finger
        // has already returned true above.
        final int action = ev.getAction();
        // multi-touch gestures are always handled here. The intercepted second finger never
        // reaches onTouchEvent, so it is passed on to start the pinch.
        if (ev.getPointerCount() > 1) {
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                onTouchEvent(ev);
            }
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                // Once a drag has begun, every later move is taken without checking the threshold
                // again. A new DOWN always falls through to reset the anchor.
                if (scrolling && action != MotionEvent.ACTION_DOWN) {
                    return true;
                }
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        final float x = ev.getX();
                        final float y = ev.getY();

                        float dx = x - lastX;
                        float dy = y - lastY;

                        // A move of more than 10 px on either axis from the DOWN point takes the
                        // gesture away from the child pieces. For example, dx=12, dy=3 intercepts.
                        // Smaller moves stay with the child so that taps still reach it.
                        // The DOWN went to a child, so the drag mode is set here; lastX and lastY
                        // stay at the DOWN point for onTouchEvent's next move.
                        if ((Math.abs(dx) > 10 || Math.abs(dy) > 10)) {
                            scrolling = true;
                            touchMode = DRAG;
                            return true;
                        }

                        scrolling = false;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        lastX = ev.getX();
                        lastY = ev.getY();
                        break;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                scrolling = false;
                return false;
        }
        // For DOWN and small moves this returns the current flag, so children keep the event
        // unless a drag is already running.
        return scrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scrolling = false;
        scrolling = false;
        float x, y, dx, dy;
        // The action is masked so that POINTER_DOWN and POINTER_UP match whichever finger index
        // caused them.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                touchMode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastPinchDistance = pointerSpacing(ev);
                // Fingers 10 px apart or closer stay in drag mode. This keeps the later ratio from
                // dividing by a near-zero spacing.
                if (lastPinchDistance > 10f) {
                    touchMode = ZOOM;
                } else {
                    touchMode = DRAG;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == ZOOM) {
                    double dist = pointerSpacing(ev);
                    if (dist > 10f) {
                        // The ratio is relative to the previous move, not to the start of the
                        // pinch. For example, 200 px then 220 px gives 1.1, so the listener must
                        // apply it multiplicatively.
                        double scale = dist / lastPinchDistance;
                        lastPinchDistance = dist;
                        if (mapActionCallback != null) {
                            mapActionCallback.onScale((float) scale);
                        }
                    }
                } else if (touchMode == DRAG) {
                    x = ev.getX();
                    y = ev.getY();
                    dx = x - lastX;
                    dy = y - lastY;
                    if ((Math.abs(dx) > 10 || Math.abs(dy) > 10)) {
                        // The anchor moves only when a step passes 10 px. Slow drags therefore
                        // build up, and each onTranslate reports the whole step since the last
                        // report.
                        lastX = x;
                        lastY = y;
                        if (mapActionCallback != null) {
                            mapActionCallback.onTranslate(dx, dy);
                        }
                        return true;
                    }
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture. Moves are then ignored until a new DOWN or
            // POINTER_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = NONE;
                break;
        }
        return true;
    }

    /**
     * The listener may be null; every callback checks for it.
     */
    public void setMapActionCallBack(ScaleListener listener) {
        mapActionCallback = listener;
    }
}
