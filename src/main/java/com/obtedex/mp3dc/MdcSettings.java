/*
 * Shows the preference screen from XML and keeps two numeric settings inside fixed ranges. The
 * bottom_level field is filled from SettingsStore when the screen opens. While the activity is
 * resumed, each edit to bottom_level or sync_adjust is parsed, clamped, written back to its field
 * and copied into the matching SettingsStore static field.
 */
package com.obtedex.mp3dc;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

public class MdcSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

  @SuppressLint("NewApi")
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preferences);
    // handle action bar icon
    getActionBar().setLogo(R.drawable.ic_action);
    getActionBar().setTitle("  " + getString(R.string.settings));
    getActionBar().setDisplayUseLogoEnabled(true);
    getActionBar().setDisplayShowHomeEnabled(true);
    // handle menu bar elevation
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getActionBar().setElevation(0);

    // update preference text fields
    EditTextPreference editTextPreference = (EditTextPreference)findPreference("bottom_level");
    // Overwrites the stored preference text with the SettingsStore value so the two agree.
    editTextPreference.setText(Integer.toString(SettingsStore.bottomLevel));
  }

  @Override
  protected void onResume()
  {
    // Registration here and removal in onPause mean edits are clamped only while this screen is in
    // the foreground.
    super.onResume();
    // Set up a listener whenever a key changes
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // Unregister the listener
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    if(key.equals("bottom_level")) {
      EditTextPreference editTextPreference = (EditTextPreference)findPreference("bottom_level");
      int value = 0;
      // Unparseable text leaves 0, which the clamp raises to 3; "120" becomes 90. setText stores
      // the clamped text and may raise this callback again, but that pass finds the value already
      // in range.
      try { value = Integer.parseInt(editTextPreference.getText()); }
      catch(Exception e) {}
      if(value < 3) value = 3;
      if(value > 90) value = 90;
      editTextPreference.setText(Integer.toString(value));
      SettingsStore.bottomLevel = value;
    }

    if(key.equals("sync_adjust")) {
      EditTextPreference editTextPreference = (EditTextPreference)findPreference("sync_adjust");
      int value = 0;
      // Same scheme with range 4..30: empty text becomes 4 and "50" becomes 30.
      try { value = Integer.parseInt(editTextPreference.getText()); }
      catch(Exception e) {}
      if(value < 4) value = 4;
      if(value > 30) value = 30;
      editTextPreference.setText(Integer.toString(value));
      SettingsStore.syncAdjust = value;
    }
  }
}
