/*
 * Shows a settings screen built from the preferences resource and defines the key strings for
 * three automatic-update settings.
 */
package com.jalvibex.gpsfinder;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class UserPreferences extends PreferenceActivity
{
   @Override
   public void onCreate(Bundle savedInstanceState){
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.layout.preferences);
   }

   /**
    * Stored entries are found by these string values, not by the constant names.
    */
   public static final String PREF_AUTO_UPDATE = "PREF_AUTO_REQUEST";
   public static final String PREF_AUTO_TLE_UPDATE = "PREF_AUTO_TLE_REQUEST";
   public static final String PREF_AUTO_CONFIG_UPDATE = "PREF_AUTO_CONFIG_REQUEST";
}
