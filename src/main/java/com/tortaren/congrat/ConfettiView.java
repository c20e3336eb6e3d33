/*
 * Draws five colored star bursts that keep growing and jumping to new spots, redrawing about ten
 * times a second. The first onDraw fills a palette and places the bursts at random points, with
 * start times spread over the next 400 ms. Each later onDraw draws every burst whose start time
 * has passed, grows it by a random step, and moves any burst grown past half the view's width or
 * height back to base size at a new random point.
 */
package com.tortaren.congrat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

public class ConfettiView extends View {
    ArrayList<StarBurst> stars = new ArrayList<StarBurst>();

    int viewWidth = 0;
    int viewHeight = 0;
    int starRadius = 10;
    boolean needsInit = true;

    ArrayList<Integer> colors = new ArrayList<Integer>();

    public ConfettiView(Context context) {
        super(context);
    }

    void initStars() {

        // red
        colors.add(Color.rgb(255, 15, 35));
        colors.add(Color.rgb(255, 107, 28));
        colors.add(Color.rgb(255, 179, 28));
        colors.add(Color.rgb(255, 232, 30));
        colors.add(Color.rgb(196, 255, 35));
        colors.add(Color.rgb(105, 255, 35));
        colors.add(Color.rgb(40, 255, 58));
        colors.add(Color.rgb(43, 255, 166));
        colors.add(Color.rgb(12, 255, 250));

        colors.add(Color.rgb(25, 163, 255));
        colors.add(Color.rgb(28, 84, 255));
        colors.add(Color.rgb(38, 22, 255));
        colors.add(Color.rgb(133, 20, 255));
        colors.add(Color.rgb(209, 25, 255));
        colors.add(Color.rgb(255, 22, 189));

        colors.add(Color.rgb(195, 255, 181));
        colors.add(Color.rgb(255, 178, 23));
        colors.add(Color.rgb(255, 40, 33));
        colors.add(Color.rgb(255, 118, 94));
        colors.add(Color.rgb(255, 214, 53));

        int numStars = 5;

        Random random = new Random();

        int numColors = colors.size();

        for (int i = 0; i < numStars; i++) {

            viewWidth = this.getMeasuredWidth();
            viewHeight = this.getMeasuredHeight();

            // nextInt needs a positive bound, so both measured sides must be nonzero by the first
            // draw.
            int x = random.nextInt(viewWidth);
            int y = random.nextInt(viewHeight);
            int color = colors.get(random.nextInt(numColors));

            // Each burst starts up to 399 ms after setup, so the five appear staggered rather than
            // all at once.
            StarBurst starBurst = new StarBurst(starRadius, x, y, color, (System.currentTimeMillis() + random.nextInt(400)));

            stars.add(starBurst);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Setup waits for the first draw because only then has the view been measured.
        if (needsInit) {
            initStars();
            needsInit = false;
        }

        long now = System.currentTimeMillis();

        for (StarBurst b : stars) {

            Random random = new Random();

            // A burst resets once its radius passes half of either side, e.g. over 540 on a
            // 1080-wide view; it is skipped this frame, and since its start time has already
            // passed it draws again on the next.
            if (b.currentRadius > viewWidth / 2 || b.currentRadius > viewHeight / 2) {

                b.centerX = random.nextInt(viewWidth);
                b.centerY = random.nextInt(viewHeight);
                b.radius = this.starRadius;
                b.currentRadius = b.radius;

                continue;
            }

            if (b.startTime < now) {
                b.draw(canvas);
                // Grow also restores currentRadius, which draw shrinks while tracing the inner
                // star; each step adds 10 to 34 pixels.
                b.grow(10+random.nextInt(25)); 
            }
        }

        super.onDraw(canvas);
        // The next frame is drawn 100 ms later, which caps the rate near ten frames a second
        // without holding the drawing thread.
        this.postInvalidateDelayed(100);

    }

}
