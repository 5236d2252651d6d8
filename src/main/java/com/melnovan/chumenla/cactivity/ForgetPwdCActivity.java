/*
 * Reuses the RegisterCActivity3 form for resetting a password. It takes the code type from the
 * intent (1 if absent), relabels the title and button, makes the phone field editable, and sends
 * the form through retrievePassword. onSubmitted only closes the screen.
 */
package com.melnovan.chumenla.cactivity;

import android.os.Bundle;
import android.widget.Button;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;

/**
 * 忘记密码：手机号、短信验证码（"RegisterType" 为验证码类型）和新密码，重设后回到登录
 */
public class ForgetPwdCActivity extends RegisterCActivity3 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		codeType = getIntent().getIntExtra("RegisterType", 1);
		titleView.setText(R.string.forget_pwd);
		phoneEdit.setEnabled(true);
		((Button) findViewById(R.id.btn_submit)).setText(R.string.submit);
	}

	@Override
	protected CxrRequestInfo<String> submit() {
		return ServerApi.retrievePassword(phoneNum, pwd, code);
	}

	@Override
	protected void onSubmitted() {
		finish();
	}
}
