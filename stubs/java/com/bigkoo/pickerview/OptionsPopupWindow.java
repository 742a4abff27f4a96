// Stand-in for Android-PickerView's OptionsPopupWindow: picks one entry of a list and hands its index on when confirmed.
package com.bigkoo.pickerview;

import java.util.ArrayList;

import android.content.Context;
import android.widget.NumberPicker;

public class OptionsPopupWindow extends PickerPopup {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final NumberPicker options1;
	private OnOptionsSelectListener listener;

	public OptionsPopupWindow(Context context) {
		super(context);
		options1 = addPicker(0, 0);
	}

	/**
	 * Takes a single list only, while the library's setPicker overloads also take second and third
	 * lists linked to the first.
	 */
	public void setPicker(ArrayList<String> optionsItems) {
		options1.setDisplayedValues(null);
		options1.setMaxValue(optionsItems.size() - 1);
		options1.setDisplayedValues(optionsItems.toArray(new String[0]));
	}

	public void setSelectOptions(int option1) {
		options1.setValue(option1);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	@Override
	void onSubmit() {
		if (listener != null) {
			listener.onOptionsSelect(options1.getValue(), 0, 0);
		}
	}
}
