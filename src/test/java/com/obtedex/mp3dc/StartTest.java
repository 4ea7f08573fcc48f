/*
 * Checks the editor as it starts without a file. Every button in BUTTONS has a listener and a
 * bitmap, the settings screen clamps and stores its values, and the about and help menu items show
 * their texts.
 */
package com.obtedex.mp3dc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends EditorTestBase {
  /**
   * The 15 image buttons whose click listeners and bitmaps are checked.
   */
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
    // The seek bar spans 0..1000; the play tests find it at 1000 once a file has played to its
    // end.
    assertEquals(1000, activity.seekBar.getMax());
  }

  @Test
  public void settingsOpenWithFourPreferencesClampTheNumbersAndAreTakenOver() {
    start(new Intent(Intent.ACTION_MAIN));
    menu(5);
    // Menu item 5 starts MdcSettings for a result, and the test builds that activity from the same
    // intent.
    Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
    MdcSettings settings = Robolectric.buildActivity(MdcSettings.class, intent).setup().get();
    assertEquals(4, settings.getPreferenceScreen().getPreferenceCount());
    EditTextPreference bottom = (EditTextPreference)settings.findPreference("bottom_level");
    assertEquals("48", bottom.getText());
    bottom.setText("200");
    // A bottom level of 200 is clamped to 90 and reaches SettingsStore at once. Setting
    // sync_adjust to the non-number x leaves syncAdjust at 4.
    assertEquals("90", bottom.getText());
    ((EditTextPreference)settings.findPreference("sync_adjust")).setText("x");
    ((CheckBoxPreference)settings.findPreference("aac_he_stereo")).setChecked(false);
    assertEquals(90, SettingsStore.bottomLevel);
    assertEquals(4, SettingsStore.syncAdjust);
    // Once the result comes back, even as RESULT_CANCELED, SettingsStore shows the unchecked box
    // while aacHeDouble stays true.
    shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
    assertFalse(SettingsStore.aacHeStereo);
    assertTrue(SettingsStore.aacHeDouble);
  }

  @Test
  public void aboutAndHelpShowTheirTexts() {
    start(new Intent(Intent.ACTION_MAIN));
    // Menu item 6 shows the about text and menu item 7 the help text, both in the message dialog.
    menu(6);
    assertTrue(message().startsWith("mp3dc"));
    assertTrue(dialog().isShowing());
    menu(7);
    assertTrue(message().startsWith("Open a file"));
  }
}
