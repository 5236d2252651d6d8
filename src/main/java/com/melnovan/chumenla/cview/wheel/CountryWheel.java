/*
 * Shows one column made from a comma-separated list and reports the chosen text.
 */
package com.melnovan.chumenla.cview.wheel;

import android.content.Context;

import com.melnovan.chumenla.R;

/**
 * 区域滚轮，选项为服务器给出的逗号分隔列表
 */
public class CountryWheel extends OptionWheel {

	public interface CountryListener {
		void onSelected(String value);
	}

	private CountryListener listener;

	public CountryWheel(Context context, String list, CountryListener listener) {
		// String.split drops trailing empty items, so a list ending in a comma adds no blank
		// option.
		super(context, R.string.area, new String[][] { list.split(",") }, "");
		this.listener = listener;
	}

	@Override
	protected void onConfirm(int[] indexes, String[] values) {
		listener.onSelected(values[0]);
	}
}
