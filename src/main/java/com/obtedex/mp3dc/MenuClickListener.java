/*
 * Opens the edit popup, anchored at editMenuButton, only when samples are loaded. The item ids set
 * here are the ones MenuItemListener switches on.
 */
package com.obtedex.mp3dc;

import android.view.View;
import android.widget.PopupMenu;

/**
 * edit popup menu
 */
class MenuClickListener implements View.OnClickListener {

    final MdcActivity activity;

    // activity gets passed as parameter in order to allow access to outer class variables and methods
    MenuClickListener(MdcActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View aView) {
        if (activity.sampleCount > 0) {
            final PopupMenu popup = new PopupMenu(aView.getContext(), activity.editMenuButton);
            popup.getMenu().add(0, 12, 0, R.string.copy);
            popup.getMenu().add(0, 13, 0, R.string.paste);
            popup.getMenu().add(0, 10, 0, activity.getString(R.string.selRemove));
            popup.getMenu().add(0, 14, 0, activity.getString(R.string.selPart));
            // The fade item is offered only when engine value 3, the media type DecodeRunnable
            // also reads, is 0.
            if (MdcActivity.mdcGetValue(3) == 0) popup.getMenu().add(0, 11, 0, activity.getString(R.string.fadeInOut));
            popup.show();
            // The listener is attached after show(), but no item click can arrive before it is
            // set.
            popup.setOnMenuItemClickListener(new MenuItemListener(this));
        }
    }
}
