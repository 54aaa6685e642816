// Stand-in for the spinner wheel library's numeric adapter: the numbers from min to max in the
// given format, each shown in the item layout and text view that the app sets.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NumericWheelAdapter {

	private final Context context;
	private final int minValue;
	private final int maxValue;
	private final String format;
	private int itemResourceId;
	private int itemTextResourceId;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(itemResourceId, parent, false);
		TextView text = (TextView) view.findViewById(itemTextResourceId);
		// An out-of-range index gives a view with empty text in this stub; the library's text
		// adapter returns null for it.
		text.setText(index >= 0 && index < getItemsCount()
				? String.format(format, minValue + index) : "");
		return view;
	}
}
