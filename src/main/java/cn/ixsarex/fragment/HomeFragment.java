/*
 * Home screen of the evidence app. It loads a banner carousel from the server and updates a
 * location address line. Each evidence tile (audio, photo, video, web, screen) sends a click
 * through onMultiClick, then getStuas (real-name status check), then GetAccountMehodEvidence
 * (balance query), and ends at StartActivityMethod, possibly after a warning or purchase dialog.
 * The banner lists imageBeans and imageUrls are filled by getImageUrl and read by initListeners,
 * onItemClick and xBannerRurningMethod. The location listener is registered in onCreateView and
 * removed in onDestroy.
 */
package cn.ixsarex.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.ixsarex.activity.InvestMoneyActivity;
import cn.ixsarex.activity.MyWebViewActivity;
import cn.ixsarex.activity.OnceLoginActivity;
import cn.ixsarex.activity.RealnameAuthenticationActivity;
import cn.ixsarex.activity.ScreenRecordActivity;
import cn.ixsarex.activity.SoundRecordingActivity;
import cn.ixsarex.activity.TimestampVerificationActivity;
import cn.ixsarex.activity.VideoRecordingActivity;
import cn.ixsarex.activity.WebViewUrlActivity;
import cn.ixsarex.bean.ImageBean;
import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.rights.viewer.camera.CameraEvidenceActivity;
import cn.ixsarex.utils.FileUtils;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.utils.TsaLocationManager;
import cn.ixsarex.view.LocalImageHolderView;
import cn.ixsarex.view.ViewPagerSlide;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * @description 首页
 */
public class HomeFragment extends BaseFragment implements NoDoubleClick, TsaLocationManager.LocationListener, OnItemClickListener {

    /**
     * Inflated in onCreateView; initview looks up every widget from it, so initview must only run
     * after inflation.
     */
    View rootView;
    //录音
    RelativeLayout radioLayout;
    //拍照
    RelativeLayout cameraLayout;
    //录像
    RelativeLayout videoLayout;
    //时间戳验证
    RelativeLayout verifyLayout;
    //网页取证
    RelativeLayout webLayout;
    //屏幕录制
    RelativeLayout screenRecordLayout;

    /**
     * Tapping this row restarts location lookup and shows a placeholder until onLocationCallback
     * delivers an address.
     */
    RelativeLayout refreshLayout;
    //广告轮播
    ViewPagerSlide viewPager;
    //指示点
    ViewGroup pointLayout;
    //顶部地址
    TextView addressView;
    /**
     * Built around this fragment and shared by all tiles, so every tap ends up in onMultiClick,
     * which branches on the view id.
     */
    NoDoubleClickListener clickListener;
    //新轮播控件
    ConvenientBanner banner;
    //是否登录
    boolean loggedIn = false;
    boolean initFlag = false;
    //跳转页面用的Intent
    Intent intent = null;
    /**
     * Server banner entries, null until the first successful banner response; onItemClick indexes
     * it by banner position to find the link.
     */
    List<ImageBean> imageBeans = null;
    /**
     * Page sources for the banner, built from imageBeans in the same order, or an empty list on
     * failure that initListeners then pads with one "" placeholder; null until the first banner
     * response, which xBannerRurningMethod checks for.
     */
    List<String> imageUrls = null;

    //取证类型
    public static final String TYPE_SCREEN = "screen";
    /**
     * Type strings travel unchanged from onMultiClick through getStuas and GetAccountMehodEvidence
     * into StartActivityMethod; "radio", "video" and "picture" are used as plain literals instead
     * of constants.
     */
    public static final String TYPE_WEB = "web";

    /**
     * 查询账户取证方式次数
     */
    private void GetAccountMehodEvidence(final String type) {
        // The only request parameter is the stored customerId, sent as uuid; it falls back to ""
        // when none is stored.
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("uuid", SPUtils.get(getActivity(), "customerId", ""));
        // The wait dialog opened by getStuas is still showing on this path, so both callbacks
        // below must dismiss it.
        RequestPostUrl(getActivity(), UrlConfig.baseROOT, params, "/order/account", new CallBack() {
            @Override
            public void onError(String e) {
                // Any transport failure ends the flow here with a generic network toast and no
                // screen launched.
                dismissWaitDialog();
                ToastUtil.makeShortText(getActivity(), "网络异常,请稍后重试!");
            }

            @Override
            public void onSuccess(String response) {
                JSONObject msg = JSON.parseObject(response);
                dismissWaitDialog();
                // "0001" is the success code; "freeze001" marks a frozen account; any other code
                // shows the server message, or a generic toast if there is none.
                if (msg.getString("code").equals("0001")) {
                    //推荐使用——》success
                    if (!TextUtils.isEmpty(msg.getString("model"))) {
                        //可用次数
                        JSONObject result = JSON.parseObject(msg.getString("model"));
                        //如果当前是套餐包，则不需要提示
                        if ((TextUtils.isEmpty(result.getString("oldBalance")) || result.getString("oldBalance").equals("0"))
                                && result.getString("day").equals("0")) {
                            // Reached only when there is no package (oldBalance empty or "0", and
                            // day "0"). Example: balance 8 for "radio" gives 8 ≤ 12, which is not
                            // picture or web, so the warning dialog appears; balance 20 or
                            // "picture" with 5 launches directly; balance 0 shows the purchase
                            // dialog.
                            int countEvidence = Integer.parseInt(result.getString("balance"));
                            if (countEvidence != 0) {
                                // The low-balance warning covers radio, video and screen only;
                                // photo and web evidence skip it at any positive balance.
                                if (countEvidence <= 12 && !type.equals("picture") && !type.equals("web")) {
                                    showAlertDialog(countEvidence, type);
                                } else {
                                    StartActivityMethod(type, countEvidence);
                                }
                            } else {
                                showAlerNoAccounttDialog();
                            }
                        } else {
                            // With a package active (old balance left or a non-zero day value), no
                            // count applies, so -1 is passed as the times value.
                            StartActivityMethod(type, -1);
                        }
                    } else {
                        // A success response with an empty model is handled like a zero balance.
                        showAlerNoAccounttDialog();
                    }
                } else if (msg.getString("code").equals("freeze001")) {
                    ToastUtil.makeShortText(getActivity(), "该帐号已被冻结,请联系客服！");
                    // A frozen account is shown a toast and then exitmethod is called with the
                    // activity; no capture screen opens.
                    exitmethod(getActivity());
                } else {
                    if (!TextUtils.isEmpty(msg.getString("message"))) {
                        ToastUtil.makeShortText(getActivity(), msg.getString("message"));
                    } else {
                        ToastUtil.makeShortText(getActivity(), "网络异常,请稍后重试!");
                    }
                }
            }
        });
    }

    /**
     * 没有网络，或轮播出错，默认显示一张图片
     */
    private void NoimageurlMethod() {
        imageUrls = new ArrayList<>();
        initListeners();
    }

    /**
     * 根据type跳转不同的页面
     *
     * @param type
     */
    private void StartActivityMethod(String type, int times) {
        // Photo, screen and web capture are started by their own starters and return early. Radio
        // and video fall through to the shared intent field and carry the count extra. Any other
        // type returns without launching anything.
        if (type.equals("picture")) {
            //影像取证
            CameraEvidenceActivity.startActivity(getActivity());
            return;
        } else if (type.equals("radio")) {
            //录音
            intent = new Intent(getActivity(), SoundRecordingActivity.class);
        } else if (type.equals("video")) {
            //录像
            intent = new Intent(getActivity(), VideoRecordingActivity.class);
        } else if (TYPE_SCREEN.equals(type)) {
            //屏幕录制
            ScreenRecordActivity.startInstance(getActivity(), times);
            // Only screen recording also stores the count under "timestampCount"; the photo and
            // web starters receive no count at all.
            SPUtils.put(getActivity(), "timestampCount", times);
            return;
        } else if (TYPE_WEB.equals(type)) {
            //网页取证
            WebViewUrlActivity.startInstance(getContext());
            return;
        } else {
            return;
        }
        // Audio and video both use the video screen's extra key, so the count travels the same way
        // for either screen.
        intent.putExtra(VideoRecordingActivity.KEY_TIMESTAMP_COUNT, times);
        getActivity().startActivity(intent);
    }

    /**
     * 首页轮播图
     */
    private void getImageUrl() {
        // Success with code "0001" fills both lists and builds the banner. A failure or any other
        // code falls back to the placeholder page. Success with an empty model leaves the lists
        // and banner untouched.
        RequestGetUrl(getActivity(), "/GET_BANNER", new CallBack() {
            @Override
            public void onError(String e) {
                //没有数据默认的显示一张图片
                NoimageurlMethod();
                // The placeholder banner is built before the toast, so the page never stays empty
                // after a failed request.
                ToastUtil.makeLongText(getActivity(), "网络异常,请稍后重试!");
            }

            @Override
            public void onSuccess(String response) {
                JSONObject msg = JSON.parseObject(response);
                if (msg.getString("code").equals("0001")) {
                    if (!TextUtils.isEmpty(msg.getString("model"))) {
                        imageBeans = JSONObject.parseArray(msg.getString("model"), ImageBean.class);
                        imageUrls = new ArrayList<>();
                        if (imageBeans.size() > 0) {
                            for (int i = 0; i < imageBeans.size(); i++) {
                                // Adding at index i into a fresh list just appends, so
                                // imageUrls[i] always matches imageBeans[i], which onItemClick
                                // relies on.
                                imageUrls.add(i, imageBeans.get(i).getImgUrl());
                            }
                        }
                        initListeners();
                    }
                } else {
                    NoimageurlMethod();
                    ToastUtil.makeLongText(getActivity(), "网络异常,请稍后重试!");
                }
            }
        });
    }

    /**
     * 获取认证状态
     */
    private void getStuas(final String type) {
        // The wait dialog opens before the network check. Every branch below dismisses it except
        // the certified one, which leaves it to GetAccountMehodEvidence's callbacks.
        showWaitDialog(getActivity(), "数据加载中");
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            // Sends the stored customer id, app version code, last stored coordinates (default
            // "0.0"), a timestamp and device details. The OkGo tag groups the request under this
            // fragment.
            OkGo.<String>get(UrlConfig.baseROOT + "/cus/getStatus")
                    .tag(this)
                    .params("uuid", (String) SPUtils.get(getActivity(), "customerId", ""))
                    .params("versionCode", Tools.getVersionCode(getActivity()))
                    .params("lat", (String) SPUtils.get(getActivity(), "lat", "0.0"))
                    .params("lng", (String) SPUtils.get(getActivity(), "lng", "0.0"))
                    .params("timestamp", FileUtils.getTime())
                    .params("systemType", Tools.systemType)
                    .params("deviceModel", Tools.phoneModel())
                    .params("deviceId", Tools.getIMEI(getActivity())).execute(new StringCallback() {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    dismissWaitDialog();
                    ToastUtil.makeLongText(getActivity(), "网络异常,请稍后重试!");
                }

                @Override
                public void onSuccess(Response<String> response) {
                    Log.e("返回正确结果", response.body());
                    JSONObject msg = JSON.parseObject(response.body());
                    if (msg.getString("code").equals("0001")) {
                        //推荐使用——》success
                        if (!TextUtils.isEmpty(msg.getString("status"))) {
                            // Statuses 0, 4 and 5 count as not authenticated: the stored name and
                            // flag are cleared and the authentication prompt is shown, with the
                            // status passed along so 4 can be told apart.
                            if (msg.getString("status").equals("0") || msg.getString("status").equals("4") || msg.getString("status").equals("5")) {
                                SPUtils.put(getActivity(), "REAL_NAME", "");
                                //未实名认证
                                SPUtils.put(getActivity(), "ISAUTHENEVIDENCE", false);
                                dismissWaitDialog();
                                showPerfect(msg.getString("status"), type);
                            } else if (msg.getString("status").equals("1") || msg.getString("status").equals("2")) {
                                //已实名认证
                                SPUtils.put(getActivity(), "ISAUTHENEVIDENCE", true);
                                //查询套餐
                                GetAccountMehodEvidence(type);
                                //实名认证的名字
                                SPUtils.put(getActivity(), "REAL_NAME", msg.getString("realName"));
                            } else if (msg.getString("status").equals("3")) {
                                // Status 3 means authentication is under review; evidence capture
                                // is refused with a toast and no dialog.
                                SPUtils.put(getActivity(), "ISAUTHENEVIDENCE", false);
                                dismissWaitDialog();
                                SPUtils.put(getActivity(), "REAL_NAME", "");
                                ToastUtil.makeShortText(getActivity(), "认证审核中");
                            } else {
                                // Unknown status values just close the wait dialog, with no
                                // message.
                                dismissWaitDialog();
                            }
                        } else {
                            dismissWaitDialog();
                        }
                    } else if (msg.getString("code").equals("freeze001")) {
                        ToastUtil.makeLongText(getActivity(), "该帐号已被冻结,请联系客服！");
                        dismissWaitDialog();
                        // A frozen account closes the wait dialog before exitmethod runs, so no
                        // dialog outlives the exit.
                        exitmethod(getActivity());
                    } else {
                        ToastUtil.makeLongText(getActivity(), "网络异常,请稍后重试!");
                        dismissWaitDialog();
                    }
                }
            });
        } else {
            // Offline devices get the same generic toast as a failed request, and no request is
            // sent.
            ToastUtil.makeLongText(getActivity(), "网络异常,请稍后重试!");
            dismissWaitDialog();
        }
    }

    /**
     * The layout depends on the page count. Zero pages get one "" placeholder, the default
     * indicator, no looping and no click listener. One page gets the custom dots but no looping.
     * Two or more loop and auto-advance every 3000 ms.
     */
    private void initListeners() {
        if (imageUrls.size() == 0) {
            // After this, imageUrls has size 1, so xBannerRurningMethod will never start turning
            // the placeholder banner.
            imageUrls.add(0, "");
            banner.setPages(new CBViewHolderCreator() {
                        @Override
                        public LocalImageHolderView createHolder(View itemView) {
                            return new LocalImageHolderView(itemView);
                        }

                        @Override
                        public int getLayoutId() {
                            return R.layout.item_localimage;
                        }
                    }, imageUrls)
                    .setPointViewVisible(true).setCanLoop(false)
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        } else {
            if (imageUrls.size() == 1) {
                banner.setPages(new CBViewHolderCreator() {
                            @Override
                            public LocalImageHolderView createHolder(View itemView) {
                                return new LocalImageHolderView(itemView);
                            }

                            @Override
                            public int getLayoutId() {
                                return R.layout.item_localimage;
                            }
                        }, imageUrls)
                        .setPageIndicator(new int[]{R.mipmap.white_point, R.mipmap.yellow_point}).setPointViewVisible(true).setCanLoop(false)
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            } else {
                banner.setPages(new CBViewHolderCreator() {
                            @Override
                            public LocalImageHolderView createHolder(View itemView) {
                                return new LocalImageHolderView(itemView);
                            }

                            @Override
                            public int getLayoutId() {
                                return R.layout.item_localimage;
                            }
                        }, imageUrls)
                        //设置指示器
                        .setPageIndicator(new int[]{R.mipmap.white_point, R.mipmap.yellow_point})
                        .setPointViewVisible(true)
                        .setCanLoop(true)
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                        .startTurning(3000);
            }
            //设置点击监听事件
            banner.setOnItemClickListener(this);
        }
    }

    /**
     * 初始化控件
     */
    private void initview() {
        radioLayout = rootView.findViewById(R.id.rl_radio);
        cameraLayout = rootView.findViewById(R.id.rl_camera);
        videoLayout = rootView.findViewById(R.id.rl_video);
        verifyLayout = rootView.findViewById(R.id.rl_yanzheng);
        webLayout = rootView.findViewById(R.id.rl_web);
        refreshLayout = rootView.findViewById(R.id.rl_refsh);
        viewPager = rootView.findViewById(R.id.vp_image);
        pointLayout = rootView.findViewById(R.id.guide_ll_point);
        addressView = rootView.findViewById(R.id.tv_homeaddress);
        screenRecordLayout = rootView.findViewById(R.id.rl_screen_record);

        // Banner must be assigned before getImageUrl below, because its callbacks call
        // initListeners, which configures this widget.
        banner = rootView.findViewById(R.id.banner);
        clickListener = new NoDoubleClickListener(this);
        radioLayout.setOnClickListener(clickListener);
        cameraLayout.setOnClickListener(clickListener);
        videoLayout.setOnClickListener(clickListener);
        verifyLayout.setOnClickListener(clickListener);
        webLayout.setOnClickListener(clickListener);
        screenRecordLayout.setOnClickListener(clickListener);
        refreshLayout.setOnClickListener(clickListener);

        rootView.findViewById(R.id.tv_instructions).setOnClickListener(clickListener);
        // Called last, so the banner and all click targets exist before any response can arrive.
        getImageUrl();
    }

    /**
     * 取证次数为0的提示框
     */
    private void showAlerNoAccounttDialog() {
        // The dialog is shown first and its window content is then replaced with the shared
        // confirm layout, so the lookups below search that layout.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        // Not cancelable, so only the two buttons can close it.
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView text_title = (TextView) dialog.getWindow().findViewById(R.id.alert_title);
        TextView txtview_info = (TextView) dialog.getWindow().findViewById(R.id.alert_content);
        txtview_info.setText("当前无可用次数，请充值后再取证");
        Button btn_ok = (Button) dialog.getWindow().findViewById(R.id.dialog_confirm);
        btn_ok.setText("购买");
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm goes to the recharge screen; cancel just closes, so nothing is launched
                // when the balance is zero.
                Intent intent = new Intent(getActivity(), InvestMoneyActivity.class);
                startActivity(intent);
                dialog.cancel();
            }
        });
        dialog.getWindow().findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

    }

    /**
     * 显示提示框
     *
     * @param countEvidence
     */
    private void showAlertDialog(final int countEvidence, final String type) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView text_title = (TextView) dialog.getWindow().findViewById(R.id.alert_title);
        TextView txtview_info = (TextView) dialog.getWindow().findViewById(R.id.alert_content);
        // The estimate assumes 5 minutes per remaining use: a balance of 8 reads as 40 minutes.
        txtview_info.setText("当前可用次数为" + countEvidence + "次，" + "预计可录制时长为" + countEvidence * 5 + "分钟，若您需要录制更长时间，请充值后再取证");
        Button btn_ok = (Button) dialog.getWindow().findViewById(R.id.dialog_confirm);
        btn_ok.setText("购买");
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), InvestMoneyActivity.class);
                startActivity(intent);
                dialog.cancel();
            }
        });
        dialog.getWindow().findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel here means "continue anyway": the capture screen still starts, with the
                // low count passed through.
                dialog.cancel();
                //点击继续操作后直接开启
                StartActivityMethod(type, countEvidence);
            }
        });

    }

    /**
     * Shown for statuses 0, 4 and 5. Confirm always opens the real-name authentication screen.
     * Cancel can still go on to the balance query if an identityId is stored locally.
     */
    private void showPerfect(final String status, final String type) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView text_title = (TextView) dialog.getWindow().findViewById(R.id.alert_title);
        TextView txtview_info = (TextView) dialog.getWindow().findViewById(R.id.alert_content);
        text_title.setText("温馨提示");
        txtview_info.setText("为了保障您的合法权益,请在取证之前进行实名认证。");
        Button btn_ok = (Button) dialog.getWindow().findViewById(R.id.dialog_confirm);
        btn_ok.setText("去认证");
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status.equals("4")) {
                    // For status 4 only, an "enterpriseauthen" event is posted on EventBus 100 ms
                    // later, after startActivity below has been issued.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new LoginSuccessdEvent("enterpriseauthen"));
                        }
                    }, 100);
                }
                Tools.changestartintent(getActivity(), "home");
                Intent intent = new Intent(getActivity(), RealnameAuthenticationActivity.class);
                startActivity(intent);
                dialog.cancel();
            }
        });
        dialog.getWindow().findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Without a stored identityId, dismissing the prompt ends the flow; with one, the
                // account check runs even though the server reported no authentication.
                if (!TextUtils.isEmpty((String) SPUtils.get(getActivity(), "identityId", ""))) {
                    GetAccountMehodEvidence(type);
                }
            }
        });

    }

    /**
     * 控制轮播图的状态
     */
    private void xBannerRurningMethod() {
        //判断轮播页面是否隐藏,然后重启控制
        if (null != imageUrls) {
            // Single pages and the placeholder never turn, so only a real carousel of two or more
            // pages is toggled.
            if (imageUrls.size() > 1) {
                // Toggles instead of reading the hidden flag: a hide stops a turning banner, and
                // the next show finds it stopped and restarts it at 3000 ms. This stays correct
                // only while hide and show calls alternate.
                if (banner.isTurning()) {
                    banner.stopTurning();
                } else {
                    banner.startTurning(3000);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching, and initview runs before registration, so
        // addressView exists when the first location callback arrives.
        rootView = inflater.inflate(R.layout.fragment_twohome, container, false);
        initview();
        TsaLocationManager.getSharedInstance().registerLocationListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed in onDestroy, not when the view is destroyed, so it stays
        // registered for the fragment's whole life.
        TsaLocationManager.getSharedInstance().unRegisterLocationListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Pauses the carousel while the fragment is hidden and resumes it when shown, through the
        // toggle in xBannerRurningMethod.
        xBannerRurningMethod();
    }

    @Override
    public void onItemClick(int position) {
        // Position indexes imageBeans directly, whose order matches the pages; banners without a
        // link ignore taps.
        if (!TextUtils.isEmpty(imageBeans.get(position).getLink()) && imageUrls.size() > 0 && imageBeans.size() > 0) {
            intent = new Intent(getActivity(), MyWebViewActivity.class);
            intent.putExtra("url", imageBeans.get(position).getLink());
            intent.putExtra("name", "权利卫士");
            startActivity(intent);
            // The analytics event is recorded only when a link was actually opened.
            MobclickAgent.onEvent(MyApplication.getContext(), "home_banner");
        }
    }

    @Override
    public void onLocationCallback(int errorCode, double latitude, double longitude, String address) {
        // Error code and coordinates are ignored; an empty address leaves the current text, such
        // as the "定位中..." placeholder, in place.
        if (!TextUtils.isEmpty(address)) {
            addressView.setText(address);
        }
    }

    @Override
    public void onMultiClick(View view) {
        // Login state and account name are read fresh on every tap, so a login done elsewhere
        // takes effect without reloading the fragment.
        loggedIn = (boolean) SPUtils.get(getActivity(), "isLogin", false);
        String account = (String) SPUtils.get(getContext(), "USERNEWNAME", "");
        switch (view.getId()) {
            case R.id.rl_radio:
                // Logged-in users start the status and balance chain for audio; others go to the
                // login screen after Tools.changestartintent is called with "home".
                if (loggedIn) {
                    //录音
                    getStuas("radio");
                } else {
                    Tools.changestartintent(getActivity(), "home");
                    Intent intent = new Intent(getActivity(), OnceLoginActivity.class);
                    getActivity().startActivity(intent);
                }
                // The tile's analytics event is logged whether or not the user is logged in; the
                // extra "home_apply_enter" event below is sent only when an account name is
                // stored.
                MobclickAgent.onEvent(MyApplication.getContext(), "home_audio");

                if (!TextUtils.isEmpty(account)) {
                    Map<String, String> eventMap = new HashMap<String, String>();
                    eventMap.put("account", account);
                    eventMap.put("customerId", (String) SPUtils.get(getContext(), "customerId", ""));
                    MobclickAgent.onEvent(MyApplication.getContext(), "home_apply_enter", eventMap);
                }
                break;

            case R.id.rl_camera:
                // Photo follows the same login gate; the "picture" type later skips the
                // low-balance warning.
                if (loggedIn) {
                    //拍照
                    getStuas("picture");
                } else {
                    Tools.changestartintent(getActivity(), "home");
                    Intent intent = new Intent(getActivity(), OnceLoginActivity.class);
                    getActivity().startActivity(intent);
                }
                MobclickAgent.onEvent(MyApplication.getContext(), "home_photo");

                if (!TextUtils.isEmpty(account)) {
                    Map<String, String> eventMap = new HashMap<String, String>();
                    eventMap.put("account", account);
                    eventMap.put("customerId", (String) SPUtils.get(getContext(), "customerId", ""));
                    MobclickAgent.onEvent(MyApplication.getContext(), "home_apply_enter", eventMap);
                }
                break;

            case R.id.rl_video:
                // Video follows the same login, status and balance chain as audio.
                if (loggedIn) {
                    //录制视频
                    getStuas("video");
                } else {
                    Tools.changestartintent(getActivity(), "home");
                    Intent intent = new Intent(getActivity(), OnceLoginActivity.class);
                    getActivity().startActivity(intent);
                }
                MobclickAgent.onEvent(MyApplication.getContext(), "home_video");

                if (!TextUtils.isEmpty(account)) {
                    Map<String, String> eventMap = new HashMap<String, String>();
                    eventMap.put("account", account);
                    eventMap.put("customerId", (String) SPUtils.get(getContext(), "customerId", ""));
                    MobclickAgent.onEvent(MyApplication.getContext(), "home_apply_enter", eventMap);
                }
                break;

            // Timestamp verification needs only login: it opens directly with no status or balance
            // check, and sends no "home_apply_enter" event.
            case R.id.rl_yanzheng: {
                Intent intent;
                if (loggedIn) {
                    intent = new Intent(getActivity(), TimestampVerificationActivity.class);
                } else {
                    Tools.changestartintent(getActivity(), "home");
                    intent = new Intent(getActivity(), OnceLoginActivity.class);
                }
                getActivity().startActivity(intent);
                MobclickAgent.onEvent(MyApplication.getContext(), "home_verify");

                break;
            }

            case R.id.rl_web:
                // Web evidence follows the same chain; after the balance check it skips the
                // low-balance warning and gets no count.
                if (loggedIn) {
                    //网页取证
                    getStuas("web");
                } else {
                    Tools.changestartintent(getActivity(), "home");
                    Intent intent = new Intent(getActivity(), OnceLoginActivity.class);
                    getActivity().startActivity(intent);
                }
                MobclickAgent.onEvent(MyApplication.getContext(), "home_web");

                if (!TextUtils.isEmpty(account)) {
                    Map<String, String> eventMap = new HashMap<String, String>();
                    eventMap.put("account", account);
                    eventMap.put("customerId", (String) SPUtils.get(getContext(), "customerId", ""));
                    MobclickAgent.onEvent(MyApplication.getContext(), "home_apply_enter", eventMap);
                }
                break;

            case R.id.rl_refsh:
                // Restarts location lookup and shows the placeholder text until onLocationCallback
                // replaces it with an address.
                TsaLocationManager.getSharedInstance().reStartLocation();
                addressView.setText("定位中...");
                MobclickAgent.onEvent(MyApplication.getContext(), "home_location");
                break;

            case R.id.tv_instructions: {
                // The usage guide opens for anyone, with no login check, as a page under baseROOT.
                Intent intent = new Intent(getActivity(), MyWebViewActivity.class);
                intent.putExtra("name", "使用说明");
                intent.putExtra("url", UrlConfig.baseROOT + "/m/use-android.html");
                startActivity(intent);
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_setting_instructions");
                break;
            }

            case R.id.rl_screen_record:
                // Screen recording follows the same chain; on launch its count is also saved under
                // "timestampCount".
                if (loggedIn) {
                    //屏幕录制
                    getStuas("screen");
                } else {
                    Tools.changestartintent(getActivity(), "home");
                    Intent intent = new Intent(getActivity(), OnceLoginActivity.class);
                    getActivity().startActivity(intent);
                }
                MobclickAgent.onEvent(MyApplication.getContext(), "home_screen");
                if (!TextUtils.isEmpty(account)) {
                    Map<String, String> eventMap = new HashMap<String, String>();
                    eventMap.put("account", account);
                    eventMap.put("customerId", (String) SPUtils.get(getContext(), "customerId", ""));
                    MobclickAgent.onEvent(MyApplication.getContext(), "home_apply_enter", eventMap);
                }
                break;
        }
    }

}
