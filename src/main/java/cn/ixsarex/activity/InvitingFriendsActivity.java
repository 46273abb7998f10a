/*
 * Shows an invite-friends screen with two tabs over a pager that does not swipe: page 0 holds
 * ShareFriendFragment and page 1 holds FriendListFragment. onCreate sets up the views and click
 * handling in initData, then builds the pager in initfragment, which needs the viewPager that
 * initData looks up. It then registers for EventBus events, and onDestroy unregisters. Tab clicks
 * restyle the tabs through changeText and move the pager, while onPageSelected restyles them
 * through resetTextView. A LoginSuccessdEvent tagged "sharefriendhtml" opens a ShareDialog for an
 * invite page, and onResume dismisses the loading dialog handed to it if it is still showing.
 */
package cn.ixsarex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.ixsarex.adapter.FragmentAdapter;
import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.fragment.FriendListFragment;
import cn.ixsarex.fragment.ShareFriendFragment;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.view.CustomViewPager;
import cn.ixsarex.view.LoadingAlertDialog;
import cn.ixsarex.view.ShareDialog;

import com.githang.statusbar.StatusBarCompat;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/*
邀请好友
 */
public class InvitingFriendsActivity extends BaseActivity implements NoDoubleClick {

    TextView shareTab;

    TextView friendListTab;

    CustomViewPager viewPager;

    RelativeLayout backLayout;

    RelativeLayout shareLayout;

    private int currentIndex;
    private FragmentAdapter mFragmentAdapter;
    /**
     * The order of pages here fixes the indexes that onPageSelected and onMultiClick use: 0 is the
     * share page and 1 is the friend list.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    NoDoubleClickListener clickListener;
    FriendListFragment friendListFragment;
    ShareFriendFragment shareFriendFragment;
    /**
     * Created in ShareFriendHtml and handed to the ShareDialog; it stays null until the first
     * share event, which is why onResume checks for null.
     */
    LoadingAlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle monstanceState) {
        super.onCreate(monstanceState);
        setContentView(R.layout.activity_invitingfriends);
        //状态栏颜色
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initData();
        initfragment();
        //注册订阅者
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        // When the activity comes back to the foreground, a loading dialog still showing from the
        // share flow is closed so it does not stay over the screen.
        if (loadingDialog != null && loadingDialog.dialogshowing()) {
            InvitingFriendsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dialogdimss();
                }
            });
        }
        super.onResume();
    }


    /**
     * EventBus calls this for each posted LoginSuccessdEvent; only the message "sharefriendhtml"
     * opens the share dialog, and empty or other messages are ignored.
     */
    public void onEvent(LoginSuccessdEvent loginSuccessdEvent) {
        String tag = loginSuccessdEvent.getMsg();
        if (!TextUtils.isEmpty(tag)) {
            if (tag.equals("sharefriendhtml")) {
                ShareFriendHtml();
            }
        }

    }

    /*
    分享的html页面
    */
    String shareUrl;

    private void ShareFriendHtml() {
        // Uses the URL stored under SHAREURL through SPUtils, and falls back to the inviter page
        // under UrlConfig.baseROOT.
        shareUrl = (String) SPUtils.get(this, "SHAREURL", UrlConfig.baseROOT + "/m/inviterActivity.html");
        // Each share event makes a new loading dialog, so onResume always checks the one given to
        // the latest ShareDialog.
        loadingDialog = new LoadingAlertDialog(this, "数据加载中");
        ShareDialog dialog = new ShareDialog(this, R.style.LoadDialog, shareUrl, "好友邀请您成为权利卫士，立即领取权利保护大礼包", "让手机成为您的权利保护终端", loadingDialog);
        dialog.show();
    }


    private void initData() {
        backLayout = (RelativeLayout) findViewById(R.id.ll_backall);
        shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
        shareTab = (TextView) findViewById(R.id.frgment_sharefriend);
        friendListTab = (TextView) findViewById(R.id.fragment_frendlist);
        viewPager = (CustomViewPager) findViewById(R.id.activity_invitingfriends_viewpager);
        clickListener = new NoDoubleClickListener(this);
        shareTab.setOnClickListener(clickListener);
        friendListTab.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener);
        // All four clickable views share one NoDoubleClickListener, which forwards clicks to
        // onMultiClick.
        backLayout.setOnClickListener(clickListener);
        //设置viewpager无滑动
        viewPager.setScanScroll(false);
        // Hidden here, but changeText("sharefriend") on the next line makes it visible again, so
        // the share button starts visible with the share tab selected.
        shareLayout.setVisibility(View.INVISIBLE);
        changeText("sharefriend");
    }


    private void initfragment() {
        friendListFragment = new FriendListFragment();
        shareFriendFragment = new ShareFriendFragment();
        mFragmentList.add(shareFriendFragment);
        mFragmentList.add(friendListFragment);
        mFragmentAdapter = new
                FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        viewPager.setAdapter(mFragmentAdapter);
        viewPager.setCurrentItem(0);
//        设置viewpager的监听
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int position) {
                // Both tabs are first painted unselected, then the tab at the new position is
                // painted selected; the share button's visibility is changed only in changeText,
                // never here.
                resetTextView();
                switch (position) {
                    case 0:
                        shareTab.setTextColor(Color.parseColor("#3988fe"));
                        shareTab.setBackgroundColor(Color.parseColor("#ffffff"));
                        break;
                    case 1:
                        friendListTab.setTextColor(Color.parseColor("#3988fe"));
                        friendListTab.setBackgroundColor(Color.parseColor("#ffffff"));
                        break;

                    default:
                        break;
                }
                currentIndex = position;
            }
        });
    }

    //改变文本
    private void changeText(String test) {
        // Any value other than "sharefriend" selects the friend list styling and hides the share
        // button.
        if (test.equals("sharefriend")) {
            shareTab.setTextColor(Color.parseColor("#3988fe"));
            shareTab.setBackgroundColor(Color.parseColor("#ffffff"));
            friendListTab.setTextColor(Color.parseColor("#ffffff"));
            friendListTab.setBackgroundColor(Color.parseColor("#3988fe"));
            shareLayout.setVisibility(View.VISIBLE);
        } else {
            friendListTab.setTextColor(Color.parseColor("#3988fe"));
            friendListTab.setBackgroundColor(Color.parseColor("#ffffff"));
            shareTab.setTextColor(Color.parseColor("#ffffff"));
            shareTab.setBackgroundColor(Color.parseColor("#3988fe"));
            shareLayout.setVisibility(View.INVISIBLE);
        }
        friendListTab.setText("好友列表");
        shareTab.setText("邀请好友");
    }

    private void resetTextView() {
        friendListTab.setTextColor(Color.parseColor("#ffffff"));
        shareTab.setTextColor(Color.parseColor("#ffffff"));
        shareTab.setBackgroundColor(Color.parseColor("#3988fe"));
        friendListTab.setBackgroundColor(Color.parseColor("#3988fe"));
    }

    @Override
    public void onMultiClick(View v) {
        switch (v.getId()) {
            case R.id.frgment_sharefriend:
                changeText("sharefriend");
                // changeText runs before setCurrentItem; if the page actually changes,
                // onPageSelected then repaints the same colors.
                viewPager.setCurrentItem(0);
                break;
            case R.id.fragment_frendlist:
                changeText("friendlist");
                viewPager.setCurrentItem(1);
                break;
            case R.id.ll_backall:
                finish();
                break;

            case R.id.rl_share:
                // The share button hands the work to the share fragment and also records the
                // mine_invite_share analytics event.
                shareFriendFragment.shareInvitePaper();
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_invite_share");
                break;
            default:
                break;
        }
    }

}
