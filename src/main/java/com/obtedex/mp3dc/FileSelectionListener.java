package com.obtedex.mp3dc;

/**
 * Builds a defined interface for retrieving a selected file path
 * from an instance of the <code>FileDialog</code> class.
 * 
 */

public interface FileSelectionListener {
	
	/**
	 * Receives the full path of the chosen file and is called before the open dialog is dismissed.
	 */
	public void onPathSelected( String selectedPath );

}
