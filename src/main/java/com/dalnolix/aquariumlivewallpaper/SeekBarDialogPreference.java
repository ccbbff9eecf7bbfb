/*
 * Shows a seek bar in a dialog for choosing a count from 1 to 50, and saves it as an int when the
 * dialog is confirmed. The dialog starts from the stored int, or from
 * LiveWallpaper.default_seekbar when nothing is stored. Each progress change is rounded to the
 * step size, shown in the text view and passed to the change listeners.
 */
package com.dalnolix.aquariumlivewallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarDialogPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private SeekBar seekBar = null;
    private TextView valueText = null;

    private int maxValue = 50;
    private int minValue = 1;
    private int stepSize = 1;
    private int value = LiveWallpaper.default_seekbar;    


	public SeekBarDialogPreference(final Context context, final AttributeSet attrs) {
        super (context, attrs);
        this.onCreateDialogView();
    }

	@Override
    protected View onCreateDialogView() {
		View view = LayoutInflater.from(this.getContext()).inflate(R.layout.seekbardialogpreference_layout, null);
		seekBar = view.findViewById(R.id.seekbar);		

		// The stored count becomes the progress. With nothing stored, it is the current count,
		// 25 by default.
		value=getPersistedInt(LiveWallpaper.default_seekbar);
		// A negative stored value is clamped to 0 before it becomes the progress.
		if(value<0){
			value=0;
		}
		seekBar.setProgress(value);
        valueText = view.findViewById(R.id.text);
		
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setKeyProgressIncrement(this.stepSize);
        seekBar.setMax(this.maxValue);
        seekBar.setProgress(value);
        
        return view;
    }
	
	public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {

		// round new value according to stepSize
		if (this.stepSize >= 1) {
			// Integer division truncates before Math.round, so the result is floored to a step:
			// with stepSize 5, progress 37 gives 37/5=7, then 35.
			this.value = Math.round(newValue / this.stepSize)
					* this.stepSize;
		} else {
			this.value = newValue;
		}
		
		// Progress 0 is kept as minValue, so the saved count is never zero.
		if(this.value==0) {
			this.value=minValue;
		}

		valueText.setText(String.valueOf(this.value));
		this.callChangeListener(this.value);
	}
	
	public void onStartTrackingTouch(SeekBar seek) {
	}

	public void onStopTrackingTouch(SeekBar seek) {
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
        // The value is only saved when the positive button is pressed and persistence is enabled.
        if (which == DialogInterface.BUTTON_POSITIVE
                && shouldPersist()) {
        	persistInt(this.value);
        }
        super.onClick(dialog, which);
    }
}
