/*
 * Shows the wallpaper's settings screen, built from the livewallpaper_settings XML, and stores
 * every choice in the preferences file the wallpaper reads.
 */
package com.dalnolix.aquariumlivewallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class LiveWallpaperSettings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The engine listens on these preferences, so each change reaches a running wallpaper.
		getPreferenceManager().setSharedPreferencesName(LiveWallpaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.livewallpaper_settings);
	}
}
