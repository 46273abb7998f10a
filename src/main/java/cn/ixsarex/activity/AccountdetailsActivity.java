/*
 * Pages through the user's recharge history ten records at a time, appending each page to one list
 * shown in a ListView. Startup clears the "RechargeRecord" preference that drives the wallet
 * screen's red dot, then loads page 1. After that, each load-more gesture increments currentPage
 * and calls getDetail. On error, a failing server code or an empty page, currentPage is stepped
 * back, so the next load-more asks for the same page again.
 */
package cn.ixsarex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.ixsarex.adapter.AccountdetalisAdapter;
import cn.ixsarex.bean.AccountDetailBean;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AccountdetailsActivity extends BaseActivity {

    ListView listView;
    SmartRefreshLayout refreshLayout;
    TextView emptyText;
    RelativeLayout emptyLayout;
    AccountdetalisAdapter adapter;
    /**
     * Page number sent to the server, starting at 1; increased before each load-more request and
     * decreased when that request yields nothing.
     */
    int currentPage = 1;
    /**
     * Accumulates every loaded page; the adapter is given this same list, so notifyDataSetChanged
     * shows appended records.
     */
    List<AccountDetailBean> details = new ArrayList<>();

    /**
     * Ends the load-more spinner so the gesture can be repeated.
     */
    private void completeList() {
        refreshLayout.finishLoadMore();
    }

    private void getDetail() {
        showWaitDialog(this, "数据加载中");
        TreeMap<String, Object> treeMap = new TreeMap<>();
        treeMap.put("uuid", SPUtils.get(this, "customerId", ""));
        treeMap.put("currentPage", String.valueOf(currentPage));
        treeMap.put("pageSize", String.valueOf(10));
        RequestPostUrl(this, UrlConfig.baseROOT, treeMap, "/order/rechargeRecord", new BaseActivity.CallBack() {
            @Override
            public void onError(String msg) {
                // Stepping back only above 1 keeps the first page from dropping below 1 on errors.
                if (currentPage > 1) {
                    currentPage -= 1;
                }
                completeList();
                dismissWaitDialog();
                ToastUtil.ShowDialog(AccountdetailsActivity.this, "网络异常,请稍后重试!");
            }

            @Override
            public void onSuccess(String jsonobject) {
                dismissWaitDialog();
                JSONObject jsonObject = JSON.parseObject(jsonobject);
                String state = jsonObject.getString("code");
                if (!TextUtils.isEmpty(state) && state.equals("0001")) {
                    List<AccountDetailBean> detailBeans = JSONObject.parseArray(jsonObject.getString("model"),
                            AccountDetailBean.class);
                    // An empty page means the end was reached. For example, page 3 returning
                    // nothing sets currentPage back to 2, and no-more-data mode stops further
                    // load-more gestures.
                    if (detailBeans.size() == 0) {
                        currentPage -= 1;
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        details.addAll(detailBeans);
                    }
                    // Called for empty pages too, so a first page with no records shows the
                    // placeholder.
                    refreshList();
                } else {
                    if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                        ToastUtil.ShowDialog(AccountdetailsActivity.this, jsonObject.getString("message"));
                    } else {
                        ToastUtil.ShowDialog(AccountdetailsActivity.this, "网络异常,请稍后重试!");
                    }

                    if (currentPage > 1) {
                        currentPage -= 1;
                    }
                    completeList();
                }
            }
        });
    }

    private void initdata() {
        setTitleLeftimg(R.mipmap.back);
        setTitlename("充值记录");
        listView = findViewById(R.id.list_view);
        refreshLayout = findViewById(R.id.refreshLayout);
        emptyText = findViewById(R.id.activity_accountdatails_nodatatv);
        // Only load-more is used; pull-to-refresh is turned off.
        refreshLayout.setEnableRefresh(false);
        emptyLayout = findViewById(R.id.activity_accountdatails_rl);
        if (NetWorkUtil.isNetworkConnected(this)) {
            // Cleared before loading so the wallet screen's getRed hides the red dot on return.
            SPUtils.put(this, "RechargeRecord", false);
            getDetail();
        } else {
            ToastUtil.ShowDialog(this, "当前网络不可用,请联网后重新操作!");
            completeList();
        }
    }

    private void initlistners() {
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                currentPage++;
                getDetail();
            }
        });
    }

    /**
     * An empty list shows the placeholder; otherwise the adapter is created on the first call and
     * only notified on later calls.
     */
    protected void refreshList() {
        if (details.size() == 0) {
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText("暂无充值记录");
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new AccountdetalisAdapter(this, details, "Accountdetails");
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            refreshLayout.finishLoadMore();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountdetail);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initdata();
        // The load-more listener is attached after the first request has started in initdata.
        initlistners();
    }
}
