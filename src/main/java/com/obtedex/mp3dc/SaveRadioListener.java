/*
 * Keeps the save dialog's outputMode and filename extension in step with the chosen radio button.
 */
package com.obtedex.mp3dc;

import android.widget.EditText;
import android.widget.RadioGroup;

/**
 * The <code>SaveRadioListener</code> replaces the file extension
 * whenever the output format is changed.
 * 
 *
 */

class SaveRadioListener implements RadioGroup.OnCheckedChangeListener {

	final FileDialog owner;
	
	private final EditText edit;
	
	SaveRadioListener(FileDialog owner, EditText edit) {
		this.owner = owner;
		this.edit = edit;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Selection maps to 5 and project to 3; anything else, such as all, maps to 4.
        switch (checkedId) {
	        case R.id.saveRadioSel: owner.outputMode = 5; break;
	        case R.id.saveRadioPro: owner.outputMode = 3; break;
        	default: owner.outputMode = 4; break;
        }
		String name = edit.getText().toString();
    	int pos = name.lastIndexOf(".");
    	// Names without a dot, or starting with one (pos 0), stay unchanged; e.g. "song.mp3"
    	// becomes "song.mpd" under project.
    	if (pos > 0) {
    		if (owner.outputMode == 3)
    			name = name.substring(0, pos) + ".mpd";
    		else
    	        name = name.substring(0, pos) + (MdcActivity.mdcGetValue(3) == 1 ? ".aac" : ".mp3");
        	edit.setText(name);
    	}
	}

}
