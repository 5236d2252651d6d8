/*
 * Builds a popup with a title and one NumberPicker per column. Each picker holds the values 0..n-1
 * and shows the column's texts in their place. Preselection matches the current texts exactly. The
 * confirm button closes the popup, reads each picker's index, maps it back to text and passes both
 * arrays to onConfirm. Subclasses override onConfirm; the base version sends the first column's
 * text to the OptionListener set by the public constructor.
 */
package com.melnovan.chumenla.cview.wheel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnovan.chumenla.R;

/**
 * 选项滚轮弹窗：每列一个 NumberPicker，确定后回调选中的值
 */
public class OptionWheel extends PopupWindow {

	public interface OptionListener {
		void onSelected(String value);
	}

	/**
	 * Stays null when a subclass uses the protected constructor, which is why each subclass
	 * overrides onConfirm.
	 */
	private OptionListener listener;
	private String[][] columns;
	private NumberPicker[] pickers;

	public OptionWheel(Context context, String current, String[] options, int titleResId, OptionListener listener) {
		this(context, titleResId, new String[][] { options }, current);
		this.listener = listener;
	}

	/**
	 * current needs at least one entry per column. A text that matches nothing leaves the picker
	 * at 0, and if a text appears twice the last match wins, because the loop does not stop.
	 */
	protected OptionWheel(Context context, int titleResId, String[][] columns, String... current) {
		super(LayoutInflater.from(context).inflate(R.layout.view_c_wheel, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.columns = columns;
		View view = getContentView();
		((TextView) view.findViewById(R.id.tv_wheel_title)).setText(titleResId);
		LinearLayout panel = (LinearLayout) view.findViewById(R.id.ll_wheel);
		pickers = new NumberPicker[columns.length];
		for (int i = 0; i < columns.length; i++) {
			pickers[i] = new NumberPicker(context);
			pickers[i].setMinValue(0);
			// A column must hold at least one text, because the max value is length minus one.
			pickers[i].setMaxValue(columns[i].length - 1);
			pickers[i].setDisplayedValues(columns[i]);
			pickers[i].setWrapSelectorWheel(false);
			// Blocking descendants keeps the picker's inner text field from taking focus and
			// opening the keyboard.
			pickers[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			for (int j = 0; j < columns[i].length; j++) {
				if (columns[i][j].equals(current[i])) {
					pickers[i].setValue(j);
				}
			}
			panel.addView(pickers[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		view.findViewById(R.id.btn_wheel_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pickers still hold their values after dismiss, so they can be read here.
				dismiss();
				int[] indexes = new int[pickers.length];
				String[] values = new String[pickers.length];
				for (int i = 0; i < pickers.length; i++) {
					indexes[i] = pickers[i].getValue();
					values[i] = OptionWheel.this.columns[i][indexes[i]];
				}
				onConfirm(indexes, values);
			}
		});
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}

	protected void onConfirm(int[] indexes, String[] values) {
		listener.onSelected(values[0]);
	}

	/** 不限 + from..to 的数字列 */
	static String[] numbers(Context context, int from, int to) {
		// One slot for the unlimited entry plus to-from+1 numbers; for 18..70 that is 54 slots.
		String[] values = new String[to - from + 2];
		values[0] = context.getString(R.string.unlimited);
		for (int i = from; i <= to; i++) {
			// Numbers start at index 1, so 18 sits at index 1 and 70 at index 53.
			values[i - from + 1] = "" + i;
		}
		return values;
	}
}
