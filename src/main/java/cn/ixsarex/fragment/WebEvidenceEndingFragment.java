/*
 * Shows one tab of web evidence records in a list that has a load-more gesture but no
 * pull-to-refresh, and reacts to LoginSuccessdEvent posts by asking for confirmation or opening
 * the preview screen. onCreateView inflates the layout and calls initview, which builds the list
 * when online or shows a network dialog otherwise. It then registers with the default EventBus and
 * sets isPrepared, after which setUserVisibleHint may rebuild the list. Each rebuild goes
 * getDetail then loadList, swapping in a new adapter over a fresh dataList and ending any
 * load-more in progress.
 */
package cn.ixsarex.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.ixsarex.activity.PreviewWebEvidenceActivity;
import cn.ixsarex.adapter.WebEvidencelistAdapter;
import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.ToastUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 已终止
 */

public class WebEvidenceEndingFragment extends BaseFragment {
    //资源文件
    View rootView;
    RelativeLayout noDataLayout;
    //列表数据
    ArrayList<Object> dataList;
    WebEvidencelistAdapter adapter;
    SmartRefreshLayout refreshLayout;
    ListView listView;
    private boolean isPrepared;
    /**
     * Page counter that starts at 1; each load-more gesture adds one before getDetail runs.
     */
    int pageIndex = 1;

    //创建适配器回调
    private WebEvidencelistAdapter.MyClickListener mListener = new WebEvidencelistAdapter.MyClickListener() {
        // Handed to every adapter this fragment creates; its callback body is empty, so row clicks
        // reported through it change nothing here.
        @Override
        public void myOnClick(String balance, View v, View view2) {
        }
    };

    //加载更多结束
    private void completeList() {
        // Stops the load-more footer animation; called after each list rebuild and on the offline
        // path, so the footer stops spinning either way.
        refreshLayout.finishLoadMore();
    }

    private void getDetail() {
        // A new empty list on each call, so the adapter built in loadList never sees rows left
        // over from a previous call.
        dataList = new ArrayList<>();
        loadList();
    }

    private void initlistners() {

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshlayout) {
                pageIndex++;
                getDetail();
            }
        });
    }


    private void initview() {
        listView = (ListView) rootView.findViewById(R.id.list_view);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        // Only load-more stays enabled; the pull-down gesture is switched off.
        refreshLayout.setEnableRefresh(false);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.rl_fragment_webevidencestating_nodata);
        // The three views must be looked up first, because getDetail and completeList use
        // listView, refreshLayout and noDataLayout.
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            getDetail();
        } else {
            ToastUtil.ShowDialog(getActivity(), "当前网络不可用,请联网后重新操作!");
            completeList();
        }
    }

    private void showAdapterAddTsaDialog(String alerttitle, String typestring) {
        // show() runs before setContentView so the AlertDialog has built its window; the
        // dialog_newconfirm layout then replaces that content, and the lookups below search it.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView tvdialogtitle = (TextView) dialog.getWindow().findViewById(R.id.alert_title);
        tvdialogtitle.setText("提示");
        TextView tvconfirm = (TextView) dialog.getWindow().findViewById(R.id.alert_content);
        tvconfirm.setText(alerttitle);
        dialog.getWindow().findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming rebuilds the list through getDetail and then closes the dialog;
                // cancelling only closes it, and setCancelable(false) stops back presses and
                // outside taps from closing it.
                getDetail();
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
        // The isRegistered guard stops a recreated view from registering the same subscriber
        // twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Set only after initview, so a visibility hint that arrives before the views exist cannot
        // reach getDetail.
        isPrepared = true;
        initlistners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy rather than onDestroyView, so events can still arrive while
        // the view is gone.
        EventBus.getDefault().unregister(this);
    }

    //EventBus 事件回调
    public void onEvent(LoginSuccessdEvent event) {
        // msg picks the action: "guhua" and "detele" open a confirm dialog whose text ends with
        // the event code (code 12 appends "12"), and "details" opens PreviewWebEvidenceActivity.
        // Any other msg is ignored.
        String msg = event.getMsg();
        int  proomid = event.getCode();
        String titlestring = "";
        String typestring = "";
        if (msg.equals("guhua")) {
            titlestring = "是否确定固化此条证据？如固化成功后，请到已固话列表中下载。"+proomid;
            typestring = "guhua";
            showAdapterAddTsaDialog(titlestring, typestring);
        }
        if (msg.equals("detele")) {
            titlestring = "是否确定放弃此条证据？"+proomid;
            typestring = "detele";
            showAdapterAddTsaDialog(titlestring, typestring);
        }
        if (msg.equals("details")) {
            Intent intent = new Intent(getActivity(), PreviewWebEvidenceActivity.class);
            intent.putExtra("intenttype",true);
            startActivity(intent);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Rebuilds the list each time this page becomes visible, but only once onCreateView has
        // set isPrepared. Earlier hints, which a pager may send before the view exists, are
        // ignored.
        if (isPrepared && isVisibleToUser) {
            getDetail();
        }
    }


    protected void loadList() {
        refreshLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        // A new adapter is built over the current dataList with the "ending" mode string and
        // mListener, replacing the previous adapter instead of updating it.
        adapter = new WebEvidencelistAdapter(getActivity(), dataList, "ending",mListener);
        listView.setAdapter(adapter);
        completeList();

    }
}
