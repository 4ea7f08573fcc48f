package com.obtedex.mp3dc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceActivity;
import android.widget.ImageButton;

import org.junit.Test;

public class StartTest extends EditorTestBase {
  static final int[] BUTTONS = {R.id.buttonEditMenu, R.id.buttonSetSelBegin, R.id.buttonSetSelEnd, R.id.buttonSelTrimL,
    R.id.buttonSelTrimR, R.id.buttonPlayStop, R.id.buttonPlayCut, R.id.buttonPlayLoop, R.id.buttonJumpSelBeg,
    R.id.buttonJumpSelEnd, R.id.buttonCut, R.id.buttonEdit, R.id.buttonUndo, R.id.buttonIn, R.id.buttonOut};

  @Test
  public void startBindsEveryButtonWithItsCellAndTheSeekBar() {
    start(new Intent(Intent.ACTION_MAIN));
    for(int id : BUTTONS) {
      ImageButton button = activity.findViewById(id);
      assertTrue(button.hasOnClickListeners());
      assertTrue(((BitmapDrawable)button.getDrawable()).getBitmap().getWidth() > 0);
    }
    assertEquals(1000, activity.seekBar.getMax());
    assertEquals("  mp3DirectCut", activity.getActionBar().getTitle().toString());
  }
}
