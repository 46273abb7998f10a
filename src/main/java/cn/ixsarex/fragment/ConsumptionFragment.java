/*
 * Shows a paged list of consumption transactions fetched from the account server's
 * api/orderTransactionLog endpoint with type "1". onCreateView inflates the shared layout, and
 * initData finds the views and loads page 1 when a network is available. initListeners ties each
 * load-more gesture to the next page. Successful pages are appended to dataList, which a
 * RecordsConsumptionAdapter in "Consumption" mode reads by reference, and fillingData shows either
 * the list or an empty-state message. pageIndex goes up before each load-more request and back
 * down after an empty or failed response, so the same page number is asked for next time.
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
import com.lzy.okgo.request.GetRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;

public class ConsumptionFragment extends BaseFragment {

    /** HeadlessFragmentStackActivity builds the fragment with it. */
    public static ConsumptionFragment newInstance() {
        return new ConsumptionFragment();
    }

    View rootView;

    ListView listView;
    RecordsConsumptionAdapter adapter;

    SmartRefreshLayout refreshLayout;

    RelativeLayout noDataLayout;
    TextView noDataText;

    /**
     * Page number of the last request, starting at 1 and sent as "page".
     */
    int pageIndex = 1;
    /**
     * All pages loaded so far, in order; the adapter is constructed on this same list instance.
     */
    List<RecordsConsumptionBean> dataList = new ArrayList<RecordsConsumptionBean>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.item_consumption, container, false);

        // Order matters: initListeners registers on refreshLayout, which initData assigns.
        initData();
        initListeners();

        return rootView;
    }

    private void initData() {
        noDataLayout = rootView.findViewById(R.id.item_consumption_no_data);
        listView = rootView.findViewById(R.id.list_view);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        // Only load-more paging is enabled; the pull-down refresh gesture is switched off.
        refreshLayout.setEnableRefresh(false);
        noDataText = rootView.findViewById(R.id.item_consumption_no_data_tv);

        // dataList and pageIndex are fragment fields that survive view recreation, so they are
        // reset before the first request.
        dataList.clear();
        pageIndex = 1;
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            getData();
        } else {
            ToastUtil.ShowDialog(getActivity(), "当前网络不可用,请联网后重新操作!");
            // Without a network, only the loader is stopped; no rows and no empty-state message
            // are shown.
            completeList();
        }
    }

    private void initListeners() {

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                // For example, with page 1 loaded, pageIndex becomes 2 and page 2 is requested.
                pageIndex++;
                getData();

            }
        });

    }

    private void getData() {

        // Ten records per page. The "type" value of "1" selects which transactions the server
        // returns, and the bearer token comes from the stored "access_token" value.
        GetRequest getRequest = OkGo.get(RestManager.sharedInstance().newAccountBaseUrl() + "api/orderTransactionLog")
                .tag(this)
                .headers("Authorization", "bearer " + SPUtils.get(getActivity(), "access_token", ""))
                .params("page", pageIndex)
                .params("size", 10)
                .params("type", "1");

        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String str = response.body() + response.code();
                JSONObject jsonObject = JSON.parseObject(response.body());
                int code = response.code();
                // Only status 200 is treated as success, and "data" is parsed as an array of
                // RecordsConsumptionBean.
                if (code == 200) {
                    List<RecordsConsumptionBean> array = JSON.parseArray(jsonObject.getString("data"), RecordsConsumptionBean.class);
                    // An empty page undoes the increment and marks the end of the data. For
                    // example, with three pages loaded, a request for page 4 that returns nothing
                    // resets pageIndex to 3. An empty first page leaves it at 0.
                    if (array.size() == 0) {
                        pageIndex--;
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        dataList.addAll(array);
                    }

                    // Called even for an empty page, so an empty first response ends in the
                    // "暂无消费流水记录" message.
                    fillingData();
                } else {
                    // A non-200 response shows the server's "message" when non-empty, else a
                    // generic network message, and then rolls the page back.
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
                // A failed request shows the generic network message and rolls the page back like
                // a non-200 response.
                super.onError(response);
                ToastUtil.ShowDialog(getActivity(), "网络异常,请稍后重试!");
                pageIndex--;
                completeList();

            }
        });
    }

    private void fillingData() {
        if (dataList.size() == 0) {
            refreshLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText("暂无消费流水记录");
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);

            // The first fill creates the adapter over dataList in "Consumption" mode. Later fills
            // set it again if the list view holds another adapter, and in every later case also
            // send a change notification.
            if (adapter == null) {
                adapter = new RecordsConsumptionAdapter(getActivity(), dataList, "Consumption");
                listView.setAdapter(adapter);
            } else {
                if (listView.getAdapter() != adapter) {
                    listView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Stops only the load-more indicator; visibility and list contents are not touched.
     */
    private void completeList() {
        refreshLayout.finishLoadMore();
    }

}
