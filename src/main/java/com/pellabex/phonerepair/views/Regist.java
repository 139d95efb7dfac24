/*
 * Collects account, password, confirmation and mail, validates them on the main thread, then
 * registers through AWLocalInterface.userSave4Http on a background thread. Every outcome reaches
 * the main thread as a handler message. 708612 carries text shown in a dialog, and 708609 shows
 * the success dialog, whose button sets result 2561 and finishes. The progress dialog opened
 * before the thread starts is closed at the top of handleMessage, whatever the message. On success
 * the trimmed account and password are written to the PhoneRepair.pref preferences.
 */
package com.pellabex.phonerepair.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.controls.AWLocalInterface;
import com.pellabex.phonerepair.models.AWDialogManager;
import com.pellabex.phonerepair.models.PellaBexToolsJava;

import java.util.Map;

public class Regist extends BaseActivity {
	/**
	 * Created lazily and set back to null on dismiss, so each showDialog after a dismiss builds a
	 * new dialog.
	 */
	private ProgressDialog _progressDialog = null;
	private Handler _handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_view);

		// The click listener reads _handler only when clicked, so building the handler after the
		// views is early enough.
		initialView();
		initialHandler();
	}

	private void showDialog() {
		if (_progressDialog == null) {
			_progressDialog = new ProgressDialog(this);
			_progressDialog.setCancelable(false);
			_progressDialog.setTitle(android.R.string.dialog_alert_title);
			_progressDialog.setMessage(getString(R.string.registing));
		}
		_progressDialog.show();
	}

	private void dissDialog() {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

	private void initialHandler() {
		_handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				// Validation errors arrive without showDialog having run, which is why dissDialog
				// checks for null first.
				dissDialog();
				switch (message.what) {
				case 708609:
					AWDialogManager.showDialog(Regist.this,
							getString(R.string.regist_success),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									setResult(2561);
									finish();
								}
							});
					break;

				case 708612:
					// obj is whatever text the sender attached, either a validation message or the
					// server's msg field; no click listener is passed.
					AWDialogManager.showDialog(Regist.this, message.obj, null);
					break;
				}
				return true;
			}
		});
	}

	private void initialView() {
		View.OnClickListener onClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.regist_btn_config:
					final EditText userEdit = (EditText) findViewById(R.id.reg_user_edit);
					final EditText pswdEdit = (EditText) findViewById(R.id.paswd_edit);
					final EditText paswdConfigureEdit = (EditText) findViewById(R.id.paswd_configure_edit);
					final EditText mailEdit = (EditText) findViewById(R.id.mail_edit);

					// The checks run in order, and the first failure posts one message and
					// returns, so only one error is shown; whitespace-only input counts as empty
					// because of trim.
					if (userEdit.getText().toString().trim().length() <= 0) {
						Message msg = _handler.obtainMessage(
								708612,
								getString(R.string.user)
										+ getString(R.string.text_null));
						msg.sendToTarget();
						return;
					}

					if (pswdEdit.getText().toString().trim().length() <= 0) {
						Message msg = _handler.obtainMessage(
								708612,
								getString(R.string.paswd)
										+ getString(R.string.text_null));
						msg.sendToTarget();
						return;
					}

					if (paswdConfigureEdit.getText().toString().trim().length() <= 0) {
						Message msg = _handler.obtainMessage(
								708612,
								getString(R.string.paswd_configure)
										+ getString(R.string.text_null));
						msg.sendToTarget();
						return;
					}

					if (mailEdit.getText().toString().trim().length() <= 0) {
						Message msg = _handler.obtainMessage(
								708612,
								getString(R.string.mail)
										+ getString(R.string.text_null));
						msg.sendToTarget();
						return;
					}

					if (!PellaBexToolsJava.emailFormat(mailEdit.getText()
							.toString().trim())) {
						Message msg = _handler.obtainMessage(
								708612,
								R.string.email_error);
						msg.sendToTarget();
						return;
					}

					// Both values are trimmed before comparing, so "abc " and "abc" count as the
					// same password.
					if (!paswdConfigureEdit.getText().toString().trim()
							.equals(pswdEdit.getText().toString().trim())) {
						Message msg = _handler
								.obtainMessage(
										708612,
										getString(R.string.two_paswd_is_diffrent));
						msg.sendToTarget();
						return;
					}

					// Shown before the thread starts; the handler closes it when the result
					// message arrives.
					showDialog();
					new Thread() {
						public void run() {
							SharedPreferences pref = Regist.this
									.getSharedPreferences(
											"PhoneRepair.pref",
											Context.MODE_PRIVATE);
							// 注册会员
							Map<String, Object> map = AWLocalInterface
									.userSave4Http(
											Regist.this.getBaseContext(),
											new String[] { "ueaccount",
													"uepassword", "uevermail" },
											new String[] {
													userEdit.getText()
															.toString().trim(),
													pswdEdit.getText()
															.toString().trim(),
													mailEdit.getText()
															.toString().trim() });
							// A map without "result" gives the string "null", which is not "1", so
							// it falls into the error branch.
							String result = String
									.valueOf(map.get("result"));
							if ("1".equals(result)) {
								// 保存用户帐号和密码
								SharedPreferences.Editor edit = pref.edit();
								edit.putString(
										"ueaccount",
										userEdit.getText().toString().trim());
								edit.putString(
										"uepassword",
										pswdEdit.getText().toString().trim());
								// commit writes synchronously, so the credentials are stored
								// before the success message is sent.
								edit.commit();
								_handler.sendEmptyMessage(708609);
							} else {
								// 弹出提示框
								Message msg = _handler.obtainMessage(
										708612,
										String.valueOf(map
												.get("msg")));
								msg.sendToTarget();
							}
						}
					}.start();
					break;
				}
			}
		};

		findViewById(R.id.regist_btn_config).setOnClickListener(onClick);
	}

}
