package com.obtedex.mp3dc;

class PathListener implements FileSelectionListener {

    final MdcActivity activity;

    // activity gets passed as parameter in order to allow access to outer class variables and methods
    PathListener(MdcActivity act) {
        this.activity = act;
    }

    /**
     * Opens the chosen path with the same true flag used by the confirm dialog.
     */
    public void onPathSelected(String newPath) {
        activity.openFile(newPath, true);
    }
}
