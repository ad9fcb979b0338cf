package com.belvidor.solarsystem3d;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings screen, opened by the wallpaper picker's Settings button. It stores
 * into MyWallpaperService.PREFERENCES, whose changes the running engines load at once.
 */
public class MyWallpaperSettings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The file name has to be set before the preferences are added, or they bind to the
		// default file.
		getPreferenceManager().setSharedPreferencesName(MyWallpaperService.PREFERENCES);
		addPreferencesFromResource(R.xml.settings);
	}
}
