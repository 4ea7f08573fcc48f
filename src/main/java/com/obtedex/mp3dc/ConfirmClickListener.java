package com.obtedex.mp3dc;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final MdcActivity activity;

    // activity gets passed as parameter in order to allow access to outer class variables and methods
    ConfirmClickListener(MdcActivity act) {
        this.activity = act;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Opens pendingPath once the user confirms. The button index is ignored.
        activity.openFile(activity.pendingPath, true);
    }
}
