package com.obtedex.mp3dc;

import java.util.TimerTask;

class LayoutDelayTask extends TimerTask {

    final MdcActivity activity;

    // activity gets passed as parameter in order to allow access to outer class variables and methods
    LayoutDelayTask(MdcActivity act) {
        this.activity = act;
    }

    @Override
    public void run() {
        // This runs on the timer thread, so bitmap setup is posted to the UI thread.
        activity.runOnUiThread(new BitmapInitRunnable(this));
    }
}
