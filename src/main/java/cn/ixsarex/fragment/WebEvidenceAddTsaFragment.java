/*
 * Lists web evidence records with load-more paging and reacts to EventBus actions for download,
 * delete and detail view. onCreateView inflates the layout, has initview fill the list through
 * getDetail when online, registers with EventBus once and sets the load-more listener. getDetail
 * always builds a new empty dataList, and showAdapter binds it to a fresh WebEvidencelistAdapter,
 * so each load replaces the list and ends the load-more animation. Download and delete requests
 * ask for confirmation through showAdapterAddTsaDialog, except a download on Wi-Fi, which starts
 * at once through startEvidenceDownload and WapDownMethod. onDestroy cancels downloads tagged with
 * this fragment and unregisters from EventBus.
 */
package cn.ixsarex.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.ixsarex.activity.PreviewWebEvidenceActivity;
import cn.ixsarex.adapter.WebEvidencelistAdapter;
import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.utils.Conts;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.view.ShowWapDownPop;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class WebEvidenceAddTsaFragment extends BaseFragment {
    View rootView;
    SmartRefreshLayout smartRefresh;
    RelativeLayout noDataLayout;
    ListView listView;
    /**
     * Set true after the first view creation. It keeps EventBus registration to a single time and
     * lets setUserVisibleHint reload only once the views exist.
     */
    private boolean isPrepared;
    /**
     * Starts at 1 and grows by one on each load-more.
     */
    int pageIndex = 1;
    WebEvidencelistAdapter evidenceAdapter;
    ArrayList<Object> dataList;
    ShowWapDownPop downloadPop;

    /**
     * Passed to every adapter. Its handler is empty, so clicks routed through it have no effect
     * here.
     */
    private WebEvidencelistAdapter.MyClickListener mListener = new WebEvidencelistAdapter.MyClickListener() {

        @Override
        public void myOnClick(String id, View v, View uploadImg) {
        }
    };

    //网页证据下载处理
    private void WapDownMethod(String URL, String filepath, String filename) {
        // Tagged with this fragment so that cancelTag in onDestroy can stop an unfinished
        // download. FileCallback writes the body to filepath/filename.
        GetRequest<File> fileGetRequest = OkGo.<File>get(URL).tag(this);
        fileGetRequest.execute(new FileCallback(filepath, filename) {
            @Override
            public void onStart(Request<File, ? extends Request> request) {
                Log.e("数据", "下载开始");
            }

            @Override
            public void onSuccess(Response<File> response) {
                // Success and error both dismiss the download popup.
                downloadPop.DismissMethod();
                Log.e("数据", "下载完成");
            }

            @Override
            public void onError(Response<File> response) {
                downloadPop.DismissMethod();
                ToastUtil.ShowDialog(getActivity(), "下载失败,请稍后重试!");
                Log.e("数据", "下载错误");
            }

            @Override
            public void downloadProgress(Progress progress) {
                // Logs progress as formatted sizes, for example "1.2 MB/3.4 MB".
                Log.e("进度", Formatter.formatFileSize(getActivity(), progress.currentSize) + "/" + Formatter.formatFileSize(getActivity(), progress.totalSize));
            }
        });
    }

    private void completeList() {
        smartRefresh.finishLoadMore();
    }

    private void getDetail() {
        // Always starts from a new empty list, so earlier rows are discarded on every call.
        dataList = new ArrayList<>();
        showAdapter();
    }

    private void initlistners() {
        //加载更多监听 上拉加载 调用
        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advances the page, then reloads through getDetail, which replaces the list and
                // finishes the load-more state.
                pageIndex++;
                getDetail();
            }
        });
    }

    private void initview() {
        listView = (ListView) rootView.findViewById(R.id.list_view);
        smartRefresh = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        // Pull-to-refresh is turned off, so only load-more remains.
        smartRefresh.setEnableRefresh(false);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.rl_fragment_webevidencestating_nodata);

        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            getDetail();
        } else {
            ToastUtil.ShowDialog(getActivity(), "当前网络不可用,请联网后重新操作!");
            // Finishes the load-more state even when offline, so the layout does not stay in
            // loading.
            completeList();
        }
    }

    private void startEvidenceDownload() {
        // Replaces downloadPop on each call. The download callbacks dismiss whichever popup the
        // field holds when they run.
        downloadPop = new ShowWapDownPop(getActivity());
        // Saves into the personal TSA directory with a trailing separator, under the file name
        // test.jpg.
        WapDownMethod("https://ww3.sinaimg.cn/bmiddle/0071x0aRly1g15zm77hydj30u055sb2a.jpg", Conts.TSA_ROOT_New_personal_PATH + File.separator, "test.jpg");
    }

    private void showAdapterAddTsaDialog(String message, final String type) {
        final AlertDialog bankDialog = new AlertDialog.Builder(getActivity()).create();
        bankDialog.show();
        // Back and outside taps cannot close it. Only the two buttons close it.
        bankDialog.setCancelable(false);
        Window window = bankDialog.getWindow();
        window.setContentView(R.layout.dialog_newconfirm);
        TextView alert_title = (TextView) window.findViewById(R.id.alert_title);
        alert_title.setText("提示");
        TextView alert_content = (TextView) window.findViewById(R.id.alert_content);
        alert_content.setText(message);
        Button confirm = (Button) window.findViewById(R.id.dialog_confirm);
        // "down" labels the button "下载", and any other type gets "确定". Confirm reloads the list
        // and closes the dialog whatever the type, and for "down" also starts the download.
        if (type.equals("down")) {
            confirm.setText("下载");
        } else {
            confirm.setText("确定");
        }
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDetail();
                if (type.equals("down")) {
                    startEvidenceDownload();
                }
                bankDialog.cancel();
            }
        });
        // Cancel only closes the dialog, with no reload and no download.
        window.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bankDialog.cancel();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_webevidencestating, container, false);
        initview();
        // isPrepared survives view re-creation in the same instance, so a second onCreateView does
        // not register again.
        if (!isPrepared) {
            EventBus.getDefault().register(this);
        }
        isPrepared = true;
        initlistners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any download still tagged with this fragment, so its callbacks do not run after
        // destruction.
        OkGo.getInstance().cancelTag(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 只要有登录成功事件，就会走这里
     *
     * @param event
     */
    public void onEvent(LoginSuccessdEvent event) {
        String msg = event.getMsg();
        // The event code is appended to the dialog text. For example, code 3 makes the delete
        // prompt end in "3".
        int positions = event.getCode();
        String dialogtext;
        if (msg.equals("downevidence")) {
            String type = "down";
            // On Wi-Fi the download starts without asking. On any other connection the user must
            // confirm first.
            if (NetWorkUtil.isWifi(getActivity())) {
                startEvidenceDownload();
            } else {
                dialogtext = "您当前不是WIFI网络，由于证据文件过大，可能下载时间过长，消耗流量，建议您在WiFi情况下再下载此条证据。" + positions;
                showAdapterAddTsaDialog(dialogtext, type);
            }
        } else if (msg.equals("deteleevidence")) {
            String type = "detele";
            dialogtext = "是否确定删除此条证据？" + positions;
            showAdapterAddTsaDialog(dialogtext, type);
        } else if (msg.equals("detailsevidence")) {
            Intent intent = new Intent(getActivity(), PreviewWebEvidenceActivity.class);
            // Opens the preview screen with "intenttype" set to false and no record data.
            intent.putExtra("intenttype", false);
            startActivity(intent);
        } else if (msg.equals("evidencelookpdf")) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads whenever the page becomes visible, but only after onCreateView has run, since
        // the views would otherwise still be null.
        if (isPrepared && isVisibleToUser) {
            getDetail();
        }
    }

    protected void showAdapter() {
        // Always shows the list and hides the no-data layout, even when dataList is empty.
        smartRefresh.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        evidenceAdapter = new WebEvidencelistAdapter(getActivity(), dataList, "addtsa", mListener);
        listView.setAdapter(evidenceAdapter);
        completeList();
    }
}
