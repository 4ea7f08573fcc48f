package com.obtedex.mp3dc;

import android.view.View;

/**
 * Controls the sorting of the audio file directory list.
 * Core functionality provided in the <code>FileDialog</code> object.
 * 
 *
 */
class NameSortClickListener implements View.OnClickListener {
	
	final FileDialog owner;
	
	NameSortClickListener(FileDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		// Switching from a date mode gives name ascending, and repeated clicks toggle between
		// modes 0 and 1.
		if (owner.sortMode != 0)
			owner.sortMode = 0;
		else
			owner.sortMode = 1;
		owner.loadDirectory(owner.browsePath);
	}
	
}
