/*
 * Holds one star burst's position, size, color and start time, and draws it as a tilted
 * seven-point outline with an inner star, plus a text label. Callers must alternate draw and grow:
 * draw shrinks currentRadius while tracing the inner star, and grow sets it back from radius.
 */
package com.tortaren.congrat;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class StarBurst {

    int centerX;
    int centerY;
    int points = 7;
    float innerRatio = 0.5f;

    Path path = new Path();
    float rotation = 10;
    Paint paint = new Paint();

    int currentRadius = 0;
    int radius = 0;
    int color = 0;
    long startTime = 0;

    public StarBurst(int radius, int centerX, int centerY, int color, long startTime) {
        this.radius = radius;
        currentRadius = this.radius;
        this.centerX = centerX;
        this.centerY = centerY;
        this.color = color;
        this.startTime = startTime;

    }

    /**
     * Counts up from size 1 and returns the first text size whose width reaches maxSize; a limit
     * of zero or less returns 1.
     */
    public int fitTextSize(String str, float maxSize) {
        Paint paint = new Paint();

        int textSize = 0;

        do {
            textSize++;
            paint.setTextSize(textSize);

            if (paint.measureText(str) >= maxSize) {
                break;
            }

        } while (true);

        return textSize;
    }

    public void grow(int delta) {
        this.radius += delta;
        this.currentRadius = radius;
    }

    public void draw(Canvas canvas) {

        paint.setColor(color);

        paint.setAntiAlias(true);

        int r = currentRadius;
        int halfRadius = currentRadius / 2;
        int r2 = halfRadius;

        if (points < 3)
            return;

        // Half the step between outer points, so tips and notches alternate; with 7 points this is
        // 2π/14.
        float angle = (float) Math.PI * 2 / (points * 2);

        path.reset();

        canvas.save();

        canvas.translate(centerX, centerY);

        int max = 1;

        if (innerRatio < 1) {
            max = 2;
        }

        for (int i = 0; i < max; i++) {
            path.moveTo(r, 0);

            for (int j = 1; j < points * 2; j++) {
                if (r == currentRadius) {
                    r = r2;
                } else {
                    r = currentRadius;
                }
                float x = (float) (r * Math.cos(j * angle));
                float y = (float) (r * Math.sin(j * angle));
                path.lineTo(x, y);
            }

            path.close();

            // shrink radius for the inner star
            currentRadius -= (currentRadius * innerRatio);
            // With innerRatio 0.5 the shrink above turns a radius of 40 into 20, and the inner
            // star's notches then sit at 10.
            r2 = currentRadius / 2;

            // Use counter clockwise points for the second go around
            angle = -angle;
        }

        String str = "Congratulations!";
        float maxSize = halfRadius;
        float x = centerX;
        float y = centerY;

        int textSize = fitTextSize(str, maxSize);
        Paint textPaint = new Paint();
        textPaint.setColor(color);
        textPaint.setTextSize(textSize);

        // Relative to the translated origin, the label starts halfRadius/2 left of the center on
        // the center's baseline; it is drawn before rotate, so only the star is tilted.
        x = x - maxSize / 2;

        x = x - centerX;
        y = y - centerY;

        canvas.drawText(str, x, y, textPaint);

        canvas.rotate(rotation);

        canvas.drawPath(path, paint);

        canvas.restore();
    }

}
