/*
 * Shows a paged list of transaction log records fetched from the account server with type "2",
 * adding one more page each time the user loads more at the bottom. onCreateView inflates the
 * layout, then initData looks up the views, resets the paging state and requests page 1 when a
 * network is available; initListeners asks for the next page on load-more. getData's callback adds
 * each page to the shared records list and calls fillingData, which switches between the empty
 * view and the list. A failed request or an empty page moves pageIndex back, so the next load-more
 * asks for the same page again.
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

public class RestitutionFragment extends BaseFragment {

    /** HeadlessFragmentStackActivity builds the fragment with it. */
    public static RestitutionFragment newInstance() {
        return new RestitutionFragment();
    }

    View rootView;
    RelativeLayout noDataLayout;
    ListView listView;
    SmartRefreshLayout refreshLayout;
    TextView noDataText;

    RecordsConsumptionAdapter adapter;
    /**
     * One-based page number sent as "page". It goes up before each load-more request and back down
     * on failure, e.g. 1 becomes 2, an empty reply returns it to 1.
     */
    int pageIndex = 1;
    /**
     * Passed to the adapter when it is built; later pages are added here before
     * notifyDataSetChanged is called.
     */
    List<RecordsConsumptionBean> records = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.item_consumption, container, false);
        // initData must run first because it assigns refreshLayout, which initListeners uses.
        initData();
        initListeners();
        return rootView;
    }

    private void initListeners() {
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageIndex++;
                getData();
            }
        });
    }

    private void initData() {

        noDataLayout = rootView.findViewById(R.id.item_consumption_no_data);
        listView = rootView.findViewById(R.id.list_view);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        noDataText = rootView.findViewById(R.id.item_consumption_no_data_tv);

        // Pull-to-refresh is off, so new data only comes from load-more at the bottom.
        refreshLayout.setEnableRefresh(false);

        records.clear();
        pageIndex = 1;
        // Clearing the adapter makes fillingData build a new one for this view's ListView instead
        // of notifying one made for an earlier view.
        adapter = null;

        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            getData();
        } else {
            ToastUtil.ShowDialog(getActivity(), "当前网络不可用,请联网后重新操作!");
            // Offline, nothing is requested and fillingData is not called, so neither the list nor
            // the empty view is updated.
            completeList();
        }
    }

    private void fillingData() {
        if (records.size() == 0) {
            // With no records the whole refresh layout is hidden, so load-more cannot be triggered
            // from this view.
            refreshLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText("暂无返还流水记录");
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new RecordsConsumptionAdapter(getActivity(), records, "Restitution");
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            refreshLayout.finishLoadMore();
        }
    }

    private void completeList() {
        refreshLayout.finishLoadMore();
    }

    private void getData() {
        // Requests 10 records per page, with the stored access token as a bearer token.
        OkGo.<String>get(RestManager.sharedInstance().newAccountBaseUrl() + "api/orderTransactionLog")
                .tag(this)
                .headers("Authorization", "bearer " + SPUtils.get(getActivity(), "access_token", ""))
                .params("page", pageIndex)
                .params("size", 10)
                .params("type", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body() + response.code();
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (response.code() == 200) {
                            List<RecordsConsumptionBean> orderTransactionLog = JSON.parseArray(jsonObject.getString("data"), RecordsConsumptionBean.class);
                            // An empty page means the end of the data: the page counter is undone
                            // and load-more is told there is nothing more.
                            if (orderTransactionLog.size() == 0) {
                                pageIndex--;
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                records.addAll(orderTransactionLog);
                            }
                            fillingData();
                        } else {
                            // On a non-200 reply, the server's message is shown when present,
                            // otherwise a generic network error.
                            if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                                ToastUtil.ShowDialog(getActivity(), jsonObject.getString("message"));
                            } else {
                                ToastUtil.ShowDialog(getActivity(), "网络异常,请稍后重试!");
                            }
                            pageIndex--;
                            completeList();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        pageIndex--;
                        ToastUtil.ShowDialog(getActivity(), "网络异常,请稍后重试!");
                        completeList();
                    }
                });
    }
}
