/*
 * Joins the directory chosen in the dialog and the typed filename into the save target, then runs
 * the owner's shared SaveTask on a new thread.
 */
package com.obtedex.mp3dc;

import android.view.View;
import android.widget.EditText;

/**
 * The <code>SaveConfirmListener</code> starts a save action
 * in its own thread.
 * 
 *
 */

class SaveConfirmListener implements View.OnClickListener {

	final FileDialog owner;
	
	private final EditText edit;
	
	SaveConfirmListener(FileDialog owner, EditText edit) {
		this.owner = owner;
		this.edit = edit;
	}

	@Override
	public void onClick(View v) {
		owner.targetPath = owner.currentDir + "/" + edit.getText().toString();
    	new Thread(owner.saveTask).start();
	}

}
