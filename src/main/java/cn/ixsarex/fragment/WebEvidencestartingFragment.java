/*
 * Shows the "starting" variant of the web evidence list, with a load-more gesture and a confirm
 * dialog raised by adapter row actions. onCreateView inflates the layout and calls initview, which
 * builds the list when online or shows a network dialog otherwise. It then sets isPrepared, so
 * setUserVisibleHint can rebuild the list each time the page is shown. Every rebuild goes
 * getDetail then loadList, with a fresh dataList and a fresh adapter. This fragment does not
 * subscribe to EventBus; row actions reach it only through mListener.
 */
package cn.ixsarex.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.ixsarex.adapter.WebEvidencelistAdapter;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.ToastUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.taldavo.tsa.R;

import java.util.ArrayList;

/**
 * 申请中
 */

public class WebEvidencestartingFragment extends BaseFragment {
    //资源文件
    View rootView;
    RelativeLayout noDataLayout;
    //列表数据集合
    ArrayList<Object> dataList;
    WebEvidencelistAdapter adapter;
    SmartRefreshLayout refreshLayout;
    ListView listView;
    private boolean isPrepared;
    int pageIndex = 1;

    //创建adapter回调
    private WebEvidencelistAdapter.MyClickListener mListener = new WebEvidencelistAdapter.MyClickListener() {
        @Override
        public void myOnClick(String balance, View v, View view2) {

            // Only the "evidencedetele" action opens a dialog, and any other action string is
            // ignored. balance must not be null, because equals is called on it.
            if (balance.equals("evidencedetele")) {
                showAdapterDialog("是否确定取消", "evidencedetele");
            }
        }
    };

    //加载更多结束
    private void completeList() {
        // Ends the load-more footer animation after a rebuild, or after the offline notice.
        refreshLayout.finishLoadMore();
    }

    //获取详情 列表数据
    private void getDetail() {
        // A fresh empty list on every call, so no rows carry over from an earlier call into the
        // new adapter.
        dataList = new ArrayList<>();
        loadList();
    }

    private void initlistners() {
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshlayout) {
                // The page counter goes up before the rebuild. It starts at 1, so the first
                // load-more makes it 2.
                pageIndex++;
                getDetail();
            }
        });
    }

    private void initview() {
        listView = (ListView) rootView.findViewById(R.id.list_view);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        // Pull-down refresh is turned off, and only load-more stays active.
        refreshLayout.setEnableRefresh(false);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.rl_fragment_webevidencestating_nodata);
        // When offline no list is built at all; the network dialog is shown and the footer is
        // stopped.
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            getDetail();
        } else {
            ToastUtil.ShowDialog(getActivity(), "当前网络不可用,请联网后重新操作!");
            completeList();
        }
    }

    private void showAdapterDialog(String alerttitle, String typestring) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView tvdialogtitle = (TextView) dialog.getWindow().findViewById(R.id.alert_title);
        tvdialogtitle.setText("提示");
        TextView tvconfirm = (TextView) dialog.getWindow().findViewById(R.id.alert_content);
        tvconfirm.setText(alerttitle);
        // Both buttons only close the dialog, and setCancelable(false) means back presses and
        // outside taps do not close it.
        dialog.getWindow().findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_webevidencestating, container, false);
        initview();
        // Set after initview, so visibility hints that come before the views exist do not call
        // getDetail.
        isPrepared = true;
        initlistners();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("数据", isVisibleToUser + "isVisibleToUser");
        // Rebuilds on every switch to visible once the view is ready, so each visit starts from an
        // empty list.
        if (isPrepared && isVisibleToUser) {
            getDetail();
        }
    }
    protected void loadList() {
        refreshLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        // Built with the "starting" mode string and mListener, which is how row actions such as
        // "evidencedetele" reach this fragment.
        adapter = new WebEvidencelistAdapter(getActivity(), dataList, "starting",mListener);
        listView.setAdapter(adapter);
        completeList();
    }
}
