/*
 * Shows a paged list of outgoing transfer records fetched from the account service, with pull-up
 * loading and no pull-down refresh. onCreateView inflates the layout; initData binds the views,
 * resets the list, page counter and adapter, and fires the first request; initListeners links each
 * load-more gesture to a page increment and a new request. getData appends each page to the shared
 * consumptionRecords list. fillingData then switches between the list and an empty-state view, and
 * creates or refreshes the adapter. page is raised before a load-more request and lowered again on
 * failure or an empty page, so the next load-more retries the same page.
 */
package cn.ixsarex.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.ixsarex.adapter.RecordsConsumptionAdapter;
import cn.ixsarex.bean.RecordsConsumptionBean;
import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.rights.sdk.utils.TsaUtils;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 转出记录
 */
public class RollOutFragment extends BaseFragment {

    /** HeadlessFragmentStackActivity builds the fragment with it. */
    public static RollOutFragment newInstance() {
        return new RollOutFragment();
    }

    View rootView;
    /**
     * 1-based page number sent to the server.
     */
    int page = 1;
    /**
     * 暂无数据布局
     */
    RelativeLayout noDataLayout;
    /**
     * 数据列表
     */
    ListView listView;
    /**
     * 下拉刷新等控件
     */
    SmartRefreshLayout refreshLayout;
    /**
     * Holds the records of every loaded page. The adapter is given this same list, so it must be
     * changed in place, never replaced.
     */
    List<RecordsConsumptionBean> consumptionRecords = new ArrayList<>();
    /**
     * 暂无数据文字
     */
    TextView noDataText;


    /**
     * Stays null until the first non-empty result; fillingData creates it then and only notifies
     * it afterwards.
     */
    RecordsConsumptionAdapter adapter;


    /**
     * Stops the load-more spinner without changing visibility; the failure paths use it.
     */
    private void completeList() {
        refreshLayout.finishLoadMore();

    }

    /**
     * 填充适配器
     */
    private void fillingData() {
        // An empty list hides the refresh layout entirely, which also removes the load-more
        // gesture until initData runs again.
        if (consumptionRecords.size() == 0) {
            refreshLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText("暂无转出记录");
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new RecordsConsumptionAdapter(getActivity(), consumptionRecords, "roll_out");
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * 通过Okgo方式返回结果
     */
    private void getData() {
        // Asks for 10 records of type "4" on the current page, sending the stored access_token as
        // a bearer token; tag(this) links the request to this fragment in OkGo.
        OkGo.<String>get(RestManager.sharedInstance().newAccountBaseUrl() + "api/orderTransactionLog").tag(this)
                .headers("Authorization", "bearer " + SPUtils.get(getActivity(), "access_token", ""))
                .params("page", page)
                .params("size", 10)
                .params("type", "4")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String responseStr = response.body() + response.code();
                        // The body is parsed before the status check so that the error branch can
                        // read its message field.
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (response.code() == 200) {
                            List<RecordsConsumptionBean> data = JSON.parseArray(jsonObject.getString("data"), RecordsConsumptionBean.class);
                            // An empty page undoes the increment and marks that no more data
                            // exists; for example, if page 3 comes back empty, page returns to 2.
                            if (data.size() == 0) {
                                page--;
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                consumptionRecords.addAll(data);
                            }
                            // Skips view updates once the fragment is detached, when getActivity()
                            // returns null.
                            if (getActivity() != null) {
                                fillingData();
                            }
                        } else {
                            if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                                ToastUtil.ShowDialog(getActivity(), jsonObject.getString("message"));
                            } else {
                                TsaUtils.zhuGeNetworkMethod(getActivity(), "网络异常,请稍后重试!");
                            }
                            // Undoes the increment so that the next load-more asks for the same
                            // page again.
                            page--;
                            completeList();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        TsaUtils.zhuGeNetworkMethod(getActivity(), "网络异常,请稍后重试!");
                        page--;
                        completeList();
                    }
                });
    }

    /**
     * 通过Okgo请求数据
     */
    private void initData() {
        noDataLayout = rootView.findViewById(R.id.item_consumption_no_data);
        listView = rootView.findViewById(R.id.list_view);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        noDataText = rootView.findViewById(R.id.item_consumption_no_data_tv);
        // Turns off pull-down refresh and leaves load-more as the only gesture.
        refreshLayout.setEnableRefresh(false);
        // 清空数据
        consumptionRecords.clear();
        // These fields outlive the view, so a recreated view starts again from page 1 with a new
        // adapter bound to the new ListView.
        page = 1;
        adapter = null;

        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            getData();
        } else {
            ToastUtil.ShowDialog(getActivity(), "当前网络不可用,请联网后重新操作!");
            completeList();
        }
    }

    private void initListeners() {
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                getData();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView =inflater.inflate(R.layout.item_consumption, container, false);
        // initData must run first because it binds refreshLayout, which initListeners uses.
        initData();
        initListeners();
        return rootView;
    }
}
