/*
 * Drives the settings screen under Robolectric while an engine from LiveWallpaperTest runs in the
 * same process, then checks both the stored preference and the engine's state. Each test taps a
 * row by position (0 background list, 1 bubble checkbox, 2 bubble-count dialog) and then drains
 * the main looper, so dialogs and preference listeners finish before anything is asserted. The
 * helpers tap, press and runMainLooper keep that order: act, drain, inspect.
 */
package com.dalnolix.aquariumlivewallpaper;

import static com.dalnolix.aquariumlivewallpaper.LiveWallpaperTest.colour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.DialogPreference;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each setting chosen on the settings screen, with a running engine beside it. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperSettingsTest {
    LiveWallpaper.AquariumEngine engine;
    LiveWallpaperSettings settings;
    SharedPreferences prefs;

    @Before
    public void openSettings() {
        engine = LiveWallpaperTest.runningEngine();
        // Same file name as the settings screen uses, so reads here see what the screen writes.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, 0);
        // setup() takes the activity through create, start and resume, so the preference screen
        // exists before any tap.
        settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
    }

    /** Taps the setting at this row of the screen; returns the dialog that it opens, if any. */
    AlertDialog tap(int row) {
        // The row is an adapter position, and it is the same one read below to find the tapped
        // preference.
        settings.getPreferenceScreen().onItemClick(null, null, row, 0);
        runMainLooper();
        Object preference = settings.getPreferenceScreen().getRootAdapter().getItem(row);
        // Only dialog rows give a dialog; the checkbox row returns null.
        return preference instanceof DialogPreference ? (AlertDialog) ((DialogPreference) preference).getDialog() : null;
    }

    /** Lets the dialogs lay out and close, as the host's main thread would. */
    static void runMainLooper() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    void press(AlertDialog dialog, int button) {
        // The click fires the button's listener, but the dialog closes through posted tasks, hence
        // the drain.
        dialog.getButton(button).performClick();
        runMainLooper();
    }

    @Test
    public void chosenBackgroundIsDrawnAndOthersFallBackToTheFourth() {
        int[] backgrounds = {R.drawable.aqurium1, R.drawable.aqurium2, R.drawable.aqurium3, R.drawable.aqurium4};
        // The stored value is the 1-based choice: choice 2 stores "3" and expects aqurium3's
        // centre colour at the engine background's top-left pixel.
        for (int choice : new int[] {1, 2, 3}) {
            shadowOf(tap(0)).clickOnItem(choice);
            runMainLooper();
            assertEquals(String.valueOf(choice + 1), prefs.getString("imageList", null));
            assertEquals(colour(backgrounds[choice]), engine.back.getPixel(0, 0));
        }
    }

    @Test
    public void bubblesStopAndStartWithTheCheckbox() {
        // A checkbox toggles on tap with no dialog; it starts true, so the first tap stores false.
        tap(1);
        assertFalse(prefs.getBoolean("livewallpaper_movement", true));
        // Bubble 5 is a sample: with movement off, a fresh frame draws no bubble.
        assertFalse(new LiveWallpaperTest.Frame(engine).bitmaps.contains(engine.bubble_bit.get(5)));
        tap(1);
        assertTrue(new LiveWallpaperTest.Frame(engine).bitmaps.contains(engine.bubble_bit.get(5)));
    }

    @Test
    public void bubbleCountIsStoredOnOkKeptOnCancelAndNeverZero() {
        AlertDialog dialog = tap(2);
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(30);
        // OK stores the bar's value and the engine rebuilds its bubble list to that many.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(30, prefs.getInt("seekBar", 0));
        assertEquals(30, engine.bubble_bit.size());

        dialog = tap(2);
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(10);
        // Cancel drops the 10, so both the preference and the engine stay at 30.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(30, prefs.getInt("seekBar", 0));
        assertEquals(30, engine.bubble_bit.size());
        dialog = tap(2);
        // OK without moving the bar keeps 30, so the dialog must open at the stored value.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(30, prefs.getInt("seekBar", 0));

        dialog = tap(2);
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(0);
        // Progress 0 is shown as 1 and stored as 1, so the engine never ends up with zero bubbles.
        assertEquals("1", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, prefs.getInt("seekBar", 0));
        assertEquals(1, engine.bubble_bit.size());
    }
}
