/*
 * Shows the signed-in user's friends as a list that grows one server page at a time, with a
 * greeting and two header totals. onCreateView binds the views, writes the greeting and requests
 * page 1 if the network is up; after that, each load-more gesture moves currentPage forward and
 * requests the next page. A successful response appends its rows to shareFriendList, and
 * updateListVisibility then shows either the empty layout or the list. A failed or empty response
 * moves currentPage back, so the next load-more asks for the same page again.
 */
package cn.ixsarex.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.ixsarex.adapter.ShareFriendListAdapter;
import cn.ixsarex.bean.ShareFriendListBean;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 好友列表
 */
public class FriendListFragment extends BaseFragment {

    View rootView;
    RelativeLayout noListLayout;
    SmartRefreshLayout refreshLayout;
    TextView usernameView,totalView,countView;
    LinearLayout titleLayout;
    String realName;
    /**
     * Page number sent as "currentPage". It goes up by one before each load-more request and back
     * down by one after an error, a non-"0001" code or an empty list. For example, if page 3 comes
     * back empty the value returns to 2, and the next load-more asks for page 3 again.
     */
    int currentPage=1;
    List<ShareFriendListBean> shareFriendList = new ArrayList<>();
    ListView listView;
    ShareFriendListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_friendlist,container,false);
        initdata();
        initlistners();
        return rootView;
    }

    private void initdata() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Pull-to-refresh is turned off and only load-more is left, so the list is only ever
        // appended to and is never reloaded from page 1.
        refreshLayout.setEnableRefresh(false);
        listView=rootView.findViewById(R.id.list_view);
        noListLayout=rootView.findViewById(R.id.rl_nolist);
        totalView=rootView.findViewById(R.id.tv_num);
        usernameView=rootView.findViewById(R.id.tv_username);
        countView=rootView.findViewById(R.id.tv_timenum);
        titleLayout=rootView.findViewById(R.id.ll_title);
        realName= (String) SPUtils.get(getActivity(),"REAL_NAME","");
        if(TextUtils.isEmpty(realName)){
            usernameView.setText("您好");
        }else {
            usernameView.setText("您好，"+realName);
        }
        if (NetWorkUtil.isNetworkConnected(getActivity())){
            getShareFriendList();
        }else {
            ToastUtil.ShowDialog(getActivity(), "当前网络不可用,请联网后重新操作!");
            // Ends any running load-more animation; the list and empty layouts are left as they
            // are.
            completeList();
        }

    }

    private void initlistners() {
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                currentPage++;
                getShareFriendList();
            }
        });
    }

    private void getShareFriendList() {
        showWaitDialog(getActivity(), "数据加载中");
        TreeMap<String,Object>map=new TreeMap<>();
        map.put("uuid", SPUtils.get(getActivity(),"customerId",""));
        map.put("currentPage",String.valueOf(currentPage));
        // Each request asks for 10 rows.
        map.put("pageSize",String.valueOf(10));
        RequestPostUrl(getActivity(), UrlConfig.baseROOT, map, "/cus/friends", new CallBack() {
            @Override
            public void onSuccess(String result) {
                dismissWaitDialog();
                JSONObject response= JSON.parseObject(result);
                // "0001" is the only code treated as success; any other code shows the server's
                // "message" instead.
                if(response.getString("code").equals("0001")){
                    JSONObject model=JSON.parseObject(response.getString("model"));
                    // The header totals are set only from the page-1 response, so later pages
                    // never overwrite them.
                    if(currentPage==1){
                        totalView.setText(Html.fromHtml( "<font color='#3988fe' size='13'><big><big>" + model.getString("total") + "</big></big></font>人"));
                        countView.setText( Html.fromHtml( "<font color='#3988fe' size='13'><big><big>" + model.getString("count") + "</big></big></font>次"));
                    }
                    // An empty "list" string means there are no more rows: the page number is
                    // moved back and the footer is put into its no-more-data state.
                    if (model.getString("list").length()==0){
                        currentPage--;
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    else {
                        List<ShareFriendListBean> list=JSONObject.parseArray(model.getString("list"),ShareFriendListBean.class);
                        shareFriendList.addAll(list);
                    }
                    // Runs after both branches, so an empty first page still switches to the
                    // no-list layout.
                    updateListVisibility();
                }else {
                    ToastUtil.ShowDialog(getActivity(),response.getString("message"));
                    currentPage--;
                    completeList();
                    dismissWaitDialog();
                }
            }

            @Override
            public void onError(String reason) {
                currentPage--;
                completeList();
                dismissWaitDialog();
                ToastUtil.ShowDialog(getActivity(),"网络异常,请稍后重试!");
            }
        });
    }

    private void completeList() {
        refreshLayout.finishLoadMore();
    }

    /**
     * With no rows, the list and title are hidden and the empty layout is shown. Otherwise the
     * list is shown and the load-more animation ends.
     */
    protected  void updateListVisibility() {
        if (shareFriendList.size()==0) {
            refreshLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            noListLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            noListLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            // The adapter is built once over the shareFriendList object itself. Later pages add to
            // that same list, so a notify call is enough to show them.
            if (adapter == null) {
                adapter = new ShareFriendListAdapter(getActivity(),shareFriendList);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            refreshLayout.finishLoadMore();
        }
    }
}
