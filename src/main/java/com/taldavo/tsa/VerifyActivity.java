/*
 * Screen where the user picks an evidence file and its timestamp certificate, then starts
 * verification. Both read-only fields open FileManagerActivity for a result: request code 1 for
 * the evidence file and 2 for the certificate. onActivityResult writes each returned path into the
 * matching field. Picking the evidence file also fills the certificate field with a path derived
 * by ConvertFileNameUtil, which a later certificate pick overwrites. onVerify reads both fields
 * and hands a TsaFileInfo to VerifyTsaTask only after every check passes.
 */
package com.taldavo.tsa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldavo.http.connector.VerifyTsaTask;
import com.taldavo.tsa.model.TsaFileInfo;
import com.taldavo.util.ConvertFileNameUtil;
import cn.ixsarex.utils.NetWorkUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class VerifyActivity extends BaseActivity implements View.OnClickListener {

	private EditText select_file = null;
	private EditText select_tsa = null;
	private Button verify_btn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		TextView top_bar_title = (TextView) findViewById(R.id.top_bar_title);
		top_bar_title.setText(R.string.home_menu_verify);
		MyApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		select_file = (EditText) findViewById(R.id.select_file);
		// Cursor and focus are turned off so a tap never opens the keyboard and only reaches the
		// click listener, leaving the picker as the way to set the path.
		select_file.setCursorVisible(false);
		select_file.setFocusable(false);
		select_file.setFocusableInTouchMode(false);
		select_file.setOnClickListener(this);
		select_tsa = (EditText) findViewById(R.id.select_tsa);
		select_tsa.setCursorVisible(false);
		select_tsa.setFocusable(false);
		select_tsa.setFocusableInTouchMode(false);
		select_tsa.setOnClickListener(this);
		verify_btn = (Button) findViewById(R.id.verify_btn);
		verify_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_file:
			Intent intent = new Intent();
			intent.setClass(VerifyActivity.this, FileManagerActivity.class);
			// onActivityResult matches request code 1 to route the result to the evidence field;
			// request code 2 below routes to the certificate field.
			startActivityForResult(intent, 1);
			break;
		case R.id.select_tsa:
			Intent intent2 = new Intent();
			intent2.setClass(VerifyActivity.this, FileManagerActivity.class);
			startActivityForResult(intent2, 2);
			break;
		case R.id.verify_btn:
			onVerify();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Toast toast;
		Bundle bundle;
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// 获取值
				try {
					bundle = data.getExtras();
					if (bundle != null) {
						// The picker returns the chosen path under the extra key "results". It is
						// URL-decoded as UTF-8, and the decoded text is what onVerify later turns
						// into a File.
						String results = bundle.getString("results");
						select_file.setText(URLDecoder.decode(results, "UTF-8"));
						File mf = new File(select_file.getText().toString());
						// The derived certificate path begins with the evidence file's full path
						// and ends in .tsa, so the user need not pick the certificate separately.
						String tsa_path = ConvertFileNameUtil.formFileToTSA(mf);
						File tsafile = new File(tsa_path);
						if (tsafile != null) {
							select_tsa.setText(URLDecoder.decode(tsa_path, "UTF-8"));
						}

					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				// A cancelled pick warns only when the field is still empty, so backing out of the
				// picker keeps an earlier choice without a message.
				if (select_file.getText().toString().equals("")) {
					toast = Toast.makeText(this, "请选择证据文件", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}
			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				try {
					bundle = data.getExtras();
					if (bundle != null) {
						String results = bundle.getString("results");
						select_tsa.setText(URLDecoder.decode(results, "UTF-8"));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				if (select_tsa.getText().toString().equals("")) {
					toast = Toast.makeText(this, "请选择时间戳证书(.tsa)", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	private void onVerify() {
		Toast toast;
		// Checks run in a fixed order and stop at the first failure with one toast: evidence path
		// set, certificate path set, network connected, evidence file exists, certificate file
		// exists.
		if (!select_file.getText().toString().equals("")) {
			if (!select_tsa.getText().toString().equals("")) {
				if (NetWorkUtil.isNetworkConnected(VerifyActivity.this)) {
					TsaFileInfo info = new TsaFileInfo();
					info.media_file = new File(select_file.getText().toString());
					info.tsa_file = new File(select_tsa.getText().toString());
					if (info.media_file.exists()) {
						if (info.tsa_file.exists()) {
							// Verification is handed to VerifyTsaTask with this activity and the
							// two chosen files.
							new VerifyTsaTask(VerifyActivity.this, info).execute("");
						} else {
							toast = Toast.makeText(this, "时间戳证书不存在", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
							toast.show();
						}
					} else {
						toast = Toast.makeText(this, "证据文件不存在", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
					}

				} else {
					toast = Toast.makeText(this, "无法连接到网络，请检查网络设置", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}
			} else {
				toast = Toast.makeText(this, "请选择时间戳证书(.tsa)", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
		} else {
			toast = Toast.makeText(this, "请选择证据文件", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}

	}

}
