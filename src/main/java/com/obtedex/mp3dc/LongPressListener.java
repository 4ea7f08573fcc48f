package com.obtedex.mp3dc;

import android.view.View;

/**
 * Scrollview long click listener - switches to selection mode
 */
class LongPressListener implements View.OnLongClickListener {

    final MdcActivity activity;

    // activity gets passed as parameter in order to allow access to outer class variables and methods
    LongPressListener(MdcActivity act) {
        this.activity = act;
    }

    /**
     * Selection mode starts only when no drag is in progress. Returning true consumes the long
     * press.
     */
    public boolean onLongClick(View v) {
        if (!activity.dragging) activity.selecting = true;
        return true;
    }
}
