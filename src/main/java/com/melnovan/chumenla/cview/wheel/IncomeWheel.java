/*
 * Shows one income column from one of two string arrays and preselects it by matching the current
 * text.
 */
package com.melnovan.chumenla.cview.wheel;

import android.content.Context;

import com.melnovan.chumenla.R;

/**
 * 月收入滚轮，回调选中的序号与文字（带“不限”时序号 0 为不限）
 */
public class IncomeWheel extends OptionWheel {

	public interface IncomeListener {
		void onSelected(int index, String value);
	}

	private IncomeListener listener;

	public IncomeWheel(Context context, String current, boolean withUnlimited, IncomeListener listener) {
		super(context, R.string.monthly_income, new String[][] { context.getResources().getStringArray(
				withUnlimited ? R.array.income_with_unlimited : R.array.income) }, current);
		this.listener = listener;
	}

	@Override
	protected void onConfirm(int[] indexes, String[] values) {
		// The index is the position in whichever array was chosen, so the same index can mean
		// different texts depending on withUnlimited.
		listener.onSelected(indexes[0], values[0]);
	}
}
