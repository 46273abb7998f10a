/*
 * Shows a login form that is pre-filled from the common shared preferences, checks the input and
 * runs the login request in the background through LoginTask. On return status 1000 it stores the
 * LoginInfo in TsaConfig, sets the logged-in flag, saves the password and copies the balance and
 * names into BaseConfig. It then forwards the launching intent to MainActivity and finishes.
 * Status 3 and all other outcomes only show an error toast. Register opens a page in a viewer app,
 * and Back asks for confirmation before returning to MainActivity.
 */
package com.taldavo.tsa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixsarex.rights.sdk.rest.RestManager;

import com.taldavo.config.BaseConfig;
import com.taldavo.config.TsaConfig;
import com.taldavo.http.connector.LoginAction;
import com.taldavo.http.model.LoginInfo;
import com.taldavo.util.AndroidUtils;
import cn.ixsarex.utils.NetWorkUtil;

/*
 * 登录界面，输入账号，密码，实现登录功能
 * 包括账号注册功能
 * 
 */
public class LoginActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText login_account = null; // 输入登录的账号
	private EditText login_secret = null; // 输入登录密码
	private Button regist_btn = null; // 注册按钮
	private Button login_btn = null; // 登录按钮
	/**
	 * Preference keys that readConfig and LoginTask must share so that saved credentials can be
	 * read back.
	 */
	final private String userNameKey = "user_name"; // 用于保存用户名信息
	final private String passWordKey = "password"; // 用于保存密码
	final private String rememberName = "rememberName"; // 保存是否记住密码的标志
	private ProgressDialog pd = null; // 程序等待提示控件
	/**
	 * Used after a successful login as the intent to MainActivity, so any extras from the caller
	 * are carried over.
	 */
	private Intent it = null; // 保存从上个页面传递过来的数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legacy_activity_login);
		TextView topTitle = (TextView) findViewById(R.id.top_bar_title);
		topTitle.setText(R.string.login_title);
		MyApplication.getInstance().addActivity(this);
		it = getIntent();
		initView();
	}

	private void initView() {
		// 初始化控件
		login_account=(EditText)findViewById(R.id.login_account);
		login_secret=(EditText)findViewById(R.id.login_secret);		
		regist_btn = (Button) findViewById(R.id.regist_btn);
		regist_btn.setOnClickListener(this);

		login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);
		
		// 判断是否有保存住的密码
		readConfig();		
	}

	/**
	 * 读取保存的密码，包括用户名，密码。如果没有保存密码，则不进行操作
	 */

	private void readConfig() {
		// If the preferences are present, missing entries fall back to empty strings, leaving the
		// fields blank.
		SharedPreferences f = TsaConfig.getCommonSharedPreferences();
		if (f != null) {
			login_account.setText(f.getString(userNameKey, ""));
			login_secret.setText(f.getString(passWordKey, ""));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn: // 登录按钮
			onLogin();
			break;
		// 注册按钮，使用浏览器打开一个网址进行用户的注册
		case R.id.regist_btn: 
			// The address built by RestManager is opened with ACTION_VIEW in whatever app handles
			// it.
			Uri uri = Uri.parse(RestManager.sharedInstance().address("http://app.timestamp-service.example", "register"));
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		}
	}

	/*
	 * 当按下登录按钮后触发的方法。检查网络是否可用，以及输入的用户名和密码是否为空。
	 * 当输入合法后采用异步进行登录。
	 */
	private void onLogin() {
		String account = null;
		String secret = null;
		// The checks run in order (network, account, password), and the first one that fails shows
		// its toast and stops.
		if (!NetWorkUtil.isNetworkConnected(this)) {
			Toast t = Toast.makeText(LoginActivity.this, "无法连接到网络，请检查网络设置", 1);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		} else {
			// Only an exactly empty account is rejected. Input made only of spaces passes on to
			// the server.
			if (login_account == null
					|| login_account.getText() == null
					|| login_account.getText().toString() == null
					|| login_account.getText().toString().equals("")) {
				Toast t = Toast.makeText(LoginActivity.this, "帐户信息有误，请重新输入！", 1);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			} else {
				account = login_account.getText().toString();
				if (login_secret == null
						|| login_secret.getText() == null
						|| login_secret.getText().toString() == null
						|| login_secret.getText().toString().equals("")) {
					Toast t = Toast.makeText(LoginActivity.this, "密码有误，请重新输入！", 1);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				} else {
					secret = login_secret.getText().toString();
					// An AsyncTask can run only once, so each click creates a new LoginTask.
					LoginTask L = new LoginTask(account, secret);
					L.execute("");
				}
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed here without calling super, so the default back handling never runs and
		// exitTip shows the confirmation instead.
		case KeyEvent.KEYCODE_BACK:
			// 未完成登录，退出
			exitTip();
			break;
		default:
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	/**
	 * 退出登录时给出提示.
	 */
	private void exitTip() {
		AndroidUtils.buildDialog(this, "提示", "登录未完成，是否退出登录？",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming exit removes the call record file, clears
						// BroadcastReceiver.flag and returns to MainActivity.
						if (HomeFragment.phoneFile != null)
							HomeFragment.phoneFile.delete();
						BroadcastReceiver.flag = false;
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this, MainActivity.class);
						startActivity(intent);
					}
				}).show();
	}
	
	/**
	 * 用于用户登录的异步任务
	 * 
	 */
	public class LoginTask extends AsyncTask {
		String account = "";
		String secret = "";

		public LoginTask(String account, String secret) {
			this.account = account;
			this.secret = secret;
		}

		/**
		 * 异步执行前的操作
		 */
		@Override
		protected void onPreExecute() {
			pd = AndroidUtils.buildDialog(LoginActivity.this, "正在登录......", -1);
			pd.show();
		}

		/**
		 *  登录操作的具体实现
		 */
		@Override
		protected Object doInBackground(Object... params) {
			// The account name is saved before the request is sent, so it persists even when login
			// fails. The password is saved only after success.
			SharedPreferences f = TsaConfig.getCommonSharedPreferences();
			SharedPreferences.Editor edit = f.edit();
			if (f != null && edit != null) {
				edit.putBoolean(rememberName, true); // 保存是否记住密码信息
				edit.putString(userNameKey, account); // 保存用户名
			}
			edit.commit();
			LoginAction loginAction = new LoginAction();
			// Runs the network login on the background thread. A null result is handled by the
			// final else in onPostExecute.
			LoginInfo loginInfo = loginAction.userLogin(account, secret);
			return loginInfo;
		}

		/**
		 *  异步执行后的操作
		 */
		@Override
		protected void onPostExecute(Object result) {
			LoginInfo loginInfo = (LoginInfo) result;
			if (pd != null)
				pd.dismiss();
			
			// 1000 表示登录成功
			if (loginInfo!=null&&loginInfo.returnStatus== 1000) {
				TsaConfig.loginInfo = loginInfo;
				TsaConfig.loginInfo.secret = secret;
				BaseConfig.loginStatus = true;
				SharedPreferences f = TsaConfig.getCommonSharedPreferences();
				if (f != null)
					f.edit().putString(passWordKey, secret).commit(); // 登录成功后保存用户密码
				// 跳转到主页面
				Intent intent = it;
				// Reuses the launching intent but redirects it to MainActivity.
				intent.setClass(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				// 保存账户的余额
				BaseConfig.ACCOUNT_BALANCE = loginInfo.accountBalance;
				BaseConfig.USER_NAME = loginInfo.userName;
				BaseConfig.REAL_NAME = loginInfo.realName;
				// A balance below 5 shows a top-up reminder. For example, 4 shows the notice and 5
				// does not.
				if (BaseConfig.ACCOUNT_BALANCE < 5) {
					Toast notice = Toast.makeText(LoginActivity.this,
							"您的账户还剩" + BaseConfig.ACCOUNT_BALANCE
									+ "次时间戳,为了不影响您使用系统，请及时充值", 1);
					notice.setGravity(Gravity.CENTER, 0, 0);
					notice.show();
				}
				// Finishing removes the login screen, so Back from MainActivity does not return to
				// it.
				finish();
			// 3 表示用户名或密码错误
			} else if (loginInfo!=null&&loginInfo.returnStatus== 3) {
				Toast t = Toast.makeText(LoginActivity.this, "用户名或密码错误！",
						Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}
			else {
				Toast t = Toast.makeText(LoginActivity.this, "登录失败！",
						Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}
		
		}
	}
}
