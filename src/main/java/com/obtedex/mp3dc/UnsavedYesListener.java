package com.obtedex.mp3dc;

import android.content.DialogInterface;

class UnsavedYesListener implements DialogInterface.OnClickListener {

    final MdcActivity activity;

    // activity gets passed as parameter in order to allow access to outer class variables and methods
    UnsavedYesListener(MdcActivity act) {
        this.activity = act;
    }

    /**
     * Runs the pending action. The button index is ignored.
     */
    public void onClick(DialogInterface dialog, int which) {
        activity.performPendingAction();
    }
}
