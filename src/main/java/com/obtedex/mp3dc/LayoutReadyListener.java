package com.obtedex.mp3dc;

import android.view.ViewTreeObserver;

class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final MdcActivity activity;

    // activity gets passed as parameter in order to allow access to outer class variables and methods
    LayoutReadyListener(MdcActivity act) {
        this.activity = act;
    }

    @Override
    public void onGlobalLayout() {
        // create bitmap/canvas after layout finished (dimensions available)
        activity.waveImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // The listener is removed first so this runs once. Bitmap setup waits a further 500 ms on
        // layoutTimer.
        activity.layoutTimer.schedule(new LayoutDelayTask(activity), 500);
    }
}
