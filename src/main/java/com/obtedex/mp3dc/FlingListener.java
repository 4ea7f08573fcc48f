package com.obtedex.mp3dc;

import android.view.GestureDetector;
import android.view.MotionEvent;

// handle fling event
class FlingListener extends GestureDetector.SimpleOnGestureListener {

    final MdcActivity activity;

    // activity gets passed as parameter in order to allow access to outer class variables and methods
    FlingListener(MdcActivity act) {
        this.activity = act;
    }

    public boolean onFling(MotionEvent event1, MotionEvent event2, float vX, float vY) {
        // Scrolls only when not playing and the horizontal speed exceeds 400.
        if (!activity.playing && Math.abs(vX) > 400.0f) {   // scroll if fling velocity above limit
            // The sign is inverted and the speed scaled, e.g. vX -2000 gives flingVelocity 50.
            activity.flingVelocity = (int) (-vX / 40.0f);
            activity.scrollTimer.schedule(new ScrollTask(activity), 20);
        }
        // Returning false lets SeekTouchListener go on handling the event.
        return false;
    }
}
