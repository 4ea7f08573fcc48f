package com.obtedex.mp3dc;

import android.content.DialogInterface;

class AppendClickListener implements DialogInterface.OnClickListener {

    final MdcActivity activity;

    // activity gets passed as parameter in order to allow access to outer class variables and methods
    AppendClickListener(MdcActivity act) {
        this.activity = act;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Appends pendingPath when the user chooses Append. The button index is ignored.
        activity.openFile(activity.pendingPath, true);
    }
}
