/*
 * Shows the user's consumption history as a paged list that grows on pull-up, ten records per
 * page. getDetail posts the current page number and appends the returned records to a shared list.
 * refreshList then shows either that list or an empty-state layout. currentPage is increased
 * before each load-more request and rolled back when the request fails or returns nothing. The
 * title bar's right button opens the tariff page in a web view.
 */
package cn.ixsarex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.ixsarex.adapter.AccountdetalisAdapter;
import cn.ixsarex.bean.RecordsConsumptionBean;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class RecordsConsumptionActivity extends BaseActivity {

    RelativeLayout emptyLayout, chargeStandardLayout;
    /**
     * 1-based page number for the next request; it is raised before load-more and lowered when a
     * page fails or is empty.
     */
    int currentPage = 1;
    /**
     * Accumulates every page loaded so far; the adapter is built over this same list, so appending
     * and notifying updates the view.
     */
    List<RecordsConsumptionBean> records = new ArrayList<>();
    SmartRefreshLayout refreshLayout;
    ListView listView;
    AccountdetalisAdapter adapter;
    TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountdetail);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initdata();
        initlistners();
    }

    private void initdata() {
        setTitleLeftimg(R.mipmap.back);
        setTitleright("资费标准");
        setTitlename("消费记录");
        listView = (ListView) findViewById(R.id.list_view);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        emptyText = (TextView) findViewById(R.id.activity_accountdatails_nodatatv);
        // Only load-more is enabled, so pages are added but the list is never reloaded from page
        // 1.
        refreshLayout.setEnableRefresh(false); //刷新功能
        emptyLayout = (RelativeLayout) findViewById(R.id.activity_accountdatails_rl);
        chargeStandardLayout = (RelativeLayout) findViewById(R.id.titlebutton_right_rl);
        ClassicsFooter footer = (ClassicsFooter) findViewById(R.id.footer);
        chargeStandardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecordsConsumptionActivity.this, MyWebViewActivity.class);
                intent.putExtra("name", "资费标准");
                intent.putExtra("url", UrlConfig.baseROOT + "/m/paystandard.html");
                startActivity(intent);
            }
        });
        if (NetWorkUtil.isNetworkConnected(this)) {
            // Clears the stored "RechargeRecord" flag before fetching the first page.
            SPUtils.put(this, "RechargeRecord", false);
            getDetail();
        } else {
            ToastUtil.ShowDialog(this, "当前网络不可用,请联网后重新操作!");
            // Without a network connection no request is made; only the footer's loading state is
            // finished.
            completeList();
        }
    }

    private void initlistners() {
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page number is raised before the request so getDetail asks for the next
                // page.
                currentPage++;
                getDetail();
            }
        });
    }

    private void completeList() {
        refreshLayout.finishLoadMore();
    }

    private void getDetail() {
        showWaitDialog(this, "数据加载中");
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("uuid", SPUtils.get(this, "customerId", ""));
        params.put("currentPage", String.valueOf(currentPage));
        // Page size is fixed at 10 records.
        params.put("pageSize", String.valueOf(10));
        RequestPostUrl(this, UrlConfig.baseROOT, params, "/order/consumptionHistory", new CallBack() {
            @Override
            public void onError(String message) {
                // A failed later page rolls the counter back so the next load-more asks for the
                // same page again; page 1 is never lowered.
                if (currentPage > 1) {
                    currentPage--;
                }
                completeList();
                dismissWaitDialog();
                ToastUtil.ShowDialog(RecordsConsumptionActivity.this, "网络异常,请稍后重试!");
            }

            @Override
            public void onSuccess(String result) {
                dismissWaitDialog();
                JSONObject object = JSON.parseObject(result);
                if (object.getString("code").equals("0001")) {
                    // An empty model string or an empty array both mean the end of the list: the
                    // page is rolled back and the footer shows no more data.
                    if (object.getString("model").length() != 0) {
                        List<RecordsConsumptionBean> list =
                                JSONObject.parseArray(object.getString("model"), RecordsConsumptionBean.class);

                        if (list.size() > 0) {
                            records.addAll(list);
                        } else {
                            currentPage--;
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    } else {
                        currentPage--;
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    // Runs even when nothing was appended, so the first empty page shows the
                    // empty-state text.
                    refreshList();

                } else {
                    if (!TextUtils.isEmpty(object.getString("message"))) {
                        ToastUtil.ShowDialog(RecordsConsumptionActivity.this, object.getString("message"));
                    } else {
                        ToastUtil.ShowDialog(RecordsConsumptionActivity.this, "网络异常,请稍后重试!");
                    }
                    // A failed response is rolled back the same way as a network error, so the
                    // page can be retried.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    completeList();
                    dismissWaitDialog();
                }
            }
        });
    }


    /**
     * 赋值
     */
    protected void refreshList() {
        // With no records the refresh layout is hidden and the empty-state layout is shown
        // instead.
        if (records.size() == 0) {
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText("暂无消费记录");
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // The adapter is created once over records; later pages only notify it.
            if (adapter == null) {
                adapter = new AccountdetalisAdapter(this, records, "RecordsConsumption");
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            refreshLayout.finishLoadMore();
        }

    }


}
