/*
 * Shows two height columns with the unlimited entry and then 140 to 210 cm, preselected by min and
 * max text, and reports the chosen texts.
 */
package com.melnovan.chumenla.cview.wheel;

import android.content.Context;

import com.melnovan.chumenla.R;

/**
 * 身高范围滚轮（cm）
 */
public class HeightRangeWheel extends OptionWheel {

	public interface HeightRangeListener {
		void onSelected(String min, String max);
	}

	private HeightRangeListener listener;

	public HeightRangeWheel(Context context, String min, String max, HeightRangeListener listener) {
		// Each column has 72 entries: the unlimited entry plus 71 heights.
		super(context, R.string.body_height, new String[][] { numbers(context, 140, 210), numbers(context, 140, 210) }, min, max);
		this.listener = listener;
	}

	@Override
	protected void onConfirm(int[] indexes, String[] values) {
		listener.onSelected(values[0], values[1]);
	}
}
