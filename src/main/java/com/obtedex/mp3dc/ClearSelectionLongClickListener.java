package com.obtedex.mp3dc;

import android.view.View;

// long click on the Begin button -> remove the selection
class ClearSelectionLongClickListener implements View.OnLongClickListener {

    final MdcActivity activity;

    // activity gets passed as parameter in order to allow access to outer class variables and methods
    ClearSelectionLongClickListener(MdcActivity act) {
        this.activity = act;
    }

    @Override
    public boolean onLongClick(View v) {
        // Same call as the menu's remove entry, at the current position.
        MdcActivity.mdcAction(19, activity.playPosition);
        activity.refreshView(false);
        return true;
    }
}
