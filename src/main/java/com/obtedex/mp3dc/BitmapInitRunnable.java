/*
 * Builds the offscreen drawing objects for the waveform once waveImageView has a real size: an
 * opaque bitmap of the view's dimensions, a canvas on it and a yellow text paint. It runs on the
 * UI thread, posted by LayoutDelayTask. It then either redraws the current position or, when no
 * samples are loaded, handles the launch intent.
 */
package com.obtedex.mp3dc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

class BitmapInitRunnable implements Runnable {

    final LayoutDelayTask task;

    // task gets passed as parameter in order to allow access to outer task variables and methods
    BitmapInitRunnable(LayoutDelayTask task) {
        this.task = task;
    }

    public void run() {
        // Bitmap.createBitmap throws for a zero or negative width or height. In that case
        // graphBitmap stays null, no canvas or paint is made, and reloading is left unchanged.
        try {
            int displayWidth = task.activity.waveImageView.getWidth();
            int displayHeight = task.activity.waveImageView.getHeight();
            task.activity.graphBitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            task.activity.graphBitmap = null;
            return;
        }
        task.activity.graphBitmap.setHasAlpha(false);
        task.activity.graphCanvas = new Canvas(task.activity.graphBitmap);
        float scale = task.activity.getResources().getDisplayMetrics().density;
        task.activity.graphPaint = new Paint();
        task.activity.graphPaint.setColor(Color.YELLOW);
        // Text size follows display density, so a density of 2.0 gives 80 px.
        task.activity.graphPaint.setTextSize(40.0f * scale);
        task.activity.reloading = false;
        // While playing, DecodeRunnable draws the graph itself, so the redraw happens only when
        // idle.
        if (task.activity.sampleCount > 0 && !task.activity.playing) {
            task.activity.renderPosition(task.activity.playPosition, true, true);
        } else {
            // The intent is handled only after the drawing objects exist.
            if (task.activity.sampleCount == 0) task.activity.handleIntent(task.activity.getIntent());
        }
    }
}
