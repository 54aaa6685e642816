// Stand-in for the colour picker dialog library (no registry serves it): a bar in the current
// colour over a grid of twelve hues and four greys; a tap on a swatch hands its colour to the
// listener and closes the dialog.
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerDialog extends Dialog implements View.OnClickListener {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private static final int COLUMNS = 4;
	private OnColorChangedListener mListener;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		setTitle("Pick a colour");
		int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		LinearLayout grid = new LinearLayout(context);
		grid.setOrientation(LinearLayout.VERTICAL);
		View current = new View(context);
		current.setBackgroundColor(initialColor);
		grid.addView(current, COLUMNS * size, size / 2);
		LinearLayout row = null;
		for (int i = 0; i < 16; i++) {
			if (i % COLUMNS == 0) {
				row = new LinearLayout(context);
				grid.addView(row);
			}
			// A fixed palette, unlike the library's free colour picker: twelve hues 30 degrees
			// apart, then greys of 0, 85, 170 and 255 per channel.
			int color = i < 12 ? Color.HSVToColor(new float[] { i * 30, 1, 1 })
					: Color.rgb((i - 12) * 85, (i - 12) * 85, (i - 12) * 85);
			View swatch = new View(context);
			swatch.setBackgroundColor(color);
			swatch.setTag(color);
			swatch.setOnClickListener(this);
			row.addView(swatch, size, size);
		}
		setContentView(grid);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View swatch) {
		if (mListener != null) {
			mListener.onColorChanged((Integer) swatch.getTag());
		}
		dismiss();
	}
}
