package com.obtedex.mp3dc;

class AppendPathListener implements FileSelectionListener {

    final MdcActivity activity;

    // activity gets passed as parameter in order to allow access to outer class variables and methods
    AppendPathListener(MdcActivity act) {
        this.activity = act;
    }

    /**
     * Appends the chosen path, as the intent dialog's Append button does.
     */
    public void onPathSelected(String newPath) {
        activity.openFile(newPath, true);
    }
}
