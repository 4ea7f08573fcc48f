package com.obtedex.mp3dc;

class ScrollStepRunnable implements Runnable {

    final ScrollTask task;

    // task gets passed as parameter in order to allow access to outer task variables and methods
    ScrollStepRunnable(ScrollTask task) {
        this.task = task;
    }

    /**
     * flingVelocity holds the remaining scroll velocity. Each step moves it toward zero by 5, or by
     * 2 below 30.
     */
    public void run() {
        task.activity.playPosition = MdcActivity.mdcAction(6, task.activity.flingVelocity); // set position
        task.activity.renderPosition(task.activity.playPosition, true, true);
        int scrollStep = 5;
        if (Math.abs(task.activity.flingVelocity) < 30) scrollStep = 2;
        if (task.activity.flingVelocity > 0) {
            task.activity.flingVelocity -= scrollStep;
        } else if (task.activity.flingVelocity < 0) task.activity.flingVelocity += scrollStep;
        // Stops once within 2 of zero, e.g. 7 becomes 2 and no further task is scheduled.
        if (Math.abs(task.activity.flingVelocity) > 2) {
            task.activity.scrollTimer.schedule(new ScrollTask(task.activity), 20);
        }
    }
}
