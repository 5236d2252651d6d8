package com.melnovan.chumenla.cview.popup;

import android.widget.PopupWindow;

// The refuse menu of the chat screen (rows ll_refuse and ll_refuse_and_report).
public class ActionPopup extends PopupWindow {
}
