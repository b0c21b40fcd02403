/*
 * Sorts one touch sequence into either a drag or a two-finger pinch and reports it through the
 * abstract hooks. A drag starts only once the first finger leaves the touch slop around its down
 * point. A pinch starts when a second finger lands apart from the first, and it stops any drag.
 * Moves return the hooks' answers; other handled actions return true.
 */
package com.ez.ezrtc.impl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns the touches on a view into drag and pinch callbacks. Drag distances are taken since the
 * last move; the scale factor is taken over the whole pinch since it began.
 */
public abstract class PlayTouchListener implements View.OnTouchListener {
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private float startSpan;
    private boolean dragging;
    private boolean scaling;

    public PlayTouchListener(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    abstract void onDown(float x, float y);

    abstract void onStartDrag(float x, float y);

    /**
     * @return true when the drag was used
     */
    abstract boolean onDrag(float xDistance, float yDistance, float currentX, float currentY);

    abstract void onStartScale();

    /**
     * @param scaleMultiple the distance between the two fingers now, divided by that distance
     *                      when the pinch began
     * @return true when the pinch was used
     */
    abstract boolean onScale(float scaleMultiple, float centerX, float centerY);

    abstract void onUp(float x, float y);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                scaling = false;
                onDown(lastX, lastY);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startSpan = span(event);
                    // Two fingers at one point give a span of 0; skipping them keeps ACTION_MOVE
                    // from dividing by zero.
                    if (startSpan > 0) {
                        scaling = true;
                        dragging = false;
                        onStartScale();
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scaling) {
                    // A span of 200 px at the start and 300 px now gives a scaleMultiple of 1.5.
                    // With fewer than two pointers, the move is consumed with no callback.
                    return event.getPointerCount() < 2 || onScale(span(event) / startSpan,
                            (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                }
                float x = event.getX();
                float y = event.getY();
                if (!dragging) {
                    // With a slop of 8: after a down at (100,100), a move to (105,103) is
                    // swallowed, while a move to (110,100) starts the drag and onDrag gets (10,0).
                    if (Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop) {
                        return true;
                    }
                    dragging = true;
                    onStartDrag(x, y);
                }
                boolean used = onDrag(x - lastX, y - lastY, x, y);
                lastX = x;
                lastY = y;
                return used;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on from where it is, so the drag does not jump.
                scaling = false;
                // Lifting index 0 keeps index 1, and lifting any other keeps index 0. dragging
                // stays false after a pinch, so the slop must be crossed again from here.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                downX = lastX = event.getX(stays);
                downY = lastY = event.getY(stays);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scaling = false;
                dragging = false;
                onUp(event.getX(), event.getY());
                return true;
            default:
                return false;
        }
    }

    /**
     * Needs two pointers; returns the straight-line distance between indices 0 and 1.
     */
    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
