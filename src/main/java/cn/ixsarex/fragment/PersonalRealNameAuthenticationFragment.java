/*
 * Runs a personal real-name check: the user enters a name and an ID number, then picks one of
 * three routes (phone, face or bank card). Submit is enabled only while both fields hold text. The
 * phone and bank routes open another activity and pass the two values along. The face route asks
 * the server for face-verification parameters, runs the face SDK with them, and after a successful
 * scan polls the server for the result, opening the results screen on success. The selection
 * flags, the fill flags and the retry counter `faceCallBack` are shared by the click handler, the
 * text watchers and the network callbacks.
 */
package cn.ixsarex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.ixsarex.activity.CertificationresultsActivity;
import cn.ixsarex.activity.FourElementsBankActivity;
import cn.ixsarex.activity.PhoneRealNameAuthenActivity;
import cn.ixsarex.rights.sdk.models.FaceResult;
import cn.ixsarex.rights.sdk.models.GetFaceIdParam;
import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.view.AuthenticationPop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taldavo.tsa.R;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyStatus;

/**
 * Clicks on the three route rows and the submit button reach `onMultiClick` through a
 * `NoDoubleClickListener` built with this fragment.
 */
public class PersonalRealNameAuthenticationFragment extends BaseFragment implements NoDoubleClick {

    private static final String TAG = "PersonalRealNameAuthenticationFragment";
    View rootView;
    EditText idCardEdit;
    EditText nameEdit;
    RelativeLayout phoneLayout;
    RelativeLayout faceLayout;
    RelativeLayout bankLayout;
    ImageView phoneCheckImage;
    ImageView faceCheckImage;
    ImageView bankCheckImage;
    Button submitButton;
    NoDoubleClickListener clickListener;
    /**
     * `nameFilled` and `idCardFilled` only record whether each field's raw text is non-empty. A
     * field holding only spaces counts as filled, even though the face request trims the values.
     */
    boolean nameFilled = false;
    boolean idCardFilled = false;
    /**
     * Each of the three route methods sets exactly one of these flags and clears the other two.
     * Submit uses whichever one is set to pick the route.
     */
    boolean faceSelected = false;
    boolean phoneSelected = false;
    boolean bankSelected = false;
    //设置提示框是否显示(是否屏蔽)
    private boolean isShowSuccess;
    /**
     * Attached to both fields, this watcher only re-evaluates the submit state. The flags it reads
     * are updated by `namewatcher` and `codewatcher`.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkchange();
        }
    };
    /**
     * Counts the pending replies seen in the current polling run of `getFaceCallBack`. Every
     * outcome that ends the run resets it to 0, so the next submit starts counting from zero.
     */
    private int faceCallBack = 0;
    private TextWatcher namewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Counts any character, whitespace included, as filled. For example, a single space
            // gives length 1 and sets the flag.
            if (nameEdit.getText().toString().length() > 0) {
                nameFilled = true;
            } else {
                nameFilled = false;
            }
            checkchange();
        }
    };
    private TextWatcher codewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (idCardEdit.getText().toString().length() > 0) {
                idCardFilled = true;
            } else {
                idCardFilled = false;
            }
            checkchange();
        }
    };

    //获取人脸识别参数
    private void getFaceInfo() {
        // Sends the trimmed name and ID number, plus the stored access token as a bearer header,
        // to the apply endpoint. A successful reply feeds `openCloudFaceService`.
        OkGo.<String>get(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/face/mobile/apply").tag(this)
                .params("name", nameEdit.getText().toString().trim())
                .params("idCard", idCardEdit.getText().toString().trim())
                .params("clientId", "YOUR_CLIENT_ID")
                .headers("Authorization", "bearer " + SPUtils.get(getActivity(), "access_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Closes the "认证中" wait dialog that `onMultiClick` opened before calling
                        // this method.
                        dismissWaitDialog();
                        ToastUtil.ShowDialog(getActivity(), "网络异常,请稍后重试!");
                    }

                    @Override
                    public void onSuccess(final Response<String> response) {
                        dismissWaitDialog();
                        Log.e("返回正确结果", response.body() + response.code());
                        // Only a 200 reply is parsed as face-verification parameters and passed to
                        // the SDK. Any other reply shows the "message" of a JSON body instead, or
                        // the pop's own failure text.
                        if (response.code() == 200) {
                            // A 200 body must map onto `GetFaceIdParam`, because its fields become
                            // the SDK input data.
                            GetFaceIdParam result = JSON.parseObject(response.body(), GetFaceIdParam.class);
                            openCloudFaceService(result);
                        } else {
                            // The `isValidObject` check keeps a non-JSON error body away from
                            // `parseObject`, which would throw on it.
                            JSONObject jsonObject = JSON.isValidObject(response.body()) ? JSON.parseObject(response.body()) : new JSONObject();
                            new AuthenticationPop(getActivity(), "fail", jsonObject.getString("message"), "确定").setOnClickListener(new AuthenticationPop.OnButtonClickListener() {
                                @Override
                                public void OnLeftCilck() {

                                }
                            });
                        }

                    }
                });
    }

    @SuppressLint("ResourceType")
    private void bankCardRecognitionOnMethod() {
        phoneSelected = false;
        bankSelected = true;
        faceSelected = false;
        bankLayout.setBackgroundResource(R.drawable.rl_blue_no_radius_cilck);
        phoneLayout.setBackgroundColor(getResources().getColor(R.color.white));
        faceLayout.setBackgroundColor(getResources().getColor(R.color.white));
        bankCheckImage.setVisibility(View.VISIBLE);
        phoneCheckImage.setVisibility(View.GONE);
        faceCheckImage.setVisibility(View.GONE);
    }

    /**
     * Called from all three watchers. Submit becomes clickable and takes the primary colour only
     * while both fill flags are true; otherwise it is made unclickable and greyed with `blue3`.
     */
    private void checkchange() {
        if (nameFilled && idCardFilled) {
            submitButton.setClickable(true);
            submitButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else {
            submitButton.setClickable(false);
            submitButton.setBackgroundColor(getResources().getColor(R.color.blue3));
        }
    }

    @SuppressLint("ResourceType")
    private void faceRecognitionOnMethod() {
        phoneSelected = false;
        bankSelected = false;
        faceSelected = true;
        faceLayout.setBackgroundResource(R.drawable.rl_blue_no_radius_cilck);
        phoneLayout.setBackgroundColor(getResources().getColor(R.color.white));
        bankLayout.setBackgroundColor(getResources().getColor(R.color.white));
        faceCheckImage.setVisibility(View.VISIBLE);
        phoneCheckImage.setVisibility(View.GONE);
        bankCheckImage.setVisibility(View.GONE);
    }

    //查看审核结果
    private void getFaceCallBack(final String orderNo) {
        OkGo.<String>get(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/face/mobile/callback").tag(this)
                .params("orderNo", orderNo)
                .params("clientId", "YOUR_CLIENT_ID")
                .headers("Authorization", "bearer " + SPUtils.get(getActivity(), "access_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissWaitDialog();
                        // A network error during polling ends the run rather than retrying.
                        faceCallBack = 0;
                        ToastUtil.ShowDialog(getActivity(), "网络异常,请稍后重试!");
                    }

                    @Override
                    public void onSuccess(final Response<String> response) {

                        // The wait dialog is not closed here, because a pending reply keeps
                        // polling. Each terminal branch below closes it itself.
                        Log.e("返回正确结果", response.body() + response.code());
                        if (response.code() == 200) {
                            String success = "0";
                            String require = "1";
                            // The server's code is compared as a string, so "0" and "1" must match
                            // exactly.
                            FaceResult result = JSON.parseObject(response.body(), FaceResult.class);
                            if (result.getCode().equals(success)) {
                                dismissWaitDialog();
                                faceCallBack = 0;
                                // Finishing the host activity removes this form from the back
                                // stack once verification succeeds.
                                startActivity(new Intent(getActivity(), CertificationresultsActivity.class));
                                getActivity().finish();
                            } else if (result.getCode().equals(require) || faceCallBack > 3) {
                                // A "1", or a pending reply after four retries, closes the wait
                                // dialog and shows the server message.
                                dismissWaitDialog();
                                faceCallBack = 0;
                                new AuthenticationPop(getActivity(), "fail", result.getMessage(), "确定").setOnClickListener(new AuthenticationPop.OnButtonClickListener() {
                                    @Override
                                    public void OnLeftCilck() {

                                    }
                                });
                            } else {
                                // Worked count: the pending replies raise the counter 0→1→2→3→4.
                                // On the fifth pending reply the counter is 4 > 3, so the run
                                // stops. That makes at most five requests, spaced about 5 seconds
                                // apart.
                                faceCallBack++;
                                // The next request is sent 5 seconds later, without blocking the
                                // main thread that delivers this callback.
                                rootView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getFaceCallBack(orderNo);
                                    }
                                }, 5000);
                            }
                        } else {
                            faceCallBack = 0;
                            dismissWaitDialog();
                            // The "message" of a JSON body is shown to the user; another body shows
                            // the pop's own failure text.
                            JSONObject jsonObject = JSON.isValidObject(response.body()) ? JSON.parseObject(response.body()) : new JSONObject();
                            new AuthenticationPop(getActivity(), "fail", jsonObject.getString("message"), "确定").setOnClickListener(new AuthenticationPop.OnButtonClickListener() {
                                @Override
                                public void OnLeftCilck() {

                                }
                            });
                        }

                    }
                });
    }

    /**
     * Must run after `rootView` is inflated, because every view is looked up inside it.
     * `onCreateView` calls it directly after inflation.
     */
    private void initdata() {

        idCardEdit = rootView.findViewById(R.id.et_cardno);
        nameEdit = rootView.findViewById(R.id.et_name);
        phoneLayout = rootView.findViewById(R.id.rl_phone);
        faceLayout = rootView.findViewById(R.id.rl_face);
        bankLayout = rootView.findViewById(R.id.rl_banck);
        phoneCheckImage = rootView.findViewById(R.id.image_gou_phone);
        faceCheckImage = rootView.findViewById(R.id.image_gou_face);
        bankCheckImage = rootView.findViewById(R.id.image_gou_banck);
        submitButton = rootView.findViewById(R.id.submit_btn);
        // Each field gets the shared watcher first and its own watcher second. On an edit, the
        // shared watcher runs `checkchange` with the old flag, then the specific watcher updates
        // the flag and runs `checkchange` again, so the final state is correct.
        idCardEdit.addTextChangedListener(watcher);
        nameEdit.addTextChangedListener(watcher);
        idCardEdit.addTextChangedListener(codewatcher);
        nameEdit.addTextChangedListener(namewatcher);
        clickListener = new NoDoubleClickListener(this);
        phoneLayout.setOnClickListener(clickListener);
        faceLayout.setOnClickListener(clickListener);
        bankLayout.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        // The phone route is the default selection, so one selection flag is always set before the
        // first click.
        phoneRecognitionOnMethod();
        // `setOnClickListener` makes a view clickable, so this line must follow the listener setup
        // above. Otherwise an empty form could be submitted until the first edit.
        submitButton.setClickable(false);
    }

    @SuppressLint("ResourceType")
    private void phoneRecognitionOnMethod() {
        phoneSelected = true;
        bankSelected = false;
        faceSelected = false;
        phoneLayout.setBackgroundResource(R.drawable.rl_blue_no_radius_cilck);
        faceLayout.setBackgroundColor(getResources().getColor(R.color.white));
        bankLayout.setBackgroundColor(getResources().getColor(R.color.white));
        phoneCheckImage.setVisibility(View.VISIBLE);
        faceCheckImage.setVisibility(View.GONE);
        bankCheckImage.setVisibility(View.GONE);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is not attached here (`attachToRoot` is false) because the fragment manager
        // attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_real_name_authention, container, false);
        initdata();
        return rootView;
    }

    @Override
    public void onMultiClick(View v) {
        // Dispatch is by view id, matching the four views wired in `initdata`.
        switch (v.getId()) {
            case R.id.rl_phone:
                phoneRecognitionOnMethod();
                break;
            case R.id.rl_face:
                faceRecognitionOnMethod();
                break;
            case R.id.rl_banck:
                bankCardRecognitionOnMethod();
                break;
            case R.id.submit_btn:
                Intent intent;
                // 添加对应的操作 区分对应的不同的
                if (phoneSelected) {
                    intent = new Intent(getActivity(), PhoneRealNameAuthenActivity.class);
                } else if (faceSelected) {
                    // The face route returns early and passes no extras. Its dialog is closed
                    // later by the request callbacks or the SDK login callbacks.
                    showWaitDialog(getActivity(), "认证中");
                    getFaceInfo();
                    return;
                } else if (bankSelected) {
                    intent = new Intent(getActivity(), FourElementsBankActivity.class);
                } else {
                    // Reached only if no route flag is set, which cannot happen after `initdata`
                    // has selected the phone route.
                    return;
                }
                // The receiving activities read the keys "name" and "code". The raw, untrimmed
                // text is passed, unlike the face request.
                intent.putExtra("name", nameEdit.getText().toString());
                intent.putExtra("code", idCardEdit.getText().toString());
                startActivity(intent);
                break;
        }
    }

    @SuppressLint("LongLogTag")
    public void openCloudFaceService(final GetFaceIdParam getFaceIdParam) {
        Log.d(TAG, "openCloudFaceService");

        // The SDK reads its options from this bundle by these string keys; "inputData" must be
        // present.
        Bundle data = new Bundle();
        // 传入从服务端拿到的数据
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(
                getFaceIdParam.getFaceId(),
                getFaceIdParam.getOrderNo(),
                getFaceIdParam.getAppId(),
                getFaceIdParam.getVersion(),
                getFaceIdParam.getNonce(),
                getFaceIdParam.getUserId(),
                getFaceIdParam.getSign(),
                FaceVerifyStatus.Mode.GRADE,
                RestManager.sharedInstance().getFaceLicense());
        data.putSerializable("inputData", inputData); // 设置要传入的参数，不能为空
        data.putBoolean("showSuccessPage", true);
        data.putBoolean("showFailPage", true);
        data.putString("colorMode", "black");
        data.putBoolean("videoUpload", true); // 是否上传视频
        data.putBoolean("enableCloseEyes", false);
        data.putBoolean("playVoice", true);
        data.putString("compareType", "idCard");
        data.putBoolean("isEnableLog", true); // 日志开关

        Log.d(TAG, "WbCloudFaceVerifySdk initSdk");
        WbCloudFaceVerifySdk.getInstance().initSdk(getActivity(), data, new WbCloudFaceVeirfyLoginListner() {
            @Override
            public void onLoginFailed(WbFaceError error) {
                // Login failures end the face attempt here. The user sees a toast, and nothing is
                // retried.
                dismissWaitDialog();
                // 登录失败。
                Log.i(TAG, "onLoginFailed!");
                if (error != null) {
                    Log.d(TAG, "登录失败！" + "domain=" + error.getDomain() + " ;code= " + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error
                            .getReason());
                    // A params-domain error means the server-issued values were rejected, so a
                    // different message is shown than for other login failures. `getDesc()` gives
                    // the detail in both cases.
                    if (error.getDomain().equals("WBFaceErrorDomainParams")) {
                        Toast.makeText(getActivity(), "传入参数有误！" + error.getDesc(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "登录刷脸sdk失败！" + error.getDesc(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Log.e(TAG, "sdk返回error为空！");
                }
            }

            @Override
            public void onLoginSuccess() {
                dismissWaitDialog();
                // 登录成功。
                Log.i(TAG, "onLoginSuccess");
                // The scan can only start after a successful login, which is why it is nested in
                // this callback.
                WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(getActivity(), new WbCloudFaceVeirfyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult result) {
                        if (result != null) {
                            if (result.isSuccess()) {
                                Log.d(TAG, "刷脸成功! ");
                                if (!isShowSuccess) {
                                    Toast.makeText(getActivity(), "刷脸成功" , Toast.LENGTH_SHORT).show();
                                    // The local scan result alone is not trusted as the verdict.
                                    // The server is asked for the outcome of the same order number
                                    // instead.
                                    getFaceCallBack(getFaceIdParam.getOrderNo());
                                }
                            } else {
                                WbFaceError error = result.getError();
                                if (error != null) {
                                    Log.d(TAG, "刷脸失败！" + "domain=" + error.getDomain() + " ;code= " + error.getCode()
                                            + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());

                                    // For a comparison-server failure, the live rate and
                                    // similarity are logged as well, for diagnosis.
                                    if (error.getDomain().equals("WBFaceErrorDomainCompareServer")) {
                                        Log.d(TAG, "对比失败，liveRate=" + result.getLiveRate()
                                                + "; similarity=" + result.getSimilarity());

                                    }
                                    if (!isShowSuccess) {
                                        Toast.makeText(getActivity(), "刷脸失败!" + error.getDesc(), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Log.e(TAG, "sdk返回error为空！");
                                }
                            }
                        } else {
                            Log.e(TAG, "sdk返回结果为空！");
                        }
                    }
                });
            }
        });

    }
}
