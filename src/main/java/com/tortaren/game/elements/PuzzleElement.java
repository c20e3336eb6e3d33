/*
 * Each tile is a View driven by a Handler on the main looper. stepRunnable reposts itself every
 * STEP_MILLIS while the tile moves; restartRunnable fires once when a stopped tile's countdown
 * ends. During a countdown, restartBlockAfter and countdownStart together give the time left, so
 * pause, getRestartBlockAfter and resume can hold that time and carry it into a save. The owner
 * sets the images, indexes and listeners, then calls start; showPreview and release remove every
 * posted runnable.
 */
package com.tortaren.game.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tortaren.game.listeners.ElementTouchListener;
import com.tortaren.game.listeners.PuzzleEventListener;
import com.tortaren.model.AppSettings;

/**
 * One tile of the puzzle. Status 1 is moving and 0 stopped by the player. A tap on a moving tile
 * stops it; a stopped tile whose restartBlockAfterInitial is above 0 moves again once
 * restartBlockAfter milliseconds have passed. A drag follows the finger and is handed to the
 * ElementTouchListener where it is let go.
 */
public abstract class PuzzleElement extends View {
    /**
     * Milliseconds between two steps of a moving tile.
     */
    static final long STEP_MILLIS = 1000;

    final AppSettings options;
    /**
     * The main looper runs the posted steps on the UI thread, where invalidate and setRotation may
     * be called.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final Paint borderPaint = new Paint();

    /**
     * Index 0 is the tile's own slice and index 1 the other slice that ImageCell alternates with;
     * onDraw clamps the index to the array's length.
     */
    Bitmap[] images;
    int status;
    int hasSameBorders;
    long stopTime;
    long restartBlockAfter;
    long restartBlockAfterInitial;
    float angle;
    int lastImageIndex;
    int secondImageInitialArrayIndex;
    int arrayIndex;
    /**
     * arrayIndex is the cell the tile sits in now, initialArrayIndex the cell its slice was cut
     * from; isInPlace compares the two.
     */
    int initialArrayIndex;
    boolean preview;

    PuzzleEventListener eventListener;
    ElementTouchListener touchListener;

    /**
     * While counting down, restartBlockAfter is what was left at countdownStart (uptime).
     */
    boolean countingDown;
    long countdownStart;
    float downX;
    float downY;

    final Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            step();
            invalidate();
            // Reposts itself, so the tile keeps stepping until stopByPlayer, showPreview or
            // release removes it.
            handler.postDelayed(this, STEP_MILLIS);
        }
    };

    final Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared first, so getRestartBlockAfter returns the stored value, not a time computed
            // from countdownStart.
            countingDown = false;
            // 0 means never, also for a countdown that was already under way.
            if (restartBlockAfterInitial <= 0 || status != 0)
                return;
            // Nothing is left of the countdown, so a save made after the restart holds 0.
            restartBlockAfter = 0;
            status = 1;
            startMotion();
            if (eventListener != null)
                eventListener.onAlarm();
        }
    };

    PuzzleElement(Context context, AppSettings options, int status, int hasSameBorders, long stopTime, long restartBlockAfter, long restartBlockAfterInitial, boolean showImage) {
        super(context);
        this.options = options;
        this.status = status;
        this.hasSameBorders = hasSameBorders;
        this.stopTime = stopTime;
        this.restartBlockAfter = restartBlockAfter;
        this.restartBlockAfterInitial = restartBlockAfterInitial;
        this.preview = showImage;
        // A one-pixel light-gray outline, drawn only when the showBorders option is set.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);
        borderPaint.setColor(Color.LTGRAY);
    }

    /**
     * One step of a moving tile.
     */
    abstract void step();

    public abstract int getElementType();

    /**
     * Whether the tile is in the cell its slice was cut from; the types add their own rules.
     */
    public boolean isInPlace() {
        return arrayIndex == initialArrayIndex;
    }

    /**
     * A still tile never moves, so a tap does not stop it.
     */
    boolean moves() {
        return true;
    }

    public View getView() {
        return this;
    }

    /**
     * Sets a moving tile going, or a stopped one counting down to its restart.
     */
    public void start() {
        if (preview)
            return;
        // A still tile with status 1 gets no motion. A stopped tile counts down from the stored
        // restartBlockAfter, which may be a restored remainder: 12000 ms restored restarts it 12 s
        // later.
        if (status == 1) {
            if (moves())
                startMotion();
        } else if (restartBlockAfterInitial > 0) {
            startCountdown();
        }
    }

    void startMotion() {
        // Removing first keeps a second call from running two step loops at once.
        handler.removeCallbacks(stepRunnable);
        handler.postDelayed(stepRunnable, STEP_MILLIS);
    }

    void startCountdown() {
        countingDown = true;
        // uptimeMillis is the clock that postDelayed uses, so the time left is measured on the
        // same clock as the posted restart.
        countdownStart = SystemClock.uptimeMillis();
        handler.removeCallbacks(restartRunnable);
        handler.postDelayed(restartRunnable, restartBlockAfter);
    }

    /**
     * Holds the restart countdown, keeping what is left of it.
     */
    public void pause() {
        if (!countingDown)
            return;
        // Read before countingDown is cleared, because afterwards getRestartBlockAfter returns
        // only the stored value; with 30000 ms set and a pause 10000 ms later, 20000 ms is kept.
        restartBlockAfter = getRestartBlockAfter();
        countingDown = false;
        handler.removeCallbacks(restartRunnable);
    }

    public void resume() {
        if (!preview && !countingDown && status == 0 && restartBlockAfterInitial > 0)
            startCountdown();
    }

    void stopByPlayer() {
        status = 0;
        // Wall-clock time, unlike the uptime that the countdown uses.
        stopTime = System.currentTimeMillis();
        handler.removeCallbacks(stepRunnable);
        // Each stop starts a full countdown, whatever remained from an earlier one.
        restartBlockAfter = restartBlockAfterInitial;
        if (restartBlockAfterInitial > 0)
            startCountdown();
        invalidate();
        // Called on each stop by the player.
        if (eventListener != null)
            eventListener.onPuzzleComplete();
    }

    /**
     * The original picture: its own slice, unrotated, with no motion and no drag.
     */
    public void showPreview() {
        preview = true;
        handler.removeCallbacksAndMessages(null);
        countingDown = false;
        // Only the view's rotation is reset; the angle field keeps its value.
        setRotation(0);
        invalidate();
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        countingDown = false;
        images = null;
        eventListener = null;
        touchListener = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets preview tiles and tiles without a touch listener take no touches at
        // all.
        if (preview || touchListener == null)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Screen coordinates, because coordinates relative to the view would shift as the
                // translation moves it.
                downX = event.getRawX();
                downY = event.getRawY();
                // Returning true on the down event is what makes the view receive the move and up
                // events that follow.
                touchListener.bringElementToFront(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(event.getRawX() - downX);
                setTranslationY(event.getRawY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // A finger that moved no farther than the touch slop on either axis counts as a
                // tap: with a slop of 8 px, a shift of 5 px is a tap and the tile snaps back.
                if (Math.abs(event.getRawX() - downX) <= slop && Math.abs(event.getRawY() - downY) <= slop) {
                    setTranslationX(0);
                    setTranslationY(0);
                    // Taps on stopped or still tiles only undo the translation.
                    if (status == 1 && moves())
                        stopByPlayer();
                } else {
                    // The translation stays as it is; the listener gets the screen point where the
                    // finger was lifted.
                    touchListener.onElementDropped(this, event.getRawX(), event.getRawY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setTranslationX(0);
                setTranslationY(0);
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (images == null)
            return;
        // With one image and lastImageIndex 1, index 0 is drawn; the preview always draws index 0.
        int shown = preview ? 0 : Math.min(lastImageIndex, images.length - 1);
        canvas.drawBitmap(images[shown], 0, 0, null);
        if (options.showBorders)
            canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, borderPaint);
    }

    public void setImages(Bitmap[] images) {
        this.images = images;
        invalidate();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getHasSameBorders() {
        return hasSameBorders;
    }

    public void setHasSameBorders(int hasSameBorders) {
        this.hasSameBorders = hasSameBorders;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    /**
     * What is left of the restart countdown, now.
     */
    public long getRestartBlockAfter() {
        if (!countingDown)
            return restartBlockAfter;
        // With 30000 ms stored and a countdown begun 12000 ms ago, this returns 18000; it never
        // goes below 0.
        return Math.max(0, restartBlockAfter - (SystemClock.uptimeMillis() - countdownStart));
    }

    public void setRestartBlockAfter(long restartBlockAfter) {
        this.restartBlockAfter = restartBlockAfter;
        // Posts the restart again with the new time, counted from now.
        if (countingDown)
            startCountdown();
    }

    public void setRestartBlockAfterInitial(long restartBlockAfterInitial) {
        this.restartBlockAfterInitial = restartBlockAfterInitial;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
        setRotation(angle);
    }

    public int getLastImageIndex() {
        return lastImageIndex;
    }

    public void setLastImageIndex(int lastImageIndex) {
        this.lastImageIndex = lastImageIndex;
        invalidate();
    }

    public int getSecondImageInitialArrayIndex() {
        return secondImageInitialArrayIndex;
    }

    public int getArrayIndex() {
        return arrayIndex;
    }

    public void setArrayIndex(int arrayIndex) {
        this.arrayIndex = arrayIndex;
    }

    public int getInitialArrayIndex() {
        return initialArrayIndex;
    }

    public void setInitialArrayIndex(int initialArrayIndex) {
        this.initialArrayIndex = initialArrayIndex;
    }

    public void setPuzzleEventListener(PuzzleEventListener listener) {
        this.eventListener = listener;
    }

    public void setElementTouchListener(ElementTouchListener listener) {
        this.touchListener = listener;
    }
}
