package com.obtedex.mp3dc;

import java.util.TimerTask;

/**
 * scrolling after fling
 */
class ScrollTask extends TimerTask {

    final MdcActivity activity;

    // activity gets passed as parameter in order to allow access to outer class variables and methods
    ScrollTask(MdcActivity act) {
        this.activity = act;
    }

    @Override
    public void run() {
        // The timer thread only posts the step; position and view changes run on the UI thread.
        activity.runOnUiThread(new ScrollStepRunnable(this));
    }
}
