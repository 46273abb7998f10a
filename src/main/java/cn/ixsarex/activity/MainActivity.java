/*
 * Hosts the app's three bottom tabs, evidence (index 0), home (1) and my (2), as fragments that
 * are added once and then shown or hidden, and runs launch-time checks around them. onCreate
 * builds the tab arrays and fragments, starts location, warns when GPS or the network is off, and
 * silently logs in again with stored credentials. onResume then reads a long list of
 * SharedPreferences flags, mostly one-shot requests left by other screens, to pick a tab or show
 * the privacy agreement, a red-packet popup, an evidence transfer prompt or an update check.
 * Nearly all state shared across screens lives in SPUtils keys rather than fields, so the order in
 * which flags are read and cleared decides what the user sees.
 */
package cn.ixsarex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.bean.PstateBean;
import cn.ixsarex.fragment.HomeFragment;
import cn.ixsarex.fragment.MyFragment;
import cn.ixsarex.http.GetFileTsaUtils;
import cn.ixsarex.http.TransferTsaUtils;
import cn.ixsarex.http.UpdateUtils;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.rights.sdk.rest.Event;
import cn.ixsarex.rights.viewer.evidence.EvidenceFragment;
import cn.ixsarex.service.ScreenRecordService;
import cn.ixsarex.utils.Conts;
import cn.ixsarex.utils.FileUtils;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ServiceUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.utils.TsaLocationManager;
import cn.ixsarex.view.ShowAgreementReminderPop;
import cn.ixsarex.view.ShowRedEnvenPop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixnoto.sdk.jackie.Jackie;
import com.githang.statusbar.StatusBarCompat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.App;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;
import com.xiaoleilu.hutool.crypto.digest.DigestUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The activity is its own click listener for the three tab layouts, and each click leads to
 * TabSelect.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab container layouts, wired up in initlisteners; the parallel arrays below are all indexed
     * by tab position (0 evidence, 1 home, 2 my) to match tabfragments, and tabselectold starts at
     * 0 so that the first TabSelect(1) in initdata takes the switching path.
     */
    RelativeLayout homeLayout;
    /**
     * 证据布局
     */
    RelativeLayout evidenceLayout;
    /**
     * 我的布局
     */
    RelativeLayout myLayout;
    /**
     * 下面tab切换的ID
     */
    private int[] tabimgsids;
    /**
     * 下面tab切换的图片in加亮
     */
    private int[] tabimgsin;
    /**
     * 下面tab切换的图片out没有加亮
     */
    private int[] tabimgsout;
    /**
     * 下面tab切换的文字ID
     */
    private int[] tabtextids;
    /**
     * 当前选中的tab
     */
    private int tabselectold = 0;
    /**
     * 存放fragment的列表
     */
    private Fragment[] tabfragments;
    /**
     * 没有网络的对话框
     */
    private AlertDialog NetworkDialog = null;
    //红点
    ImageView redImage;
    /**
     * 显示铃铛
     */
    ImageView bellImage;
    //创建一个fragement管理者
    private FragmentManager fm;
    /**
     * A new popup is created by each showredpracktes call, and the three views below are looked up
     * from its custom view there; they are valid only after that call, because getRedPracktes
     * writes to them when the server reply arrives.
     */
    ShowRedEnvenPop redEnvelopePop;

    RelativeLayout redEnvelopeLayout;
    RelativeLayout openRedEnvelopeLayout;
    /**
     * Text of the opened packet, replaced with the amount only when the server's number is
     * non-zero.
     */
    private TextView mTimestampRedEnvelope;
    /**
     * Server-side login type set in LoginMethod; it keeps its previous value (null at first) when
     * the account type matches none of the three mapped cases.
     */
    String loginType;
    /**
     * Set in checkGpsState during onCreate and read again in onRestart, so that check must run in
     * onCreate before any restart can happen.
     */
    LocationManager locationManager;//位置管理
    /**
     * Kept in a field so that onRestart can close it once the GPS provider is on; its confirm
     * button opens location settings without dismissing it.
     */
    private AlertDialog myGPRSDialog = null;//位置服务对话框
    /**
     * 证据归档对话框
     */
    private AlertDialog TransferTsaDialog = null;

    /**
     * Handles the back key. It resets the optional-update marker to "2" so checkVision can offer
     * an optional update again on the next launch, and clears FISRSTPHONETYPE so the phone and
     * email patterns are fetched again. It then exits the whole application after 300 ms, or at
     * once if scheduling the delay throws.
     */
    private void ExitDialog() {
        SPUtils.put(MainActivity.this, "Unmandatoryupdates", "2");
        SPUtils.put(MainActivity.this, "FISRSTPHONETYPE", false);
        try {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    //execute the task
                    MyApplication.getInstance().exit();
                }
            }, 300);
        } catch (Exception e) {
            MyApplication.getInstance().exit();
        }
    }

    /**
     * Assigned only in getScannerdata, just before connect, because the client callbacks below use
     * this field.
     */
    MediaScannerConnection mediaScannerConnection = null;
    /**
     * Scan cycle: connect triggers onMediaScannerConnected, which asks for a scan of the personal
     * evidence directory; onScanCompleted then disconnects, so each getScannerdata call opens and
     * closes one connection.
     */
    MediaScannerConnection.MediaScannerConnectionClient scannerClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {
            // The path ends with a separator, so it names the directory itself rather than a file
            // inside it.
            String strSuccessFile = Conts.TSA_ROOT_New_personal_PATH + File.separator;
            mediaScannerConnection.scanFile(strSuccessFile, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            mediaScannerConnection.disconnect();
        }
    };

    /**
     * 新手引导步骤
     */
    int guideStep = 0;

    /**
     * Re-login at launch. It runs only when the user is marked logged in, the login was not
     * third-party, and both the stored username and password are non-empty. LoginMethod then
     * checks them with the server and logs the user out if they are rejected. An app_launch
     * analytics event carrying the stored customerId is sent alongside.
     */
    private void LOGINMETHOD() {
        if ((Boolean) SPUtils.get(MainActivity.this, "isLogin", false)) {
            if (!(Boolean) SPUtils.get(MainActivity.this, "THREELOGIN", false)) {
                String phone = (String) SPUtils.get(MainActivity.this, "USER_NAME", "");
                String psw_login = (String) SPUtils.get(MainActivity.this, "PASSWORD", "");
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(psw_login)) {

                } else {
                    LoginMethod(phone, psw_login);
                    Map<String, String> map = new HashMap<>();
                    map.put("customerId", (String) SPUtils.get(MainActivity.this, "customerId", ""));
                    MobclickAgent.onEvent(MyApplication.getContext(), "app_launch", map);
                }
            }
        }
    }

    /**
     * 这是初始化数据的动作
     */
    private void initdata() {
        // All three fragments are created and added here once; later tab changes only show and
        // hide them, so each fragment keeps its state.
        Fragment frag_home = new HomeFragment();
        Fragment frag_zhengju = EvidenceFragment.newInstance(EvidenceFragment.makeArgs(false));
        Fragment frag_my = new MyFragment();
        //将fragement加入列表
        tabfragments = new Fragment[]{frag_zhengju, frag_home, frag_my};
        //得到FragmentManager对象fm
        fm = getSupportFragmentManager();
        //开启一个事务，通过调用beginTransaction()方法开启。
        fm.beginTransaction().add(R.id.frament_main, frag_zhengju).add(R.id.frament_main, frag_home)
                .add(R.id.frament_main, frag_my).hide(frag_my).hide(frag_zhengju).show(frag_home).commit();
        // tabselectold is still 0 here, so TabSelect(1) runs its full path: it greys all tabs,
        // highlights home, shows the home fragment, hides the evidence fragment and records 1 as
        // selected.
        TabSelect(1);
        ((TextView) findViewById(R.id.tv_home)).setTextColor(Color.parseColor("#3988fe"));
        // Sets the home tab's text colour and icon directly as well, the same values TabSelect(1)
        // applies.
        findViewById(R.id.img_home).setBackgroundResource(R.mipmap.home_blue);
    }

    /**
     * 登录状态走常规的弹窗
     */
    private void LoginShowtype() {
        // If privacy has not been accepted ("0"), the agreement is shown unless
        // ShowAgreementReminderPop marks one as already open; once it is accepted, control goes on
        // to the red-packet check.
        if (SPUtils.get(MainActivity.this, "privacy", "0").equals("0")) {
            Boolean SHOWAGREEMENTPOP = (Boolean) SPUtils.get(MainActivity.this, "ShowAgreementReminderPop", false);
            if (SHOWAGREEMENTPOP) {

            } else {
                showEvidencePop();
                Log.e("红包", "登录状态弹用户隐私协议");
            }
        } else {
            ShowLoginRedPrackets();
            Log.e("红包", "登录状态弹红包");
        }
    }
    /**
     * 当登录账户检查
     */
    private void ShowLoginRedPrackets() {
        //账户,是否已领取
        Boolean ISTUREREMOVEREDEVENLPOES = (Boolean) SPUtils.get(MainActivity.this, "ISTUREREMOVEREDEVENLPOES", false);
        //其他页面是否在显示
        Boolean REDEVENLPOESISSHOWING = (Boolean) SPUtils.get(MainActivity.this, "REDEVENLPOESISSHOWING", false);
        // The popup appears only when this account has not claimed the packet and no other screen
        // has flagged a packet popup as showing.
        if (ISTUREREMOVEREDEVENLPOES) {

        } else {
            if (REDEVENLPOESISSHOWING) {

            } else {
                showredpracktes();
            }
        }
    }
    private void ShowNoLoginRedPrackets() {
        //其他页面是否在显示
        Boolean REDEVENLPOESISSHOWING = (Boolean) SPUtils.get(MainActivity.this, "REDEVENLPOESISSHOWING", false);
        // If another screen's packet popup is showing, nothing happens. Otherwise a user who has
        // seen the novice guide gets the packet popup, and one who has not is sent to
        // ShowNoviceGuide.
        if (REDEVENLPOESISSHOWING) {

        } else {
            //显示新手引导界面
            Boolean ISSHOWNOVICEGUIDE = (Boolean) SPUtils.get(MainActivity.this, "ISSHOWNOVICEGUIDE", false);
            if (ISSHOWNOVICEGUIDE) {
                showredpracktes();
            } else {
                ShowNoviceGuide();
            }
        }
    }

    /**
     * 显示新手引导界面
     */

    private void ShowNoviceGuide() {
    }


    /**
     * Runs after the agreement is accepted, and on each resume when a logged-out user has already
     * accepted it. It resets the guide step and records the guide as seen, so
     * ShowNoLoginRedPrackets goes straight to the packet popup. It then picks the packet path by
     * login state.
     */
    private void ShowSkipOrSureMethod() {
        guideStep = 0;
        SPUtils.put(MainActivity.this, "ISSHOWNOVICEGUIDE", true);
        SPUtils.put(MainActivity.this, "SHOWNOVICEGUIDE", false);
        if ((Boolean) SPUtils.get(MainActivity.this, "isLogin", false)) {
            ShowLoginRedPrackets();
        } else {
            ShowNoLoginRedPrackets();
        }
    }

    /**
     * Silent login with stored credentials. The password is sent as its MD5 hex digest with spaces
     * removed, and the parameters go in a TreeMap, so they are ordered by key.
     */
    private void LoginMethod(String phone, String psw_login) {
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        //由账号类型得出服务端的登录类型
        if (Tools.getTypeusername(phone).equals("1")) {
            loginType = "1";

        } else if (Tools.getTypeusername(phone).equals("0")) {
            loginType = "2";

        } else if (Tools.getTypeusername(phone).equals("2")) {
            loginType = "0";
        }

        map.put("loginCode", phone);
        map.put("password", Tools.Deletespace(DigestUtil.md5Hex(psw_login)));
        map.put("loginType", loginType);
        RequestPostUrl(MainActivity.this, UrlConfig.baseROOT, map, "/customer/login", new CallBack() {

            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(String result) {
                JSONObject jsonOBJ = JSON.parseObject(result);
                Log.e("数据", "登录接口/customer/login");
                // Code "0001" means the credentials were accepted and nothing more is done; any
                // other code logs the user out through exitmethod, which opens the login screen.
                if (jsonOBJ.getString("code").equals("0001")) {

                } else {
                    exitmethod();

                }
            }
        });

    }

    /**
     * 这是初始化界面的动作
     */
    private void initview() {
        // Highlighted icon for each tab position, paired index by index with tabimgsout,
        // tabimgsids and tabtextids; all four arrays must keep the order evidence, home, my that
        // tabfragments and TabSelect use.
        tabimgsin = new int[]{R.mipmap.homezhengju_blue, R.mipmap.home_blue,
                R.mipmap.homemy_blue};

        tabimgsout = new int[]{R.mipmap.homezhengju_gray,
                R.mipmap.home_gray, R.mipmap.homemy_gray};

        tabimgsids = new int[]{R.id.img_zhengju, R.id.img_home,
                R.id.img_myimg};

        tabtextids = new int[]{R.id.tv_zhengju, R.id.tv_home,
                R.id.tv_my};
    }

    /**
     * 初始化
     */
    private void initlisteners() {
        // onClick and setRedVisibleGone use the views found here, so this must run before onResume
        // reaches setRedVisibleGone.
        homeLayout = findViewById(R.id.rl_home);
        evidenceLayout = findViewById(R.id.rl_zhengju);
        myLayout = findViewById(R.id.rl_my);
        redImage = findViewById(R.id.image_red);

        //点击事件
        homeLayout.setOnClickListener(this);
        evidenceLayout.setOnClickListener(this);
        myLayout.setOnClickListener(this);

        bellImage = findViewById(R.id.image_lingdang);
        // The bell image is loaded through Glide, with the decoded resource cached on disk.
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(this).load(R.mipmap.lingdang).apply(options).into(bellImage);
    }


    /**
     * 在某些状态下弹用户协议，在某些状态下外面弹窗
     */
    private void showEvidencePop() {
        // Marked as showing before the popup opens, so a resume while it is up does not open a
        // second agreement popup; both buttons clear the mark.
        SPUtils.put(MainActivity.this, "ShowAgreementReminderPop", true);
        ShowAgreementReminderPop popupWindow = new ShowAgreementReminderPop(MainActivity.this);
        popupWindow.setOnClickListener(new ShowAgreementReminderPop.OnButtonClickListener() {
            @Override
            public void OnLeftCilck() {
                // Declining keeps privacy at "0", clears the pending evidence-transfer mark, and
                // exits the app after 100 ms (or at once if scheduling throws), so the agreement
                // is asked again on the next launch.
                SPUtils.put(MainActivity.this, "privacy", "0");
                SPUtils.put(MainActivity.this, "ISCHANGETRANSER", false);
                SPUtils.put(MainActivity.this, "ShowAgreementReminderPop", false);
                try {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            //execute the task
                            MyApplication.getInstance().exit();
                        }
                    }, 100);
                } catch (Exception e) {
                    MyApplication.getInstance().exit();
                }
            }

            @Override
            public void OnRightCilck() {
                // Accepting stores "1", which LoginShowtype and onResume read to skip the
                // agreement from then on, and then continues to the guide and red-packet flow.
                SPUtils.put(MainActivity.this, "privacy", "1");
                SPUtils.put(MainActivity.this, "ShowAgreementReminderPop", false);
                ShowSkipOrSureMethod();
            }
        });
        popupWindow.showAgreement();
    }


    /***
     * 显示红包
     */
    public void showredpracktes() {
        // The popup receives the current tab index from tabselectold.
        redEnvelopePop = new ShowRedEnvenPop(MainActivity.this, tabselectold);
        View mv = redEnvelopePop.getCustomView();
        redEnvelopeLayout = (RelativeLayout) mv.findViewById(R.id.rl_rednvenlopes);
        openRedEnvelopeLayout = (RelativeLayout) mv.findViewById(R.id.rl_openrednvenlopes);
        mTimestampRedEnvelope = (TextView) mv.findViewById(R.id.tv4);
        redEnvelopePop.setOnClickListener(new ShowRedEnvenPop.OnButtonClickListener() {
            @Override
            public void OnLeftCilck() {
                // The left button claims the packet; the wait dialog stays up until a branch of
                // the getRedPracktes callback dismisses it.
                showWaitDialog(MainActivity.this, "红包领取中");
                getRedPracktes();

            }
        });

    }

    /**
     * 领取红包
     */
    private void getRedPracktes() {
        // Claims the packet using the stored customerId as uuid. The success branch updates the
        // layouts and text view that showredpracktes set, so that call must come first.
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        map.put("uuid", (String) SPUtils.get(MainActivity.this, "customerId", ""));
        RequestPostUrl(MainActivity.this, UrlConfig.baseROOT, map, "/customer/redPacket", new CallBack() {
            @Override
            public void onSuccess(String result) {
                PstateBean videFileTsaBean = JSON.parseObject(result, PstateBean.class);
                // Cleared for every reply, whatever its code, so other screens may show a packet
                // popup again.
                SPUtils.put(MainActivity.this, "REDEVENLPOESISSHOWING", false);
                if (videFileTsaBean.getCode().equals("0001")) {
                    dismissWaitDialog();
                    // Once claimed, ShowLoginRedPrackets will not offer the popup again;
                    // RechargeRecord is also set to true.
                    SPUtils.put(MainActivity.this, "ISTUREREMOVEREDEVENLPOES", true);
                    SPUtils.put(MainActivity.this, "RechargeRecord", true);
                    // The amount shown is number times 10: number 3 gives "30元时间戳红包", and number 0
                    // keeps the layout's own text.
                    int number = JSON.parseObject(result).getInteger("number");
                    if (number != 0) {
                        mTimestampRedEnvelope.setText(number * 10 + "元时间戳红包");
                    }
                    // Switches the popup from the closed packet to the opened one.
                    openRedEnvelopeLayout.setVisibility(View.VISIBLE);
                    redEnvelopeLayout.setVisibility(View.GONE);

                } else if (videFileTsaBean.getCode().equals("0002")) {
                    dismissWaitDialog();
                    SPUtils.put(MainActivity.this, "ISTUREREMOVEREDEVENLPOES", true);
                    ToastUtil.makeLongText(MainActivity.this, "已经领取过红包");

                } else {
                    dismissWaitDialog();
                    ToastUtil.makeLongText(MainActivity.this, "红包领取失败");
                }
            }

            @Override
            public void onError(String error) {
                dismissWaitDialog();
                ToastUtil.makeLongText(MainActivity.this, "网络异常,请稍后重试!");
            }
        });
    }

    /**
     * Starts a media scan of the personal evidence directory, only for a logged-in user;
     * scannerClient handles the connect, scan and disconnect sequence.
     */
    private void getScannerdata() {
        if ((Boolean) SPUtils.get(MainActivity.this, "isLogin", false)) {
            mediaScannerConnection = new MediaScannerConnection(MainActivity.this, scannerClient);
            mediaScannerConnection.connect();
        }
    }

    @Override
    public void onClick(View v) {
        // The home and my tabs switch directly and refresh the red dot. The evidence tab needs a
        // login; without one it records "zhengju" as the target and opens the login screen instead
        // of switching. Each click logs its own analytics event.
        switch (v.getId()) {
            case R.id.rl_home:
                changequzheng();
                setRedVisibleGone();
                MobclickAgent.onEvent(MyApplication.getContext(), "home_apply");
                break;
            // 证据界面点击事件
            case R.id.rl_zhengju:
                if ((Boolean) SPUtils.get(MainActivity.this, "isLogin", false)) {
                    changezhengju();
                } else {
                    Tools.changestartintent(MainActivity.this, "zhengju");
                    startActivity(new Intent(MainActivity.this, OnceLoginActivity.class));
                }
                MobclickAgent.onEvent(MyApplication.getContext(), "evidence_list");
                break;

            case R.id.rl_my:
                changemy();
                setRedVisibleGone();
                MobclickAgent.onEvent(MyApplication.getContext(), "mine");
                break;
            default:
                break;
        }
    }

    /**
     * Switching to the my tab also runs the update check in "onclick" mode, which reacts only to
     * forced updates.
     */
    private void changemy() {
        checkVision("onclick");
        Handler handler = new Handler();
        // The "mystuats" event is posted 100 ms later, after this method has queued the tab switch
        // and returned.
        handler.postDelayed(new Runnable() {
            public void run() {
                EventBus.getDefault().post(new LoginSuccessdEvent("mystuats"));
            }
        }, 100);
        TabSelect(2);
        // The status bar colour follows the tab: blue for evidence and my, white for home.
        StatusBarCompat.setStatusBarColor(MainActivity.this, Color.parseColor("#3988fe"), true);
    }

    private void changequzheng() {
        checkVision("onclick");
        TabSelect(1);
        StatusBarCompat.setStatusBarColor(MainActivity.this, Color.parseColor("#ffffff"), true);
    }

    /**
     * Switches to the evidence tab, which onClick allows only for a logged-in user.
     */
    private void changezhengju() {
        checkVision("onclick");

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                EventBus.getDefault().post(new LoginSuccessdEvent("ALL_FILTER"));
            }
        }, 100);
        StatusBarCompat.setStatusBarColor(MainActivity.this, Color.parseColor("#3988fe"), true);
        // Checked before TabSelect(0) updates tabselectold, so the evidence-list refresh is posted
        // only when arriving from another tab, not on a repeated tap.
        if (tabselectold != 0) {
            App.getMainHandler().post(() ->
                    Jackie.chan().update(Event.Companion.getEVIDENCE_LIST_REFRESH()));
        }
        TabSelect(0);
        // Clears the new-evidence flag, so the next setRedVisibleGone call hides the red dot.
        if ((Boolean) SPUtils.get(MainActivity.this, "EVIDENCENUM", false)) {
            SPUtils.put(MainActivity.this, "EVIDENCENUM", false);
        }
    }


    /**
     * 底部菜单切换
     *
     * @param position
     */
    public void TabSelect(int position) {
        // Re-selecting the current tab does nothing. Otherwise every tab is greyed, the chosen one
        // is highlighted, and a single transaction shows the new fragment and hides the old one.
        // position must be 0 to 2, and initview and initdata must already have run, because the
        // arrays and fm are read here.
        if (tabselectold == position) {
            return;

        } else {
            for (int i = 0; i < tabimgsin.length; i++) {
                findViewById(tabimgsids[i]).setBackgroundResource(tabimgsout[i]);
                ((TextView) findViewById(tabtextids[i])).setTextColor(Color.parseColor("#7d7d7d"));
            }
            findViewById(tabimgsids[position]).setBackgroundResource(tabimgsin[position]);
            ((TextView) findViewById(tabtextids[position])).setTextColor(Color.parseColor("#3988fe"));
            FragmentTransaction localFragmentTransaction = fm.beginTransaction();
            localFragmentTransaction.show(tabfragments[position]);
            localFragmentTransaction.hide(tabfragments[tabselectold]);
            // commitAllowingStateLoss lets this run from onResume flows and delayed callbacks
            // without throwing if the activity's state has already been saved.
            localFragmentTransaction.commitAllowingStateLoss();
            tabselectold = position;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarCompat.setStatusBarColor(MainActivity.this, Color.parseColor("#ffffff"), true);
        TsaLocationManager.getSharedInstance().startLocation();
        // initview must come before initdata, because the TabSelect call in initdata reads the
        // arrays it fills; initlisteners follows to find the tab views.
        initview();
        initdata();
        initlisteners();
        // Also sets locationManager, which onRestart reads.
        checkGpsState();//检测位置服务
        checkNetWork();//检测无网状态
        // The silent re-login runs last, after the views and dialogs are set up.
        LOGINMETHOD();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location updates started in onCreate.
        TsaLocationManager.getSharedInstance().destroyLocation();
    }

    /**
     * onKeyDown
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下的如果是BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back never just closes this activity: it schedules an app exit and consumes the key.
            ExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return from the settings screens that the two warning dialogs open, each dialog is
        // closed if its condition is now met; otherwise it stays up, since neither can be
        // cancelled with the back key.
        if (NetWorkUtil.isNetworkConnected(MainActivity.this)) {
            if (NetworkDialog != null && NetworkDialog.isShowing()) {
                NetworkDialog.cancel();
            }
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (this.myGPRSDialog != null) {
                if (myGPRSDialog.isShowing()) {
                    myGPRSDialog.cancel();
                }
            }
        }
    }

    /**
     * 退出登录的方法
     */
    private void exitmethod() {
        // Logs out locally. It opens the login screen with "home" as the target and clears
        // isLogin. It also sets ISTRUEACCOUNTREDEVENLOES, clears FISRSTPHONETYPE so the patterns
        // are fetched again, and clears FRISTEEVIDENCE so the first-evidence dialog does not show.
        startActivity(new Intent(MainActivity.this, OnceLoginActivity.class));
        Tools.changestartintent(MainActivity.this, "home");
        SPUtils.put(MainActivity.this, "isLogin", false);
        SPUtils.put(MainActivity.this, "ISTRUEACCOUNTREDEVENLOES", true);
        SPUtils.put(MainActivity.this, "FISRSTPHONETYPE", false);
        SPUtils.put(MainActivity.this, "FRISTEEVIDENCE", false);

    }

    @Override
    public void onResume() {
        super.onResume();
        // A logged-in user without ISEXITLOGIN set is logged out, and the rest of the resume work
        // is skipped.
        if ((Boolean) SPUtils.get(MainActivity.this, "isLogin", false)) {
            if (!(Boolean) SPUtils.get(MainActivity.this, "ISEXITLOGIN", false)) {
                exitmethod();
                return;
            }
        }
        // While the screen-record service runs, the record screen is reopened with the saved
        // timestampCount, or -1 when none was stored.
        if (ServiceUtils.isServiceRunning(this, ScreenRecordService.class.getName())) {
            int count = (Integer) SPUtils.get(this, "timestampCount", -1);
            ScreenRecordActivity.startInstance(this, count);
        }
        // Steps that need the network: the transfer prompt, the agreement or red packet, and the
        // validation-pattern fetches.
        if (NetWorkUtil.isNetworkConnected(MainActivity.this)) {
            if ((Boolean) SPUtils.get(MainActivity.this, "isLogin", false)) {
                String USSERTYPENO = (String) SPUtils.get(this, "BKEYNO", "");
                String USSERNEWNAME = (String) SPUtils.get(this, "USERNEWNAME", "");
                // An old user with a new username stored is asked about transferring evidence;
                // ISCHANGETRANSER suppresses the prompt while it is set.
                if (USSERTYPENO.equals("oldUser") && !TextUtils.isEmpty(USSERNEWNAME)) {
                    if (!(Boolean) SPUtils.get(this, "ISCHANGETRANSER", false)) {
                        checkTransfer();
                    }
                }
                LoginShowtype();//用户已经登录
            } else if (SPUtils.get(MainActivity.this, "privacy", "0").equals("0")) {
                Boolean SHOWAGREEMENTPOP = (Boolean) SPUtils.get(MainActivity.this, "ShowAgreementReminderPop", false);
                if (SHOWAGREEMENTPOP) {

                } else {
                    showEvidencePop();
                    Log.e("数据", "未登录状态弹框");
                }
            } else {
                ShowSkipOrSureMethod();
            }

            // Both fetches write FISRSTPHONETYPE, so it ends up with the result of whichever reply
            // arrives last; while it is false, both fetches run on every resume.
            Boolean FISRSTPHONETYPE = (Boolean) SPUtils.get(MainActivity.this, "FISRSTPHONETYPE", false);
            if (!FISRSTPHONETYPE) {
                getPhonetype();
                getEmailtype();
            }
        }
        // The flags below are one-shot requests from other screens; most are cleared when read and
        // switch the tab. They are checked in this order, so when several are set the last switch
        // wins: BACKACCOUNT and BACKHOME together leave the home tab selected.
        Boolean ISTRUEREDEVRNLOS = (Boolean) SPUtils.get(MainActivity.this, "ISTRUEREDEVRNLOS", false);
        if (ISTRUEREDEVRNLOS) {
            SPUtils.put(MainActivity.this, "ISTRUEREDEVRNLOS", false);
            changequzheng();
        }
        Boolean ISTRUERECHARGEBACKACCOUNT = (Boolean) SPUtils.get(MainActivity.this, "ISTRUERECHARGEBACKACCOUNT", false);
        if (ISTRUERECHARGEBACKACCOUNT) {
            EventBus.getDefault().post(new LoginSuccessdEvent("redpoint"));
            SPUtils.put(MainActivity.this, "ISTRUERECHARGEBACKACCOUNT", false);
            changequzheng();
        }
        Boolean ISTRUETOPERFCTINFTIONMAIN = (Boolean) SPUtils.get(MainActivity.this, "ISTRUETOPERFCTINFTIONMAIN", false);
        if (ISTRUETOPERFCTINFTIONMAIN) {
            SPUtils.put(MainActivity.this, "ISTRUETOPERFCTINFTIONMAIN", false);
            changequzheng();
        }
        // This method does not clear this flag; the first-evidence dialog is requested on each
        // resume while the flag is set and the user is logged in.
        Boolean FRISTEEVIDENCE = (Boolean) SPUtils.get(MainActivity.this, "FRISTEEVIDENCE", false);
        if (FRISTEEVIDENCE && (Boolean) SPUtils.get(MainActivity.this, "isLogin", false)) {
            GetFileTsaUtils.showdialog(MainActivity.this);
        }

        Boolean BACKACCOUNT = (Boolean) SPUtils.get(MainActivity.this, "BACKACCOUNT", false);
        if (BACKACCOUNT) {//返回我的界面
            SPUtils.put(MainActivity.this, "BACKACCOUNT", false);
            changemy();
        }
        Boolean BACKHOME = (Boolean) SPUtils.get(MainActivity.this, "BACKHOME", false);
        if (BACKHOME) {
            SPUtils.put(MainActivity.this, "BACKHOME", false);
            changequzheng();
        }
        // Set by another screen when face recognition is unavailable; the message is shown once
        // and the flag cleared.
        Boolean ISFACEACTIVITY = (Boolean) SPUtils.get(MainActivity.this, "ISFACEACTIVITY", false);
        if (ISFACEACTIVITY) {
            ToastUtil.makeLongText(MainActivity.this, "目前您的手机机型不支持人脸识别、请换其它认证方式认证");
            SPUtils.put(MainActivity.this, "ISFACEACTIVITY", false);
        }
        // The next four requests act only for a logged-in user; otherwise they stay set for a
        // later resume.
        if ((Boolean) SPUtils.get(MainActivity.this, "isLogin", false)) {
            if ((Boolean) SPUtils.get(MainActivity.this, "SARTINTENHOME", false)) {
                SPUtils.put(MainActivity.this, "SARTINTENHOME", false);
                changequzheng();
            }
        }
        if ((Boolean) SPUtils.get(MainActivity.this, "isLogin", false)) {
            if ((Boolean) SPUtils.get(MainActivity.this, "SARTINTENMY", false)) {
                SPUtils.put(MainActivity.this, "SARTINTENMY", false);
                changemy();
            }
        }
        if ((Boolean) SPUtils.get(MainActivity.this, "isLogin", false)) {
            if ((Boolean) SPUtils.get(MainActivity.this, "BACKPAYFAILE", false)) {
                SPUtils.put(MainActivity.this, "BACKPAYFAILE", false);
                changemy();
            }
        }
        if ((Boolean) SPUtils.get(MainActivity.this, "isLogin", false)) {
            if ((Boolean) SPUtils.get(MainActivity.this, "SARTINTENEVIDENCE", false)) {
                SPUtils.put(MainActivity.this, "SARTINTENEVIDENCE", false);
                changezhengju();
            }
        }
        if ((Boolean) SPUtils.get(MainActivity.this, "isLogin", false)) {
            // Shows a stored error message once, then clears both the flag and the text.
            if ((Boolean) SPUtils.get(MainActivity.this, "GETTSAERRORMEAGE", false)) {
                ToastUtil.makeLongText(MainActivity.this, (String) SPUtils.get(MainActivity.this, "GETTSAERRORMEAGESTRING", ""));
                SPUtils.put(MainActivity.this, "GETTSAERRORMEAGE", false);
                SPUtils.put(MainActivity.this, "GETTSAERRORMEAGESTRING", "");
            }
        }
        // Refreshes the red dot, then runs the update check in "onresume" mode, where optional
        // updates are offered as well.
        setRedVisibleGone();
        checkVision("onresume");

    }

    /**
     * 设置新的小红点现实状态
     */
    private void setRedVisibleGone() {
        // The dot is updated only for a logged-in user; when logged out it keeps whatever
        // visibility it had.
        if ((Boolean) SPUtils.get(MainActivity.this, "isLogin", false)) {
            if ((Boolean) SPUtils.get(MainActivity.this, "EVIDENCENUM", false)) {
                redImage.setVisibility(View.VISIBLE);
            } else {
                redImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    // 状态栏与标题栏的总高度
    private int getOtherHeight() {
        // Adds the status bar height (the top of the visible frame) to the gap between it and the
        // content view, so the sum equals the content view's top. For example, a frame top of 72
        // px and a content top of 200 px give 72 + 128 = 200.
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int contentTop = getWindow().findViewById(android.R.id.content).getTop();
        // statusBarHeight是上面所求的状态栏的高度
        int titleBarHeight = contentTop - statusBarHeight;
        // titleBarHeight就是标题栏的高度
        return statusBarHeight + titleBarHeight;

    }

    /**
     * Offers to move evidence stored on the phone under the new username's folder into the
     * account. The transfer mark is set before the dialog shows, so later resumes do not ask
     * again. Cancelling resets the mark, so the question returns on the next resume; confirming
     * keeps it and runs TransferTsaUtils.TransferTsaNewFiles.
     */
    private void checkTransfer() {
        String USERNEWNAME = (String) SPUtils.get(MainActivity.this, "USERNEWNAME", "");
        File svaefile = new File(Conts.TSA_ROOT_New_personal_PATH + File.separator + USERNEWNAME);
        if (svaefile.exists()) {
            SPUtils.put(MainActivity.this, "ISCHANGETRANSER", true);
            // setContentView is called after show(), once the dialog's window exists, so the
            // custom layout replaces the window's default content.
            TransferTsaDialog = new AlertDialog.Builder(MainActivity.this).create();
            TransferTsaDialog.show();
            TransferTsaDialog.setCancelable(false);// 不可以用“返回键”取消
            TransferTsaDialog.getWindow().setContentView(
                    R.layout.dialog_newconfirm);
            TextView alert_title =
                    (TextView) TransferTsaDialog.getWindow().findViewById(R.id.alert_title); //提示框标题
            TextView alert_content_tv =
                    (TextView) TransferTsaDialog.getWindow().findViewById(R.id.alert_content); //提示内容
            alert_content_tv.setText("您是否将手机上的当前证据归档到该帐号下？");
            TransferTsaDialog.getWindow().findViewById(R.id.dialog_confirm)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TransferTsaDialog.cancel();
                            TransferTsaUtils.TransferTsaNewFiles(MainActivity.this);
                        }
                    });
            TransferTsaDialog.getWindow().findViewById(R.id.dialog_cancel)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TransferTsaDialog.cancel();
                            SPUtils.put(MainActivity.this, "ISCHANGETRANSER", false);
                        }
                    });
        }
    }

    /**
     * 获取手机号码的有效性
     */
    private void getPhonetype() {
        // Fetches the phone-number validation pattern into PHONETYPE. On a "0001" reply it stores
        // the server's mobileReg and sets FISRSTPHONETYPE. Otherwise, or on failure, it stores a
        // built-in pattern and clears the flag, so the fetch repeats on the next resume.
        OkGo.<String>get(UrlConfig.baseROOT + "/customer/regularMobile")
                .tag(this)
                .headers("header1", "headerValue1")
                .params("param1", "paramValue1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String videFileTsaBean = response.body();
                        Log.e("返回正确结果", videFileTsaBean);
                        JSONObject resultoBJ = JSON.parseObject(videFileTsaBean);
                        if (resultoBJ.getString("code").equals("0001")) {
                            String mobileReg = resultoBJ.getString("mobileReg");
                            SPUtils.put(MainActivity.this, "PHONETYPE", mobileReg);
                            SPUtils.put(MainActivity.this, "FISRSTPHONETYPE", true);
                        } else {
                            SPUtils.put(MainActivity.this, "FISRSTPHONETYPE", false);
                            SPUtils.put(MainActivity.this, "PHONETYPE", "^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$");
                        }
                    }

                    // 当请求失败
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        SPUtils.put(MainActivity.this, "FISRSTPHONETYPE", false);
                        SPUtils.put(MainActivity.this, "PHONETYPE", "^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$");
                    }
                });
    }

    /**
     * 获取邮箱的有效性的校验规则
     */
    private void getEmailtype() {
        // Same scheme for the email pattern: on "0001" the server's emailReg goes into EMIALTYPE;
        // otherwise, or on failure, a built-in pattern is stored and FISRSTPHONETYPE is cleared.
        OkGo.<String>get(UrlConfig.baseROOT + "/customer/regularEmail")
                .tag(this)
                .headers("header1", "headerValue1")
                .params("param1", "paramValue1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String videFileTsaBean = response.body();
                        Log.e("返回正确结果", videFileTsaBean);
                        JSONObject resultoBJ = JSON.parseObject(videFileTsaBean);
                        if (resultoBJ.getString("code").equals("0001")) {
                            String mobileReg = resultoBJ.getString("emailReg");
                            SPUtils.put(MainActivity.this, "EMIALTYPE", mobileReg);
                            SPUtils.put(MainActivity.this, "FISRSTPHONETYPE", true);
                        } else {
                            SPUtils.put(MainActivity.this, "FISRSTPHONETYPE", false);
                            SPUtils.put(MainActivity.this, "EMIALTYPE", "^[A-Za-z\\d]+([-_.][A-Za-z\\d]+)*@([A-Za-z\\d]+[-.])+[A-Za-z\\d]{2,5}$");
                        }
                    }

                    // 当请求失败
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        SPUtils.put(MainActivity.this, "FISRSTPHONETYPE", false);
                        SPUtils.put(MainActivity.this, "EMIALTYPE", "^[A-Za-z\\d]+([-_.][A-Za-z\\d]+)*@([A-Za-z\\d]+[-.])+[A-Za-z\\d]{2,5}$");
                    }
                });
    }

    /**
     * 检查没连网的情况
     */
    private void checkNetWork() {
        // Shown only when there is no connection at start. It cannot be dismissed with back, its
        // confirm button opens wireless settings without closing it, and onRestart closes it once
        // the network is back.
        if (!NetWorkUtil.isNetworkConnected(MainActivity.this)) {
            NetworkDialog = new AlertDialog.Builder(MainActivity.this).create();
            NetworkDialog.show();
            NetworkDialog.setCancelable(false);// 不可以用“返回键”取消
            NetworkDialog.getWindow().setContentView(
                    R.layout.dialog_newconfirm);
            TextView alert_title =
                    (TextView) NetworkDialog.getWindow().findViewById(R.id.alert_title); //提示框标题
            TextView alert_content_tv =
                    (TextView) NetworkDialog.getWindow().findViewById(R.id.alert_content); //提示内容
            alert_content_tv.setText("无网络连接，请检查网络是否正常");
            NetworkDialog.getWindow().findViewById(R.id.dialog_confirm)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            //判断手机系统的版本  即API大于10 就是3.0或以上版本
                            if (Build.VERSION.SDK_INT > 10) {
                                intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                            } else {
                                intent = new Intent();
                                intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
                            }
                            startActivity(intent);

                        }
                    });
            NetworkDialog.getWindow().findViewById(R.id.dialog_cancel)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NetworkDialog.cancel();
                        }
                    });
        }
    }

    /**
     * Asks the server whether to update, sending the version code, stored coordinates ("0.0" when
     * none), time, system type, model and device id. action is "onclick" from tab switches and
     * "onresume" from onResume.
     */
    private void checkVision(String action) {
        OkGo.<String>get(UrlConfig.baseROOT + "/forceUpdate")
                .tag(this)
                .params("versionCode", Tools.getVersionCode(MainActivity.this))
                .params("lat", (String) SPUtils.get(MainActivity.this, "lat", "0.0"))
                .params("lng", (String) SPUtils.get(MainActivity.this, "lng", "0.0"))
                .params("timestamp", FileUtils.getTime())
                .params("systemType", Tools.systemType)
                .params("deviceModel", Tools.phoneModel())
                .params("deviceId", Tools.getIMEI(MainActivity.this))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String videFileTsaBean = response.body();
                        Log.e("返回正确结果/forceUpdate" + action, videFileTsaBean);
                        JSONObject resultoBJ = JSON.parseObject(videFileTsaBean);
                        // With "0001" and a non-empty version, the server version is parsed with
                        // Integer.decode, which also accepts hex "0x" and treats a leading 0 as
                        // octal.
                        if (resultoBJ.getString("code").equals("0001")) {

                            JSONObject stateobj = JSON.parseObject(resultoBJ.getString("model"));
                            if (!TextUtils.isEmpty(stateobj.getString("version"))) {
                                int serverVersion = Integer.decode(stateobj.getString("version"));
                                // Tab clicks react only to a forced update (isUpdate "true") that
                                // is newer than the installed version.
                                if (action.equals("onclick")) {
                                    if (stateobj.getString("isUpdate").equals("true")) {
                                        if (serverVersion > Integer.decode(Tools.getVersionCode(MainActivity.this))) {
                                            UpdateUtils.checkVsion(MainActivity.this, resultoBJ.getString("model"));
                                        }
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(stateobj.getString("isUpdate"))) {
                                        // Forced update: the update dialog is offered on every
                                        // resume while the server version is newer, and the
                                        // optional-update marker is reset to "2".
                                        if (stateobj.getString("isUpdate").equals("true")) { //强制更新

                                            if (serverVersion > Integer.decode(Tools.getVersionCode(MainActivity.this))) {
                                                UpdateUtils.checkVsion(MainActivity.this, resultoBJ.getString("model"));
                                            }
                                            SPUtils.put(MainActivity.this, "Unmandatoryupdates", "2");

                                        } else { //非强制更新
                                            Log.e("返回正确结果", (String) SPUtils.get(MainActivity.this, "Unmandatoryupdates", "2"));
                                            // Optional update: offered at most once until the
                                            // marker returns to "2". Example: installed 5, server
                                            // "6" and marker "2" show the dialog and set the
                                            // marker to "1", so the next resume returns here; the
                                            // back-key exit or a forced reply sets it back to "2".
                                            if (!SPUtils.get(MainActivity.this, "Unmandatoryupdates", "2").equals("2")) {
                                                return;
                                            }

                                            if (serverVersion > Integer.decode(Tools.getVersionCode(MainActivity.this))) {
                                                UpdateUtils.checkVsion(MainActivity.this, resultoBJ.getString("model"));
                                            }
                                            SPUtils.put(MainActivity.this, "Unmandatoryupdates", "1");
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // 当请求失败
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A failed check clears ISUPDTAEVERSIONDAILOG and shows a network-error
                        // toast.
                        SPUtils.put(MainActivity.this, "ISUPDTAEVERSIONDAILOG", false);
                        ToastUtil.makeLongText(MainActivity.this, "网络异常,请稍后重试!");
                    }
                });
    }

    /**
     * 创建对话框，提示用户打开位置服务
     */
    private void checkGpsState() {
        // Shown only when the GPS provider is off. It cannot be dismissed with back, confirm opens
        // location settings while leaving it open, and onRestart closes it once GPS is on.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            myGPRSDialog = new AlertDialog.Builder(MainActivity.this).create();
            myGPRSDialog.show();
            myGPRSDialog.setCancelable(false);// 不可以用“返回键”取消
            myGPRSDialog.getWindow().setContentView(
                    R.layout.dialog_newconfirm);
            TextView alert_title =
                    (TextView) myGPRSDialog.getWindow().findViewById(R.id.alert_title); //提示框标题
            alert_title.setText("提示");
            TextView alert_content_tv =
                    (TextView) myGPRSDialog.getWindow().findViewById(R.id.alert_content); //提示内容
            alert_content_tv.setText("请打开位置限制,否则将影响您使用。");
            myGPRSDialog.getWindow().findViewById(R.id.dialog_confirm)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            MainActivity.this.startActivity(intent);
                        }
                    });
            myGPRSDialog.getWindow().findViewById(R.id.dialog_cancel)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myGPRSDialog.cancel();
                        }
                    });
        }
    }

}
