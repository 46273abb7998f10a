/*
 * Shows a paged list of arrears records fetched from the account server's api/owe/search endpoint.
 * onCreateView inflates the layout, and initData looks up the views and requests page 1, or when
 * offline only stops the loader. initListeners then makes each load-more gesture request the next
 * page. Each non-empty page is appended to dataList, which the ArrearsAdapter reads by reference,
 * and fillingData switches between the list and an empty-state message. pageIndex is raised before
 * each load-more request and lowered again after an empty or failed response, so the next gesture
 * asks for that page number again.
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

import cn.ixsarex.adapter.ArrearsAdapter;
import cn.ixsarex.bean.ArrearsBean;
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

public class ArrearsFragment extends BaseFragment {

    /** HeadlessFragmentStackActivity builds the fragment with it. */
    public static ArrearsFragment newInstance() {
        return new ArrearsFragment();
    }

    View rootView;

    ListView listView;
    ArrearsAdapter adapter;

    SmartRefreshLayout refreshLayout;

    RelativeLayout noDataLayout;
    TextView noDataText;

    /**
     * 1-based number of the page most recently requested, sent as the "page" parameter.
     */
    int pageIndex = 1;
    /**
     * Accumulates every loaded page in order; the adapter is built on this same list object.
     */
    List<ArrearsBean> dataList = new ArrayList<ArrearsBean>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.item_consumption, container, false);

        // initData has to run first because initListeners uses refreshLayout, which initData looks
        // up.
        initData();
        initListeners();

        return rootView;
    }

    private void initData() {
        noDataLayout = rootView.findViewById(R.id.item_consumption_no_data);
        listView = rootView.findViewById(R.id.list_view);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        // Pull-down refresh is off; paging only happens through load-more at the bottom of the
        // list.
        refreshLayout.setEnableRefresh(false);
        noDataText = rootView.findViewById(R.id.item_consumption_no_data_tv);

        // The fragment's fields outlive its view, so a rebuilt view starts again from page 1 with
        // no rows left from before.
        dataList.clear();
        pageIndex = 1;
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            getData();
        } else {
            ToastUtil.ShowDialog(getActivity(), "当前网络不可用,请联网后重新操作!");
            // Offline, only the loader is stopped; fillingData is not called, so the empty-state
            // message is not shown either.
            completeList();
        }
    }

    private void initListeners() {

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                // For example, after page 1 has loaded, the gesture sets pageIndex to 2 and
                // requests page 2.
                pageIndex++;
                getData();

            }
        });

    }

    private void getData() {

        // Requests pages of 10 records, authorised with a bearer token read from the stored
        // "access_token" value.
        GetRequest getRequest = OkGo.get(RestManager.sharedInstance().newAccountBaseUrl() + "api/owe/search")
                .tag(this)
                .headers("Authorization", "bearer " + SPUtils.get(getActivity(), "access_token", ""))
                .params("page", pageIndex)
                .params("size", 10);

        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String str = response.body() + response.code();
                JSONObject jsonObject = JSON.parseObject(response.body());
                int code = response.code();
                // Only HTTP status 200 counts as success; the body's "data" field is parsed as an
                // array of ArrearsBean.
                if (code == 200) {
                    List<ArrearsBean> array = JSON.parseArray(jsonObject.getString("data"), ArrearsBean.class);
                    // An empty page undoes the increment and tells the layout there is nothing
                    // more to load. For example, with pages 1 and 2 loaded, a gesture raises
                    // pageIndex to 3; if page 3 comes back empty it drops back to 2. An empty
                    // first page leaves it at 0.
                    if (array.size() == 0) {
                        pageIndex--;
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        dataList.addAll(array);
                    }

                    // Runs for empty pages too, so an empty first page ends in the "暂无欠费记录"
                    // empty-state message.
                    fillingData();
                } else {
                    // Any other status shows the server's "message" text when present, otherwise a
                    // generic network message, and then undoes the page increment.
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
            noDataText.setText("暂无欠费记录");
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);

            // The first fill creates the adapter over dataList. If the list view holds some other
            // adapter, ours is set again, which redraws from dataList. Otherwise a change
            // notification is enough.
            if (adapter == null) {
                adapter = new ArrearsAdapter(getActivity(), dataList);
                listView.setAdapter(adapter);
            } else if (listView.getAdapter() != adapter) {
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Only ends the load-more indicator, leaving the list and the empty state as they are.
     */
    private void completeList() {
        refreshLayout.finishLoadMore();
    }

}
