/*
 * Carries out the edit popup's choices by mapping item ids 10 to 14 to engine actions. Each
 * handled id ends in refreshView(false). Unknown ids return false without a refresh.
 */
package com.obtedex.mp3dc;

import android.view.MenuItem;
import android.widget.PopupMenu;

class MenuItemListener implements PopupMenu.OnMenuItemClickListener {

    final MenuClickListener handler;

    MenuItemListener(MenuClickListener handler) {
        this.handler = handler;
    }

    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 12:        // copy to clipboard
                // Error codes are offset before showErrorDialog, by 10 for copy and by 20 for
                // paste. A copy error of 3 shows dialog 13, so one dialog method can tell both
                // apart.
                int errCode = MdcActivity.mdcAction(25, 0);
                if (errCode > 0) {
                    handler.activity.showErrorDialog(errCode + 10);
                } else {
                    handler.activity.showToast(null, R.string.msgCopyCopied);
                }
                break;
            case 13:        // paste from clipboard
                errCode = MdcActivity.mdcAction(26, 0);
                if (errCode > 0) {
                    handler.activity.showErrorDialog(errCode + 20);
                } else {
                    // A paste changes the length, so sampleCount is reread from engine value 10.
                    handler.activity.sampleCount = MdcActivity.mdcGetValue(10);
                }
                break;
            case 10:        // remove selection from file
                // This is the same engine call the Begin button's long click makes.
                MdcActivity.mdcAction(19, handler.activity.playPosition);
                break;
            case 11:        // apply fade-in/fade-out to selection
                // bottomLevel from the settings is passed as the action's parameter.
                MdcActivity.mdcAction(24,SettingsStore.bottomLevel);
                break;
            case 14:        // select clip from track
                MdcActivity.mdcAction(27, handler.activity.playPosition);
                break;
            default:
                return false;
        }
        // The view is refreshed even after a failed copy or paste.
        handler.activity.refreshView(false);
        return true;
    }
}
