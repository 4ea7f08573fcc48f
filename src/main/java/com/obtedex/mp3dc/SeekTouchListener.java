/*
 * Turns touches on the waveform into drag scrolling, selection and tap-to-play. Each event goes to
 * gestureDetector first, and the rest runs only if the detector did not take the event. DOWN
 * records x and clears dragging and selecting. MOVE either moves playPosition or extends the
 * selection, depending on selecting, which LongPressListener sets. UP sets a selection point,
 * resyncs the playback delay line after a drag, or toggles playback on a tap. It shares playing,
 * stopRequested, delayLine and playEndPosition with DecodeRunnable.
 */
package com.obtedex.mp3dc;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Scrollview touch event listener
 */
class SeekTouchListener implements View.OnTouchListener {

    final MdcActivity activity;

    // activity gets passed as parameter in order to allow access to outer class variables and methods
    SeekTouchListener(MdcActivity act) {
        this.activity = act;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        boolean handled = false;
        // With no samples loaded, nothing happens and false is returned.
        if (activity.sampleCount > 0) {
            // Zeroing flingVelocity stops the ScrollStepRunnable chain on its next step.
            if (activity.flingVelocity != 0) activity.flingVelocity = 0;  // stop scrolling on touch event
            if (!activity.gestureDetector.onTouchEvent(motionEvent)) {
                // performClick is called for accessibility, which is why the lint warning is
                // suppressed.
                v.performClick();
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        activity.lastTouchX = (int) motionEvent.getX();
                        activity.dragging = false;
                        activity.selecting = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The offset is the previous x minus the current x, so moving from 300 to
                        // 280 gives 20. That value is passed to mdcAction(6) as the position step.
                        int dragOffset = activity.lastTouchX - (int) motionEvent.getX();
                        activity.lastTouchX = (int) motionEvent.getX();
                        if (dragOffset != 0) {
                            // Only the first move of a selecting gesture calls mdcAction(9, 0),
                            // because dragging is still false then.
                            if (!activity.dragging && activity.selecting) MdcActivity.mdcAction(9, 0);
                            activity.dragging = true;
                            if (activity.selecting) {
                                MdcActivity.mdcAction(8, (int) motionEvent.getX());
                                activity.renderPosition(activity.playPosition, true, false);
                            } else {
                                activity.playPosition = MdcActivity.mdcAction(6, dragOffset); // set position
                                activity.renderPosition(activity.playPosition, true, true);
                                // The stream info label is updated on every scroll step.
                                activity.streamInfoView.setText(activity.mdcGetString(1, 0));
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After a drag during playback, the delay line is refilled and
                        // playedPosition is set to the new spot. Without this, the shown position
                        // would keep reporting the old spot for syncAdjust frames.
                        if (activity.dragging && activity.playing) {
                            for (int i = 0; i < SettingsStore.syncAdjust; i++) activity.delayLine[i] = activity.playPosition;
                            activity.playedPosition = activity.playPosition;
                        }
                        // A long press released without moving places a selection point at the
                        // release x.
                        if (activity.selecting && !activity.dragging) {
                            MdcActivity.mdcAction(9, 0);
                            MdcActivity.mdcAction(7, (int) motionEvent.getX());
                            activity.renderPosition(activity.playPosition, true, false);
                        } else {
                            // A tap needs no drag and a release x equal to the last recorded x.
                            if (!activity.dragging && (int) motionEvent.getX() == activity.lastTouchX) {
                                // taps on waveform stop and start playback
                                if (!activity.playing) {
                                    activity.playbackThread = new Thread(activity.playbackTask);
                                    activity.playbackThread.start();
                                } else {
                                    // Clearing playEndPosition makes DecodeRunnable stay where it
                                    // stopped instead of returning to the start position.
                                    activity.playEndPosition = 0;
                                    activity.stopRequested = true;
                                }
                            }
                        }
                        activity.dragging = false;
                        activity.selecting = false;
                        // Only ACTION_UP reports the event as handled.
                        handled = true;
                        break;
                }
            }
        }
        return handled;
    }
}
