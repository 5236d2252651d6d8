/*
 * Shows the account balance above the two payment rows and a cancel row, all on one listener that
 * tells them apart by id.
 */
package com.melnovan.chumenla.cview.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnovan.chumenla.R;

/**
 * 支付方式：支付宝、微信；显示账户余额
 */
public class PayPopupWindow extends PopupWindow {

	public PayPopupWindow(Context context, int balance, View.OnClickListener listener) {
		super(LayoutInflater.from(context).inflate(R.layout.popup_c_pay, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		((TextView) view.findViewById(R.id.tv_balance)).setText(context.getString(R.string.pay_balance, balance));
		view.findViewById(R.id.ll_alipay).setOnClickListener(listener);
		view.findViewById(R.id.ll_wxpay).setOnClickListener(listener);
		// Cancel also goes to the listener; the popup never dismisses itself on a row tap.
		view.findViewById(R.id.ll_cancel).setOnClickListener(listener);
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
