/*
 * Runs the sign-up screen: the user enters a phone number or email, passes a slider check,
 * receives a six-digit code, and submits a password with an optional invite code. Text watchers
 * and focus listeners keep three flags (phoneValid, codeValid, passwordValid) current, and
 * checkchange turns them into the register button's clickable state and background. Sending a code
 * goes from onMultiClick to SliderVerificationWebView via startActivityForResult, then to
 * onActivityResult and SendCode; after a "200" reply a TimeCount locks the send button for 60
 * seconds. Registering posts to api/signup, and after HTTP 200 Loginmethod logs in with an MD5
 * password hash, saves the returned profile through SPUtils and opens Main2Activity or
 * BindPhoneActivity.
 */
package cn.ixsarex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment;
import cn.ixsarex.rights.sdk.utils.UmengManager;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.PermissionsUtils;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.App;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;
import com.xiaoleilu.hutool.crypto.digest.DigestUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Implements OnFocusChangeListener so leaving a field can validate it, and NoDoubleClick so the
 * single NoDoubleClickListener built in initdata routes every button click into onMultiClick.
 */
public class RegisterActivity extends BaseActivity implements View.OnFocusChangeListener,NoDoubleClick{

	EditText phoneEdit,passwordEdit,codeEdit,inviteCodeEdit;

	Button sendCodeButton,registerButton;

	/**
	 * Holds "PHONE" or "EMAIL", set from Tools.getTypeusername in SendCode and RegisterMethod; it
	 * is sent as signupType to api/signup and then as loginType to the login call. If the type is
	 * neither "0" nor "1", it keeps whatever value it already had.
	 */
	String signupType;

	//注册同意协议
	boolean agreementChecked = false;
	//号码验证过关
	boolean  phoneValid = false;
	//验证码验证过关
	boolean  codeValid = false;
	//密码验证过关
	boolean passwordValid = false;

	/**
	 * Created and started only after a send-code reply whose code is "200", so it stays null until
	 * then; onDestroy checks for null before cancelling it.
	 */
	private TimeCount timeCount;

	/**
	 * The two patterns are read from SPUtils in init, with built-in defaults. userType is set in
	 * SendCode to "1" for the phone branch and "2" for the email branch.
	 */
	String phonePattern ,emailPattern,userType;

	/**
	 * Filled only when the READ_PHONE_STATE request succeeds, through
	 * permissionsResult.passPermissons.
	 */
	String imei;

	ImageView agreementImage,passwordToggleImage;

	TextView agreementText;

	RelativeLayout tipLayout,agreementLayout,closeLayout,passwordToggleLayout;

	/**
	 * Requested once, in init, through PermissionsUtils.
	 */
	String[] permissions=new String[]{Manifest.permission.READ_PHONE_STATE};

	NoDoubleClickListener clickListener;

	//拖拽验证码
	public static final int REQUEST_SLIDERVERIFICATION = 1100;
	/**
	 * Attached to the phone, code and password fields, so every edit recomputes the register
	 * button state. Editing the phone field does not change phoneValid; only losing focus or
	 * pressing send-code does.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			checkchange();
		}
	};
	/**
	 * Registered on codeEdit after watcher, so checkchange runs before the server check.
	 * Verification fires exactly when the trimmed text is six characters long: typing the sixth
	 * digit sends one request, and a seventh character does not send another.
	 */
	private TextWatcher codewatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			if(NetWorkUtil.isNetworkConnected(RegisterActivity.this)) {
				if (codeEdit.getText().toString().trim().length() == 6) {
					Verificationcode();
				}
			}else{
				ToastUtil.ShowDialog(RegisterActivity.this,"当前网络不可用,请联网后重新操作!");
			}
		}
	};
	/**
	 * Marks the password valid as soon as any non-blank text remains after Tools.Deletespace. For
	 * example, "abc" makes passwordValid true, but the register click still rejects it with the
	 * 6–20 rule.
	 */
	private TextWatcher passwatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (Tools.Deletespace(passwordEdit.getText().toString()).length() > 0) {
				PasswordTrueFocuswatcher();
				checkchange();
			} else {
				PasswordFalseFocuswatcher();
				checkchange();
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the result code and the slider request code must match; if the slider is cancelled,
		// nothing happens here and the send button keeps the clickable state onMultiClick left it
		// in.
		if (resultCode == RESULT_OK && requestCode == REQUEST_SLIDERVERIFICATION) {
			String sliderToken = data.getStringExtra("slider_verification");
			// The wait dialog opens before the network check, so the offline branch dismisses it
			// itself; on the online path, SendCode's callbacks dismiss it.
			showWaitDialog(this,"发送中");
			if(NetWorkUtil.isNetworkConnected(this)) {
				//发送验证码
				SendCode(sliderToken);
			}else{
				dismissWaitDialog();
				ToastUtil.ShowDialog(this,"当前网络不可用,请联网后重新操作!");
				// Lets the user try again after the offline failure.
				sendCodeButton.setClickable(true);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init binds the views and reads the patterns before initdata attaches listeners that use
		// them, so the two calls must stay in this order.
		setContentView(R.layout.activity_new_register);
		init();
		initdata();
	}

	/**
	 * Passed to PermissionsUtils.chekPermissions in init; onRequestPermissionsResult forwards the
	 * system answer back to PermissionsUtils.
	 */
	PermissionsUtils.IPermissionsResult permissionsResult=new PermissionsUtils.IPermissionsResult() {
		@Override
		public void forbitPermissons() {
			ToastUtil.ShowDialog(RegisterActivity.this,"获取权限失败!");
		}

		@Override
		public void passPermissons() {
			imei = Tools.getIMEI(RegisterActivity.this);
		}
	};


	private void init() {
		phoneEdit = (EditText) findViewById(R.id.register_phone);
		passwordEdit = (EditText) findViewById(R.id.register_password);
		codeEdit = (EditText) findViewById(R.id.register_code);
		inviteCodeEdit = (EditText) findViewById(R.id.register_regiternum);
		sendCodeButton = (Button) findViewById(R.id.register_btn_code);
		registerButton = (Button) findViewById(R.id.register_btn);
		agreementImage = (ImageView) findViewById(R.id.im_gouxuan);
		agreementText = (TextView) findViewById(R.id.tv_text);
		tipLayout = (RelativeLayout) findViewById(R.id.re_tishi);
		agreementLayout = (RelativeLayout) findViewById(R.id.re_gouxuan);
		closeLayout = (RelativeLayout) findViewById(R.id.close_btn);
		passwordToggleLayout = (RelativeLayout) findViewById(R.id.re_imgedisplay);
		passwordToggleImage = (ImageView) findViewById(R.id.login_imgedisplay);
		// Resets the stored visibility flag so each visit opens with the password masked, matching
		// the toggle branch in onMultiClick that reads this key.
		SPUtils.put(RegisterActivity.this,"REGISTERPWDDISAPLY",false);
		// The default accepts "1" followed by exactly ten digits, 11 characters in all; a value
		// stored under PHONETYPE replaces it.
		phonePattern = (String) SPUtils.get(this, "PHONETYPE", "^(1)\\d{10}$");
		emailPattern = (String) SPUtils.get(this, "EMIALTYPE", "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$");
		PermissionsUtils.getInstance().chekPermissions(this,permissions,permissionsResult);
		initbuleTextSpan();
	}

	/**
	 * Builds the agreement sentence with two tappable, colored document titles, each opening
	 * MyWebViewActivity with a page under newCenterBaseUrl.
	 */
	private void initbuleTextSpan() {

		// The span offsets below are character indexes into this literal, so any change to the
		// wording means recomputing them.
		String imageStr = "我已阅读并接受 《用户注册与使用协议》《隐私保护协议》";
		SpannableStringBuilder builder = new SpannableStringBuilder(imageStr);
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				//在这里处理点击事件
				if (NetWorkUtil.isNetworkConnected(RegisterActivity.this)) {
					// The name extra is the page title and the url extra is the
					// registration-agreement page.
					Intent intent = new Intent(RegisterActivity.this, MyWebViewActivity.class);
					intent.putExtra("name", "用户注册与使用协议");
					intent.putExtra("url", RestManager.sharedInstance().newCenterBaseUrl() + "agreement/registration");
					//跳转
					startActivity(intent);
				} else {
					ToastUtil.ShowDialog(RegisterActivity.this,"当前网络不可用,请联网后重新操作!");
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// Keeps the link text colored by the ForegroundColorSpan but not underlined.
				ds.setUnderlineText(false);    //去掉下划线
			}
		};

		ClickableSpan clickableSpan1 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				//在这里处理点击事件
				if (NetWorkUtil.isNetworkConnected(RegisterActivity.this)) {
					// Same flow as the first span, but for the privacy page.
					Intent intent = new Intent(RegisterActivity.this, MyWebViewActivity.class);
					intent.putExtra("name", "隐私保护协议");
					intent.putExtra("url", RestManager.sharedInstance().newCenterBaseUrl() + "agreement/privacy");
					//跳转
					startActivity(intent);
				} else {
					ToastUtil.ShowDialog(RegisterActivity.this,"当前网络不可用,请联网后重新操作!");
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);    //去掉下划线
			}
		};

		//两个协议名称可点击
		builder.setSpan(clickableSpan, 8, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Index 7 is the space, so 8–19 covers the eleven characters of "《用户注册与使用协议》" and 19–27
		// covers the eight characters of "《隐私保护协议》", ending at the string length of 27.
		builder.setSpan(clickableSpan1, 19, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		//协议名称着色
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 8, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Uses the same ranges as the click spans so the colored text is exactly the tappable
		// text.
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 19, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Without LinkMovementMethod the TextView does not pass touches to ClickableSpan, and the
		// titles would not respond.
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		agreementText.setText(builder);
	}

	/**
	 * Refreshes the button only when the agreement and the other two flags are already true;
	 * otherwise the button stays as it was until the next checkchange.
	 */
	private void PhoneTrueFocuswatcher() {
		phoneValid = true;
		if (agreementChecked && codeValid && passwordValid) {
			checkchange();
		}
	}

	/**
	 * Clears the flag without calling checkchange, so the button changes only at the next watcher,
	 * focus or agreement event.
	 */
	private void PhoneFalseFocuswatcher() {
		phoneValid = false;
	}

	/**
	 * Same rule as PhoneTrueFocuswatcher: refreshes only when the agreement, phone and password
	 * flags are all set.
	 */
	private void CodeTrueFacuseWatcher() {
		codeValid = true;
		if (agreementChecked && phoneValid && passwordValid) {
			checkchange();
		}
	}

	private void CodeFalseFacuseWatcher() {
		codeValid = false;
	}

	/**
	 * Unlike the phone and code setters, these two never call checkchange; passwatcher calls it
	 * right after them.
	 */
	private void PasswordTrueFocuswatcher() {
		passwordValid = true;
	}

	private void PasswordFalseFocuswatcher() {
		passwordValid = false;
	}

	/**
	 * Wires the click handlers, text watchers and focus listeners, and starts the register button
	 * as unclickable because all three flags begin false.
	 */
	private void initdata() {
		clickListener = new NoDoubleClickListener(this);
		registerButton.setOnClickListener(clickListener);
		sendCodeButton.setOnClickListener(clickListener);
		closeLayout.setOnClickListener(clickListener);
		passwordToggleLayout.setOnClickListener(clickListener);
		tipLayout.setOnClickListener(clickListener);
		agreementImage.setBackgroundResource(R.mipmap.register_gray);
		phoneEdit.addTextChangedListener(watcher);
		// The three fields share watcher; codeEdit and passwordEdit also get the dedicated
		// watchers added just below.
		codeEdit.addTextChangedListener(watcher);
		passwordEdit.addTextChangedListener(watcher);
		codeEdit.addTextChangedListener(codewatcher);
		passwordEdit.addTextChangedListener(passwatcher);
		codeEdit.setOnFocusChangeListener(this);
		phoneEdit.setOnFocusChangeListener(this);
		passwordEdit.setOnFocusChangeListener(this);
		inviteCodeEdit.setOnFocusChangeListener(this);
		//协议勾选走这里
		agreementLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (agreementChecked) {
					agreementImage.setBackgroundResource(R.mipmap.register_gray);
					SPUtils.put(RegisterActivity.this, "GOUXUANGREEMENT", false);
					agreementChecked = false;
				} else {
					agreementImage.setBackgroundResource(R.mipmap.register_blue);
					SPUtils.put(RegisterActivity.this, "GOUXUANGREEMENT", true);
					agreementChecked = true;
				}
				checkchange();
			}
		});
		registerButton.setClickable(false);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Handles focus changes for the phone, invite-code and code fields; the password field is
		// also registered but has no case here.
		switch (v.getId()) {
			case R.id.register_phone:
				if (!hasFocus) {
					// Type "0" must match emailPattern; type "1" must be at least 11 characters
					// and match phonePattern; any other type is rejected with the same toast.
					if (Tools.getTypeusername(Tools.Deletespace(phoneEdit.getText().toString())).equals("0")) {
						if (Pattern.matches(emailPattern, Tools.Deletespace(phoneEdit.getText().toString()))) {
							PhoneTrueFocuswatcher();
						} else {
							ToastUtil.ShowDialog(RegisterActivity.this,"请输入正确帐号!");
							PhoneFalseFocuswatcher();
						}
					} else if (Tools.getTypeusername(Tools.Deletespace(phoneEdit.getText().toString())).equals("1")) {
						if (Tools.Deletespace(phoneEdit.getText().toString()).length() >= 11 && Pattern.matches(phonePattern, Tools.Deletespace(phoneEdit.getText().toString()))) {
							PhoneTrueFocuswatcher();
						} else {
							ToastUtil.ShowDialog(RegisterActivity.this,"请输入正确帐号!");
							PhoneFalseFocuswatcher();
						}
					} else {
						ToastUtil.ShowDialog(RegisterActivity.this,"请输入正确帐号!");
						PhoneFalseFocuswatcher();
					}
				} else {
					// Gaining focus only refreshes the register button.
					checkchange();
				}
				break;
			case R.id.register_regiternum:
				if (!hasFocus) {
					// The invite code is never validated; losing focus does nothing.
					return;
				}
				checkchange();
				break;
				case R.id.register_code:
					if (!hasFocus) {

						// Fewer than six characters after trim marks the code invalid without a
						// request, for example "12345".
						if (TextUtils.isEmpty(codeEdit.getText().toString().trim()) || codeEdit.getText().toString().trim().length() < 6) {
							ToastUtil.ShowDialog(RegisterActivity.this,"验证码错误,请重新输入!");
							CodeFalseFacuseWatcher();
							return;
						}

						// When offline, codeValid is left unchanged, so an earlier result still
						// counts.
						if(!NetWorkUtil.isNetworkConnected(this)) {
							ToastUtil.ShowDialog(RegisterActivity.this,"当前网络不可用,请联网后重新操作!");
							return;
						}
						// codeValid is set only after the server replies.
						Verificationcode();
					}else{
						checkchange();
					}
				break;
		}
	}

	@Override
	public void onMultiClick(View v) {
		switch (v.getId()) {
			case R.id.close_btn:
				finish();
				break;
			case R.id.re_imgedisplay:
				// The SPUtils flag holds the current visibility: true means shown, so this branch
				// masks the password again and clears the flag.
				if((Boolean)SPUtils.get(RegisterActivity.this,"REGISTERPWDDISAPLY",false)){
					passwordToggleImage.setBackgroundResource(R.mipmap.login_nodisplay);
					passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					SPUtils.put(RegisterActivity.this,"REGISTERPWDDISAPLY",false);
				}else{
					passwordToggleImage.setBackgroundResource(R.mipmap.login_display);
					passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					SPUtils.put(RegisterActivity.this,"REGISTERPWDDISAPLY",true);
				}
				// Puts the cursor back at the end after the transformation method changes.
				passwordEdit.setSelection(passwordEdit.getText().length());
				break;
			case R.id.re_tishi:
				new TsaAlertDialogFragment();
				// Shows a one-button tip about the optional registration code.
				TsaAlertDialogFragment dialog = TsaAlertDialogFragment.newInstance(
						TsaAlertDialogFragment.makeArgs("提示", "输入正确的注册码，您注册成功后可获得时间戳奖励或免费体验机会。\n 注册码可通过您的推荐人获取。", getResources().getString(R.string.know), null)
				);
				dialog.show(getSupportFragmentManager(), TsaAlertDialogFragment.class.getSimpleName());
				break;
			case R.id.register_btn:
				// Checks run in order: agreement, network, then password format; the first failure
				// shows its toast and stops.
				if (!agreementChecked) {
					ToastUtil.ShowDialog(RegisterActivity.this,"请阅读并勾选协议");
					return;
				}
				if(!NetWorkUtil.isNetworkConnected(this)) {
					ToastUtil.ShowDialog(RegisterActivity.this,"当前网络不可用,请联网后重新操作!");
					return;
				}
				// \w allows letters, digits and underscore, 6–20 characters: "abc12" (5) fails and
				// "abc_123" passes. Only passwordValid is cleared here; the button updates at the
				// next checkchange.
				if (!Pattern.matches("^(\\w){6,20}$", passwordEdit.getText().toString().trim())) {
					ToastUtil.ShowDialog(RegisterActivity.this,"请输入6-20位的字母或数字");
					PasswordFalseFocuswatcher();
					break;
				}
				RegisterMethod();
				break;
			case R.id.register_btn_code:

				// Disabled while the account is checked; every exit below turns it back on,
				// including the success path, before the slider opens.
				sendCodeButton.setClickable(false);
				if (TextUtils.isEmpty(Tools.Deletespace(phoneEdit.getText().toString())) ) {
					ToastUtil.ShowDialog(RegisterActivity.this,"请输入正确帐号!");
					PhoneFalseFocuswatcher();
					sendCodeButton.setClickable(true);
					dismissWaitDialog();
					return;
				}
				// Repeats the account rules from the phone-field focus handler, so pressing
				// send-code without leaving the field still validates the account.
				boolean tempKey = true;
				if (Tools.getTypeusername(Tools.Deletespace(phoneEdit.getText().toString())).equals("0")) {
					if (Pattern.matches(emailPattern, Tools.Deletespace(phoneEdit.getText().toString()))) {
						tempKey = true;
					} else {
						tempKey = false;
					}
				} else if (Tools.getTypeusername(Tools.Deletespace(phoneEdit.getText().toString())).equals("1")) {
					if (Tools.Deletespace(phoneEdit.getText().toString()).length() >= 11 && Pattern.matches(phonePattern, Tools.Deletespace(phoneEdit.getText().toString()))) {
						tempKey = true;
					} else {
						tempKey = false;
					}
				} else {
					tempKey = false;
				}
				if (!tempKey) {
					ToastUtil.ShowDialog(RegisterActivity.this,"请输入正确帐号!");
					PhoneFalseFocuswatcher();
					sendCodeButton.setClickable(true);
					dismissWaitDialog();
					return;
				} else {
					sendCodeButton.setClickable(true);
					// The slider's token comes back through onActivityResult with
					// REQUEST_SLIDERVERIFICATION, which then calls SendCode.
					Intent intent = new Intent(RegisterActivity.this, SliderVerificationWebView.class);
					intent.putExtra("type",getResources().getString(R.string.send_message_type));
					startActivityForResult(intent, REQUEST_SLIDERVERIFICATION);
				}
				break;
		}
	}

	/**
	 * The button is enabled only when all three flags are true; for example, phone and code valid
	 * but password empty leaves it disabled. The agreement is not part of this test.
	 */
	private void checkchange() {
		if (codeValid && passwordValid && phoneValid) {
			registerButton.setClickable(true);
			registerButton.setBackgroundResource(R.drawable.btn_blue_pressed_shape);
		} else {
			registerButton.setClickable(false);
			registerButton.setBackgroundResource(R.drawable.btn_blue1_shape);
		}
	}

	//发送验证码
	private void SendCode( String sliderToken) {
		// Maps the account type to the values the send-code request expects: "1" to PHONE and "0"
		// to EMAIL.
		if (Tools.getTypeusername(phoneEdit.getText().toString().trim()).equals("1")) {
			userType = "1";
			signupType = "PHONE";
		} else if (Tools.getTypeusername(phoneEdit.getText().toString().trim()).equals("0")) {
			userType = "2";
			signupType = "EMAIL";
		}
		RequestGetSendCodeUrl(this, phoneEdit.getText().toString().trim(),signupType,sliderToken, new CallBack() {
			@SuppressLint("SetTextI18n")
			@Override
			public void onSuccess(String body) {
				dismissWaitDialog();
				JSONObject jsonObject = JSON.parseObject(body);

				// Success here is the body's "code" field equal to "200", not the HTTP status. The
				// countdown runs 60000 ms in steps of 1000 ms and keeps the button locked.
				if (jsonObject.getString("code").equals("200")) {
					timeCount = new TimeCount(60000, 1000);
					timeCount.start();
					ToastUtil.ShowDialog(RegisterActivity.this,"验证码已发送,请注意查收!");
					return;
				}else{
					// The error message in the body is shown when present; otherwise a generic
					// send failure is shown.
					dismissWaitDialog();
					sendCodeButton.setClickable(true);
					if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
						ToastUtil.ShowDialog(RegisterActivity.this,jsonObject.getString("message"));
					}else{
						ToastUtil.ShowDialog(RegisterActivity.this,"发送验证码失败,请重新发送！");
					}
				}
			}

			@Override
			public void onError(String errorMsg) {
				dismissWaitDialog();
				sendCodeButton.setClickable(true);
				ToastUtil.ShowDialog(RegisterActivity.this,"网络异常,请稍后重试!");
			}
		});
	}

	/**
	 * Asks the server to check the code for the current account; the HTTP status decides
	 * codeValid.
	 */
	private void Verificationcode() {
		OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() + "api/verifyCode")
				.tag(this)//
				.params("loginName", Tools.Deletespace(phoneEdit.getText().toString().trim()))
				.params("code", Tools.Deletespace(codeEdit.getText().toString().trim()))
				.execute(new StringCallback() {
					@Override
					public void onError(Response<String> response) {
						super.onError(response);
						sendCodeButton.setClickable(true);
						ToastUtil.ShowDialog(RegisterActivity.this,"网络异常,请稍后重试!");
					}

					@Override
					public void onSuccess(Response<String> response) {
						Log.e("返回正确结果", "api/verifyCode" + response.body() + response.code());

						// A 200 status sets codeValid without reading the body. Any other status
						// is parsed as JSON for its message and clears codeValid.
						if (response.code() == 200) {
							CodeTrueFacuseWatcher();
							return;
						}
						JSONObject jsonObject = JSON.parseObject(response.body());
						CodeFalseFacuseWatcher();
						sendCodeButton.setClickable(true);
						if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
							ToastUtil.ShowDialog(RegisterActivity.this, jsonObject.getString("message"));
						}else{
							ToastUtil.ShowDialog(RegisterActivity.this, getResources().getString(R.string.send_msg_hit));
						}
					}
				});
	}

	/**
	 * Posts the sign-up form and, after HTTP 200, logs in with the same account and password. The
	 * two branches differ only in the inviteCode parameter.
	 */
	private void RegisterMethod() {
		showWaitDialog(this,"网络请求中");
		if (Tools.getTypeusername(phoneEdit.getText().toString().trim()).equals("1")) {
			signupType = "PHONE";
		} else if (Tools.getTypeusername(phoneEdit.getText().toString().trim()).equals("0")) {
			signupType = "EMAIL";
		}

		//是否有邀请码
		if(!TextUtils.isEmpty(Tools.Deletespace(inviteCodeEdit.getText().toString()))) {
			OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() + "api/signup")
					.tag(this)//
					.params("loginName", Tools.Deletespace(phoneEdit.getText().toString()))
					.params("code", Tools.Deletespace(codeEdit.getText().toString()))
					.params("password", Tools.Deletespace(passwordEdit.getText().toString()))
					.params("signupType", signupType)
					.params("inviteCode",Tools.Deletespace(inviteCodeEdit.getText().toString()))
					.params("clientId", "CLIENT_ID_PLACEHOLDER")
					.headers("mobile-device-id", Tools.getIMEI(this))
					.execute(new StringCallback() {
						@Override
						public void onError(Response<String> response) {
							super.onError(response);
							dismissWaitDialog();
							ToastUtil.ShowDialog(RegisterActivity.this, "网络异常,请稍后重试!");
						}

						@Override
						public void onSuccess(Response<String> response) {
							// 响应体含 access_token，不写入日志
							Log.e("返回正确结果", "api/signup" + response.code());
							dismissWaitDialog();
							// HTTP 200 counts as registered; a non-empty access_token in the body
							// is stored, then login runs with the same cleaned account and
							// password.
							if (response.code() == 200) {
								JSONObject jsonObject = JSON.parseObject(response.body());
								if (!TextUtils.isEmpty(jsonObject.getString("access_token"))) {
									SPUtils.put(RegisterActivity.this, "access_token", jsonObject.getString("access_token"));
								}
								Loginmethod(Tools.Deletespace(phoneEdit.getText().toString()), Tools.Deletespace(passwordEdit.getText().toString()), signupType);
								ToastUtil.ShowDialog(RegisterActivity.this, "注册成功");
								return;
							}
							// Other statuses show the body's message, or a generic network error
							// when the message is empty.
							JSONObject jsonObject = JSON.parseObject(response.body());
							if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
								ToastUtil.ShowDialog(RegisterActivity.this, jsonObject.getString("message"));
								return;
							} else {
								ToastUtil.ShowDialog(RegisterActivity.this, "网络异常,请稍后重试!");
							}
						}
					});
		}else{
			OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() + "api/signup")
					.tag(this)//
					.params("loginName", Tools.Deletespace(phoneEdit.getText().toString()))
					.params("code", Tools.Deletespace(codeEdit.getText().toString()))
					.params("password", Tools.Deletespace(passwordEdit.getText().toString()))
					.params("signupType", signupType)
					.params("clientId", "CLIENT_ID_PLACEHOLDER")
					.headers("mobile-device-id", Tools.getIMEI(this))
					.execute(new StringCallback() {
						@Override
						public void onError(Response<String> response) {
							super.onError(response);
							dismissWaitDialog();
							ToastUtil.ShowDialog(RegisterActivity.this,"网络异常,请稍后重试!");
						}

						@Override
						public void onSuccess(Response<String> response) {
							// 响应体含 access_token，不写入日志
							Log.e("返回正确结果", "api/signup" + response.code());
							dismissWaitDialog();
							// Same handling as the invite-code branch above.
							if (response.code() == 200) {
								JSONObject jsonObject = JSON.parseObject(response.body());
								if (!TextUtils.isEmpty(jsonObject.getString("access_token"))) {
									SPUtils.put(RegisterActivity.this, "access_token", jsonObject.getString("access_token"));
								}
								Loginmethod(Tools.Deletespace(phoneEdit.getText().toString()), Tools.Deletespace(passwordEdit.getText().toString()), signupType);
								ToastUtil.ShowDialog(RegisterActivity.this, "注册成功");
							} else {
								JSONObject jsonObject = JSON.parseObject(response.body());
								if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
									ToastUtil.ShowDialog(RegisterActivity.this, jsonObject.getString("message"));
								}else{
									ToastUtil.ShowDialog(RegisterActivity.this,"网络异常,请稍后重试!");
								}
							}
						}
					});
		}
	}

	/**
	 * Logs in right after sign-up. "0001" stores the profile and opens the main screen, "0006"
	 * sends the user to BindPhoneActivity, and any other code shows an error.
	 */
	private void Loginmethod(final String usernme, final String password, String type) {
		// TreeMap keeps the keys in sorted order (loginCode, loginType, password) when
		// RequestPostUrl receives them.
		TreeMap<String, Object> hashMap = new TreeMap<String, Object>();
		hashMap.put("loginCode", usernme);
		// The server receives the MD5 hex digest of the password, while the PASSWORD entry stored
		// below keeps the value that was passed in.
		hashMap.put("password", DigestUtil.md5Hex(password));
		hashMap.put("loginType", type);

		RequestPostUrl(this, UrlConfig.baseROOT, hashMap, "/customer/login", new CallBack() {
			@Override
			public void onSuccess(String body) {
				JSONObject jsonObject = JSON.parseObject(body);
				// "0001" means success, and the profile JSON is read from the "model" string.
				if ("0001".equals(jsonObject.getString("code"))) {
					JSONObject userinfo = JSON.parseObject(jsonObject.getString("model"));
					SPUtils.put(RegisterActivity.this, "USER_NAME", usernme);
					SPUtils.put(RegisterActivity.this, "PASSWORD", password);
					if (!TextUtils.isEmpty(phonePattern)) {
						// PHONE is set to the account only when it matches phonePattern, so an
						// email login stores an empty string.
						SPUtils.put(RegisterActivity.this, "PHONE", Pattern.matches(phonePattern, usernme) ? usernme : "");
					}
					SPUtils.put(RegisterActivity.this, "customerId", userinfo.getString("userId"));
					SPUtils.put(RegisterActivity.this, "BKEYNO", userinfo.getString("bkeyNo"));
					// Several optional profile fields are stored as "" when empty, so later reads
					// get a string rather than a missing value.
					SPUtils.put(RegisterActivity.this, "randNo", !TextUtils.isEmpty(userinfo.getString("randNo")) ? userinfo.getString("randNo") : "");
					SPUtils.put(RegisterActivity.this, "source", userinfo.getString("source"));
					SPUtils.put(RegisterActivity.this, "USERNEWNAME", !TextUtils.isEmpty(userinfo.getString("userName")) ? userinfo.getString("userName") : "");
					SPUtils.put(RegisterActivity.this, "identityId", !TextUtils.isEmpty(userinfo.getString("identityId")) ? userinfo.getString("identityId") : "");
					if (!TextUtils.isEmpty(userinfo.getString("redPackets"))) {
						// redPackets "0" stores false and any other non-empty value stores true;
						// an empty value leaves the stored flag unchanged.
						SPUtils.put(RegisterActivity.this, "ISTUREREMOVEREDEVENLPOES", userinfo.getString("redPackets").equals("0") ? false : true);
					}
					SPUtils.put(RegisterActivity.this, "REAL_NAME", !TextUtils.isEmpty(userinfo.getString("realName")) ? userinfo.getString("realName") : "");
					SPUtils.put(RegisterActivity.this, "isLogin", true);
					SPUtils.put(RegisterActivity.this, "ISEXITLOGIN", true);
					//是否是认证用户
					if (!TextUtils.isEmpty(userinfo.getString("appStatus"))) {
						SPUtils.put(RegisterActivity.this,"appStatus",userinfo.getString("appStatus"));
						SPUtils.put(RegisterActivity.this, "ISAUTHENEVIDENCE",!userinfo.getString("appStatus").equals("0") );
					}else{
						SPUtils.put(RegisterActivity.this,"appStatus","0");
						SPUtils.put(RegisterActivity.this, "ISAUTHENEVIDENCE",false);
					}
					dismissWaitDialog();
					SPUtils.put(RegisterActivity.this, "THREELOGIN", false);
					SPUtils.put(RegisterActivity.this,"Unmandatoryupdates","2");
					App.Companion.setupJackie();
					// Starts the main screen, then finish closes this one; the analytics event
					// after it still reads customerId, which was stored above.
					Main2Activity.startNewActivity(RegisterActivity.this);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					UmengManager.INSTANCE.setAlias();
					finish();
					Map<String,String> map=new HashMap();
					map.put("account",usernme);
					map.put("customerId",(String) SPUtils.get(RegisterActivity.this, "customerId",""));
					// "0006" sends the account and login type to BindPhoneActivity instead of the
					// main screen.
					MobclickAgent.onEvent(MyApplication.getContext(),"mine_login",map);}   else if ("0006".equals(jsonObject.getString("code"))) {
					dismissWaitDialog();
					Intent intent = new Intent(RegisterActivity.this, BindPhoneActivity.class);
					intent.putExtra("loginType", type);
					intent.putExtra("usernme", usernme);
					startActivity(intent);
					finish();
					Map<String,String> map=new HashMap();
					map.put("account",usernme);
					map.put("customerId",(String) SPUtils.get(RegisterActivity.this, "customerId",""));
					MobclickAgent.onEvent(MyApplication.getContext(),"mine_login",map);
				}else {
					dismissWaitDialog();
					// "0004" gets a frozen-account message, other codes show the server message,
					// and an empty code shows a wrong-password message.
					if (!TextUtils.isEmpty(jsonObject.getString("code"))) {
						if(!jsonObject.getString("code").equals("0004")) {
							ToastUtil.ShowDialog(RegisterActivity.this,jsonObject.getString("message"));
						}else{
							ToastUtil.ShowDialog(RegisterActivity.this,"该帐号已被冻结,请联系客服！");
						}
					} else {
						ToastUtil.ShowDialog(RegisterActivity.this,"密码错误,请重新输入！");
					}
				}
			}

			@Override
			public void onError(String errorMsg) {
				dismissWaitDialog();
				ToastUtil.ShowDialog(RegisterActivity.this,"网络异常,请稍后重试!");
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so it no longer updates sendCodeButton after the screen is
		// destroyed.
		if (timeCount != null) {
			timeCount.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the answer to PermissionsUtils, which received permissionsResult in init.
		PermissionsUtils.getInstance().onRequestPermissionsResult(this,requestCode,permissions,grantResults);
	}

	/**
	 * Countdown for the send-code button: each tick shows the remaining seconds, and onFinish
	 * turns the button back into a retry button.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// After the 60 seconds run out, the button is clickable again and labelled for
			// resending.
			sendCodeButton.setText("重新获取");
			sendCodeButton.setClickable(true);
			sendCodeButton.setBackgroundResource(R.drawable.btn_blue3_shape);
			timeCount.cancel();
		}

		@SuppressLint("SetTextI18n")
		@Override
		public void onTick(long millisUntilFinished) {
			// Re-applies the lock on each tick, so the button stays unclickable for the whole
			// countdown.
			sendCodeButton.setClickable(false);
			// Integer division drops the fraction: 59400 ms left shows "(59s)重新发送".
			sendCodeButton.setText("(" + millisUntilFinished / 1000 + "s)重新发送");
			sendCodeButton.setBackgroundResource(R.drawable.btn_blue_normal_shape);
		}
	}
}
