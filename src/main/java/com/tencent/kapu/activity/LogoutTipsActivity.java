/*
 * Shows a single-button, non-cancelable dialog saying why the user was taken offline, with the
 * content chosen by the "err_code" extra. For code 116009 the title, text, button label and an
 * optional URL come from the intent, and logout happens only if the button leads there. For any
 * other code the user is logged out at once and the button opens LoginActivity. Either way the
 * button finishes this activity.
 */
package com.tencent.kapu.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.dialog.CustomDialogUtils;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

/**
 *  下线提示弹窗，只有一个确定按钮
 */
@QAPMInstrumented
public class LogoutTipsActivity extends BaseActivity {

	protected final String className = LogoutTipsActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		QAPMTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// -1 is the default when the extra is missing, which falls into the logout branch.
		int errCode = intent.getIntExtra("err_code", -1);
		if (errCode == 116009) {
			String title = intent.getStringExtra("attack_tip_title");
			String content = intent.getStringExtra("attack_tip_content");
			String buttonWording = intent.getStringExtra("attack_tip_okwording");
			final String url = intent.getStringExtra("attack_tip_url");

			// 使用服务器下发的标题、内容和按钮文案
			CustomDialogUtils.showNonCancelableDialog(this, title, content, null, buttonWording, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With no URL the button only finishes the activity.
					if (!TextUtils.isEmpty(url)) {
						// With no access token and a URL on the security host, the user is logged
						// out instead of being shown the page. Otherwise that host's cookies are
						// set before the page is opened.
						if (TextUtils.isEmpty(AccountManager.getInstance().getAccessToken()) && url.contains("mysec.qq.com")) {
							KapuApp.logout(LogoutTipsActivity.this);
						} else {
							HybridActivity.setMysecCookies("mysec.qq.com");
							HybridActivity.openUrl(LogoutTipsActivity.this, url);
						}
					}

					finish();
				}
			}, null);
		} else {
			// Logout runs before the dialog appears, so the session ends even if the button is
			// never tapped.
			KapuApp.logout(this);
			CustomDialogUtils.showNonCancelableDialog(this, "下线通知", intent.getStringExtra("err_msg"), null, getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// LoginActivity is started before finish, so a screen remains after this one
					// closes.
					Intent intent = new Intent(LogoutTipsActivity.this, LoginActivity.class);
					intent.putExtra("isShowBackView", false);
					startActivity(intent);
					finish();
				}
			}, null);
		}
		QAPMAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public int getStatuBarColor() {
		return Color.TRANSPARENT;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		QAPMAppInstrumentation.activityRestartEndIns();
	}

	@Override
	protected void onResume() {
		QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		QAPMAppInstrumentation.activityResumeEndIns();
	}

	@Override
	protected void onStart() {
		QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		QAPMAppInstrumentation.activityStartEndIns();
	}

	@Override
	protected void onStop() {
		QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}
