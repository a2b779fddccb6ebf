/*
 * A View that plays a GIF raw resource. setGIFResource decodes the resource into a Movie and
 * resets the clock. Each onDraw picks the frame from the uptime elapsed since the first draw, then
 * calls invalidate, so frames keep redrawing while a movie is loaded. The constructors call
 * initializeView while gifId is still 0, so nothing loads until setGIFResource is called.
 */
package com.belroria.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.InputStream;

public class GIFImageView extends View {
    private int gifId;
    private Movie
            mMovie;
    long
            movieStart = 0;

    public GIFImageView(Context context) {
        super(context);
        initializeView();
    }

    public GIFImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    public GIFImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();

        // movieStart is reset to 0 by initializeView, so the clock restarts on the first draw
        // after each load.
        if (movieStart == 0) { // first time
            movieStart = now;
        }

        if (mMovie != null) {

            // single-frame GIFs report a duration of 0
            int dur = mMovie.duration();
            if (dur == 0) {
                dur = 1000;
            }
            // Example: 3300 ms elapsed with dur 1000 gives frame time 300.
            int relTime = (int) ((now - movieStart) % dur);
            Log.e("","-----3:"+relTime);
            mMovie.setTime(relTime);
            Log.e("","-----4");
            mMovie.draw(canvas, 0, 0);
            Log.e("","-----5");
            // Invalidating from onDraw schedules the next frame. Without a movie, no redraw loop
            // starts.
            invalidate();
        }


    }

    public void setGIFResource(int resId) {
        this.gifId = resId;
        initializeView();
    }

    public int getGIFResource() {
        return this. gifId;
    }

    private void initializeView() {
        if (gifId != 0) {
            InputStream is = getContext().getResources().openRawResource(gifId);
            Log.e("","-----1");
            mMovie = Movie.decodeStream(is);
            Log.e("","-----2");
            movieStart = 0;
            invalidate();
        }
    }
    
}
