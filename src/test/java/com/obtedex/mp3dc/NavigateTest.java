/*
 * Checks how dragging, flinging, the seek bar, the selection buttons, zoom and long presses on the
 * graph move playPosition and the selection. Each test opens a file of identical-length MP3 frames
 * and asserts on playPosition, the seek bar, the info text or value 0, the number of frames the
 * graph spans. At the start value 0 is 320, and a drag of n pixels moves the position by n frames.
 * Zooming in to 160 makes a frame two pixels wide. The last test rotates the device and waits for
 * the rebuilt graph before checking that the file, the selection and the button listeners survive.
 */
package com.obtedex.mp3dc;

import static org.junit.Assert.*;

import android.content.res.Configuration;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NavigateTest extends EditorTestBase {
  @Test
  public void dragMovesThePositionAndTheSeekBarFollows() throws Exception {
    start(write("a.mp3", mp3Frames(300)));
    drag(200, -50);
    assertEquals(50, activity.playPosition);
    // The seek bar counts thousandths: 50 of 300 frames gives 50 × 1000 / 300 = 166.67, shown as
    // 166.
    assertEquals(166, activity.seekBar.getProgress());
    assertEquals("0:01.30", text(R.id.textViewInfo2));
    drag(100, 500);
    // Dragging 500 pixels back from 50 would pass the start, so the position stops at 0.
    assertEquals(0, activity.playPosition);
  }

  @Test
  public void flingScrollsOnUntilItSlowsDown() throws Exception {
    start(write("a.mp3", mp3Frames(3000)));
    touch(MotionEvent.ACTION_DOWN, 300, 0);
    touch(MotionEvent.ACTION_MOVE, 250, 10);
    touch(MotionEvent.ACTION_UP, 200, 20);
    // Moving 100 pixels in 20 ms leaves a fling velocity above 2; the loop then waits up to 2
    // seconds for it to decay.
    assertTrue(activity.flingVelocity > 2);
    for(int i = 0; i < 100 && Math.abs(activity.flingVelocity) > 2; i++) { Thread.sleep(20); idle(); }
    assertTrue(activity.playPosition > 1000);
  }

  @Test
  public void seekBarSetsThePositionByThousandths() throws Exception {
    start(write("a.mp3", mp3Frames(400)));
    int width = activity.seekBar.getWidth(), left = activity.seekBar.getPaddingLeft();
    float x = left + (width - left - activity.seekBar.getPaddingRight()) / 4f;
    activity.seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
    activity.seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5, 0));
    idle();
    // A touch a quarter of the way along the track gives a quarter of the 400 frames, within one
    // frame of 100.
    assertEquals(100, activity.playPosition, 1);
    assertFalse(activity.seeking);
  }

  @Test
  public void selectionButtonsJumpsAndZoom() throws Exception {
    start(write("a.mp3", mp3Frames(300)));
    click(R.id.buttonJumpSelBeg);
    assertEquals(0, activity.playPosition);
    drag(200, -50);
    click(R.id.buttonSetSelBegin);
    drag(200, -50);
    click(R.id.buttonSetSelEnd);
    // Begin at frame 50 and End at frame 100 show as 0:01.30 and 0:02.61.
    assertEquals("0:02.61  [0:01.30 - 0:02.61]", text(R.id.textViewInfo2));
    click(R.id.buttonJumpSelBeg);
    assertEquals(50, activity.playPosition);
    click(R.id.buttonJumpSelEnd);
    assertEquals(100, activity.playPosition);
    longClick(R.id.buttonJumpSelBeg);
    assertEquals(0, activity.playPosition);
    longClick(R.id.buttonJumpSelEnd);
    assertEquals(300, activity.playPosition);
    drag(200, 200);
    click(R.id.buttonSelTrimR);
    // Dragging 200 pixels forward moves the position back from 300 to 100; the right trim selects
    // from there to the end, 100 to 300 frames.
    assertEquals("0:02.61  [0:02.61 - 0:07.83]", text(R.id.textViewInfo2));
    click(R.id.buttonSelTrimL);
    assertEquals("0:02.61  [0:00.00 - 0:02.61]", text(R.id.textViewInfo2));
    longClick(R.id.buttonSetSelBegin);
    assertEquals("0:02.61", text(R.id.textViewInfo2));
    assertEquals(320, MdcActivity.mdcGetValue(0));
    click(R.id.buttonIn);
    assertEquals(160, MdcActivity.mdcGetValue(0));
    drag(200, -50);
    // At 160 frames across the graph, 50 pixels move only 25 frames: 100 becomes 125.
    assertEquals(125, activity.playPosition);
    click(R.id.buttonOut);
    click(R.id.buttonOut);
    assertEquals(640, MdcActivity.mdcGetValue(0));
  }

  @Test
  public void longPressDragSelectsAndLongPressLiftSelectsThePart() throws Exception {
    start(write("a.mp3", mp3Frames(100)));
    write("b.mp3", mp3Frames(60));
    menu(2);
    choose(R.id.openListView, "b.mp3");
    assertEquals(160, activity.sampleCount);
    assertEquals(100, activity.playPosition);
    longPress(160, 180, 220);
    assertEquals("0:02.61  [0:02.87 - 0:03.39]", text(R.id.textViewInfo2));
    // A long press lifted without moving selects the whole part under it: at x 100 that is the
    // first file, which ends at frame 100.
    longPress(100);
    click(R.id.buttonJumpSelBeg);
    click(R.id.buttonJumpSelEnd);
    assertEquals(100, activity.playPosition);
    longPress(200);
    click(R.id.buttonJumpSelEnd);
    // At x 200 the long press selects the appended part, frames 100 to 160.
    assertEquals(160, activity.playPosition);
    click(R.id.buttonJumpSelBeg);
    assertEquals(100, activity.playPosition);
  }

  @Test
  public void turningTheDeviceRebuildsTheLayoutWithTheLandscapeInfoLine() throws Exception {
    RuntimeEnvironment.setQualifiers("w411dp-h731dp");
    start(write("a.mp3", mp3Frames(300)));
    drag(200, -50);
    click(R.id.buttonSetSelBegin);
    RuntimeEnvironment.setQualifiers("+land");
    Configuration config = activity.getResources().getConfiguration();
    controller.configurationChange(config);
    assertTrue(activity.reloading);
    // Clearing graphBitmap makes waitForGraph wait for the bitmap of the rebuilt layout.
    activity.graphBitmap = null;
    waitForGraph();
    assertEquals("a.mp3", text(R.id.textViewFile));
    assertTrue(text(R.id.textViewInfo1).startsWith("MP3"));
    // With only Begin set, End is the file end at 300 frames, 0:07.83, and the length is 250
    // frames, 0:06.53.
    assertEquals("Position 0:01.30   Begin 0:01.30   End 0:07.83   Length 0:06.53", text(R.id.textViewInfo2));
    assertTrue(activity.findViewById(R.id.buttonUndo).hasOnClickListeners());
  }
}
