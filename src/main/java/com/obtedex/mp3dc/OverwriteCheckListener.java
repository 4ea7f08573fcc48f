package com.obtedex.mp3dc;

import android.view.View;
import android.widget.CheckBox;

/**
 * The <code>OverwriteCheckListener</code> allows saving to
 * the same filename with overwrite.
 * 
 *
 */

class OverwriteCheckListener implements View.OnClickListener {

	final FileDialog owner;
	
	OverwriteCheckListener(FileDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
        // Mirrors the check box state. SaveTask reads the flag only when the target equals the
        // source file.
        if (((CheckBox)v).isChecked()) {
            owner.overwrite = true;
        } else {
            owner.overwrite = false;
        }
	}

}
