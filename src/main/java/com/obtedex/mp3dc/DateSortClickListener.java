package com.obtedex.mp3dc;

import android.view.View;

/**
 * Controls the sorting of the file directory list.
 * Core functionality provided in the <code>FileDialog</code> object.
 * 
 *
 */
class DateSortClickListener implements View.OnClickListener {

	final FileDialog owner;
	
	DateSortClickListener(FileDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		// The first click sorts by date, newest first, and later clicks toggle between modes 3 and
		// 2. The reload applies the new order.
		if (owner.sortMode != 3)
			owner.sortMode = 3;
		else
			owner.sortMode = 2;
		owner.loadDirectory(owner.browsePath);
	}

}
