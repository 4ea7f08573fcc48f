package com.obtedex.mp3dc;

import android.view.View;

class SetBeginClickListener implements View.OnClickListener {

    final MdcActivity activity;

    // activity gets passed as parameter in order to allow access to outer class variables and methods
    SetBeginClickListener(MdcActivity act) {
        this.activity = act;
    }

    public void onClick(View v) {
        // While playing, this passes the audible played position instead of the decoded one ahead
        // of it.
        if (activity.playing) {
            MdcActivity.mdcAction(17, activity.playedPosition);
        } else {
            MdcActivity.mdcAction(17, activity.playPosition);
            activity.renderPosition(activity.playPosition, true, false);
        }
    }
}
