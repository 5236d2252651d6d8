/*
 * Shows two age columns and reports the chosen texts. Each column has the unlimited entry followed
 * by ages 18 to 70, and min and max preselect by text.
 */
package com.melnovan.chumenla.cview.wheel;

import android.content.Context;

import com.melnovan.chumenla.R;

/**
 * 年龄范围滚轮
 */
public class AgeRangeWheel extends OptionWheel {

	public interface AgeRangeListener {
		void onSelected(String min, String max);
	}

	private AgeRangeListener listener;

	public AgeRangeWheel(Context context, String min, String max, AgeRangeListener listener) {
		// Each column has 54 entries: the unlimited entry plus the 53 ages.
		super(context, R.string.age, new String[][] { numbers(context, 18, 70), numbers(context, 18, 70) }, min, max);
		this.listener = listener;
	}

	@Override
	protected void onConfirm(int[] indexes, String[] values) {
		listener.onSelected(values[0], values[1]);
	}
}
