package com.obtedex.mp3dc;

/**
 * sets the current path and opens it
 */
class OpenPathListener implements FileSelectionListener {

    final MdcActivity activity;

    // activity gets passed as parameter in order to allow access to outer class variables and methods
    OpenPathListener(MdcActivity act) {
        this.activity = act;
    }

    public void onPathSelected(String newPath) {
        // currentPath is shared and static, so it is overwritten in place before being opened with
        // the flag set to false.
        MdcActivity.currentPath.setLength(0);
        MdcActivity.currentPath.append(newPath);
        activity.openFile(MdcActivity.currentPath.toString(), false);
    }
}
