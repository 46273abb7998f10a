/*
 * Builds the evidence screen: a two-page pager (a local page and a cloud page) switched only by
 * two tab buttons, a type-filter dropdown and a time-order dropdown, plus a search mode that sends
 * a remark to the server and lists the matching evidence files found on the device. Filter and
 * order choices reach the pages only as LoginSuccessdEvent strings posted on the default EventBus.
 * The chosen filter index and time order are kept in SPUtils under "EVDENCE" and "EVIDENTIME", so
 * the popups reopen at the last choice. onCreateView must run initdata, then initlisteners, then
 * initTabLineWidth, because each step uses views or fields set by the one before.
 */
package cn.ixsarex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.ixsarex.adapter.EvidenceManAdapter;
import cn.ixsarex.adapter.FragmentAdapter;
import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.bean.RemarkBean;
import cn.ixsarex.bean.TsaFileInfo;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.utils.Conts;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.view.CustomViewPager;
import cn.ixsarex.view.VideoPopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * Clicks on the header views go through a NoDoubleClickListener built around this fragment, which
 * hands them to onMultiClick.
 */
public class EvidenceManagementFargment extends BaseFragment implements NoDoubleClick {
    View rootView;
    private TextView aboutevide, myevide, tv_all, tv_paixun;
    private CustomViewPager mPageVp;
    private RelativeLayout rlsearch, rlback, rl_sousou, rl_soubuju, rl_title;
    private EditText ed_serach;
    private int currentIndex;//当前页卡编号
    private RelativeLayout rl_back;
    private LinearLayout layoutAll, layoutTime;
    private FragmentAdapter mFragmentAdapter;
    private List<Fragment> mFragmentList = new ArrayList<>();
    private VideoPopupWindow popupWindow;
    View view_all;
    /**
     * Shared by both dropdowns and refilled before each popup opens, so a popup index maps
     * straight to ChangeEviden or to the time-order branch.
     */
    public List<String> mlist = new ArrayList<>();
    NoDoubleClickListener clickListener;
    /**
     * Read once from "ISEVIDENCEMANGERN" (default "1") in initlisteners. It decides whether a tap
     * on a search result expands the row or returns the file to the activity.
     */
    String sortMode;
    /**
     * Search results. A successful search response clears and refills this list. The adapter is
     * given this same list after sorting, so a row index from the ListView indexes it directly.
     */
    List<TsaFileInfo> fileInfos = new ArrayList<>();
    ListView listView;
    String lastFileType = null;
    String customerId = null;
    /**
     * Stays null until a search returns at least one remark. The expand branch of the item click
     * calls it.
     */
    EvidenceManAdapter evidenceAdapter = null;
    LocalFragment localFragment;
    CloudFragment cloudFragment;
    /**
     * The filter key last posted by ChangeEviden, starting at the "all" key.
     */
    private String mFilter = "ALL_FILTER";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.old_fragment_evidence, container, false);
        // initdata has to come first because initlisteners and initTabLineWidth both dereference
        // the views it looks up.
        initdata();
        initlisteners();
        initTabLineWidth();
        return rootView;
    }

    private void initTabLineWidth() {
        localFragment = new LocalFragment();
        cloudFragment = new CloudFragment();
        mFragmentList.add(localFragment);
        mFragmentList.add(cloudFragment);
        // Pages are held by this fragment's child manager, not the activity's fragment manager.
        mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(), mFragmentList);
        mPageVp.setAdapter(mFragmentAdapter);
        // The page listener is attached after this call, so onPageSelected does not run for the
        // first page. The first tab's colors come from changeText("my") in initlisteners instead.
        mPageVp.setCurrentItem(0);
        mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Both tabs go back to the plain style first, and then only the selected one is
                // highlighted. Position 0 is the myevide tab and position 1 is the aboutevide tab.
                resetTextView();
                switch (position) {
                    case 0:
                        myevide.setTextColor(Color.parseColor("#3988fe"));
                        myevide.setBackgroundColor(Color.parseColor("#ffffff"));
                        break;
                    case 1:
                        aboutevide.setTextColor(Color.parseColor("#3988fe"));
                        aboutevide.setBackgroundColor(Color.parseColor("#ffffff"));
                        break;
                    default:
                        break;
                }
                // Records the selected page index. Page changes come from setCurrentItem calls in
                // onMultiClick, because swiping is switched off in initdata.
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initdata() {
        mPageVp = rootView.findViewById(R.id.id_page_vp);
        myevide = rootView.findViewById(R.id.frgment_myevide);
        aboutevide = rootView.findViewById(R.id.fragment_aboutevide);
        tv_all = rootView.findViewById(R.id.all_zhengju);
        tv_paixun = rootView.findViewById(R.id.time_paixun);
        rlsearch = rootView.findViewById(R.id.rl_search);
        rlback = rootView.findViewById(R.id.rl_evidencembanage_back);
        rl_back = rootView.findViewById(R.id.rl_back1);
        rl_sousou = rootView.findViewById(R.id.rl_sousou);
        rl_soubuju = rootView.findViewById(R.id.rl_soubuju);
        rl_title = rootView.findViewById(R.id.rl_title);
        view_all = rootView.findViewById(R.id.include_viewpager);
        layoutAll = rootView.findViewById(R.id.id_tab_chat_ll);
        layoutTime = rootView.findViewById(R.id.id_tab_chat_l2);
        ed_serach = rootView.findViewById(R.id.ed_sousou);
        listView = rootView.findViewById(R.id.listview);
        //禁止ViewPager左右滑动
        mPageVp.setScanScroll(false);
    }

    private void initlisteners() {
        // One listener instance serves every clickable header view, and onMultiClick tells them
        // apart by view id.
        clickListener = new NoDoubleClickListener(this);
        rlsearch.setOnClickListener(clickListener);
        layoutAll.setOnClickListener(clickListener);
        layoutTime.setOnClickListener(clickListener);
        aboutevide.setOnClickListener(clickListener);
        myevide.setOnClickListener(clickListener);
        rl_back.setOnClickListener(clickListener);
        rl_sousou.setOnClickListener(clickListener);
        rlback.setVisibility(View.INVISIBLE);
        // Puts the screen into its normal, non-search layout, resets the stored filter to index 0
        // and posts the "all" filter event before any page is added.
        ChangeSearch("back");
        changeText("my");
        sortMode = (String) SPUtils.get(getActivity(), "ISEVIDENCEMANGERN", "1");
        // With "1" the order label gets the first text and the "EVIDENCENUM" flag is stored as
        // false. Any other value only sets the other label.
        if (sortMode.equals("1")) {
            tv_paixun.setText("由近及远");
            SPUtils.put(getActivity(), "EVIDENCENUM", false);
        } else {
            tv_paixun.setText("由远及近");
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // These child views are looked up inside the tapped row, so the changes below
                // affect only that row.
                LinearLayout itemLayout = view.findViewById(R.id.item_localfragment_li);
                View frgmentline2 = view.findViewById(R.id.line2);
                ImageView itemDown = view.findViewById(R.id.item_localfragment_imgdown);
                // sortMode is read once, in initlisteners. With "1" a tap expands or collapses the
                // row's detail. The tapped row's own visibility decides whether it opens or closes.
                if (sortMode.equals("1"))
                    if (itemLayout.getVisibility() != View.VISIBLE) {
                        itemLayout.setVisibility(View.VISIBLE);
                        frgmentline2.setVisibility(View.GONE);
                        itemDown.setBackgroundResource(R.mipmap.shouqi);
                        evidenceAdapter.setIsUp(false);
                    } else {
                        itemLayout.setVisibility(View.GONE);
                        frgmentline2.setVisibility(View.VISIBLE);
                        itemDown.setBackgroundResource(R.mipmap.xiala);
                        evidenceAdapter.setIsUp(true);
                    }
                else {
                    // Returns the tapped file's name with type "all" to the host activity through
                    // setResult. Index i relies on fileInfos being the same sorted list the
                    // adapter shows.
                    Bundle bundle = new Bundle();//把要封装的数据先放入到Bundle对象中，然后再将Bundle对象放入到intent对象中
                    Log.e("数据", "tsaList" + fileInfos.toString());
                    bundle.putString("results", fileInfos.get(i).name);
                    bundle.putString("type", "all");
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            }
        });

    }

    /**
     * 切换搜索栏的界面
     */
    private void ChangeSearch(String type) {
        // Only "search" opens search mode. Every other value, including "back", restores the
        // normal layout.
        if (type.equals("search")) {
            view_all.setVisibility(View.GONE);
            rl_title.setVisibility(View.GONE);
            mPageVp.setVisibility(View.GONE);
            rl_soubuju.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // The field is made focusable and focused before showSoftInput, so the keyboard opens
            // for this field.
            ed_serach.setFocusable(true);
            ed_serach.setFocusableInTouchMode(true);
            ed_serach.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(ed_serach, 0);
        } else {
            view_all.setVisibility(View.VISIBLE);
            rl_title.setVisibility(View.VISIBLE);
            mPageVp.setVisibility(View.VISIBLE);
            rl_soubuju.setVisibility(View.GONE);
            // The result list is hidden on both paths. It appears only after a search with
            // results.
            listView.setVisibility(View.GONE);
            // Leaving search always resets the stored filter index to 0 and re-posts the "all"
            // filter. The dropdown, the label and the pages then agree again.
            SPUtils.put(getActivity(), "EVDENCE", 0);
            ChangeEviden(0);
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(ed_serach.getWindowToken(), 0);
        }


    }

    private void changeText(String str) {
        // "my" highlights the first tab and shows the filter bar and search button. Any other
        // string highlights the second tab and hides them; the search button stays in the layout
        // as INVISIBLE.
        if (str.equals("my")) {
            myevide.setTextColor(Color.parseColor("#3988fe"));
            myevide.setBackgroundColor(Color.parseColor("#ffffff"));
            aboutevide.setTextColor(Color.parseColor("#ffffff"));
            aboutevide.setBackgroundColor(Color.parseColor("#3988fe"));
            view_all.setVisibility(View.VISIBLE);
            rlsearch.setVisibility(View.VISIBLE);
        } else {
            aboutevide.setTextColor(Color.parseColor("#3988fe"));
            aboutevide.setBackgroundColor(Color.parseColor("#ffffff"));
            myevide.setTextColor(Color.parseColor("#ffffff"));
            myevide.setBackgroundColor(Color.parseColor("#3988fe"));
            view_all.setVisibility(View.GONE);
            rlsearch.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Gives both tabs the unselected colors. onPageSelected then re-highlights one of them.
     */
    private void resetTextView() {
        myevide.setTextColor(Color.parseColor("#ffffff"));
        aboutevide.setTextColor(Color.parseColor("#ffffff"));
        aboutevide.setBackgroundColor(Color.parseColor("#3988fe"));
        myevide.setBackgroundColor(Color.parseColor("#3988fe"));
    }

    @Override
    public void onMultiClick(View view) {
        // Tab taps update the colors and then move the pager. The page listener recolors again
        // with the same result.
        switch (view.getId()) {
            case R.id.frgment_myevide:
                changeText("my");
                mPageVp.setCurrentItem(0);
                MobclickAgent.onEvent(MyApplication.getContext(), "evidence_myProof");
                break;
            case R.id.fragment_aboutevide:
                changeText("about");
                mPageVp.setCurrentItem(1);
                MobclickAgent.onEvent(MyApplication.getContext(), "evidence_aboutProof");
                break;
            case R.id.rl_back1:
                ChangeSearch("back");
                break;
            case R.id.rl_sousou:
                // The text is trimmed before the empty check, so input made only of spaces is
                // rejected. The network check runs before the empty check.
                String s = ed_serach.getText().toString().trim();
                if (NetWorkUtil.isNetworkConnected(getActivity())) {
                    if (!TextUtils.isEmpty(s)) {
                        getbeizhudata(s);
                    } else {
                        ToastUtil.ShowDialog(getActivity(), "搜索内容不能为空!");
                    }
                } else {
                    ToastUtil.ShowDialog(getActivity(), "当前网络不可用,请联网后重新操作!");
                }

                break;
            case R.id.rl_search:
                ChangeSearch("search");
                MobclickAgent.onEvent(MyApplication.getContext(), "evidence_serach");
                break;
            case R.id.id_tab_chat_ll:
                // The insertion order here must match the position cases in ChangeEviden. For
                // example, index 3 is the video filter.
                mlist.clear();
                mlist.add(0, "全部证据");
                mlist.add(1, "图片证据");
                mlist.add(2, "录音证据");
                mlist.add(3, "录像证据");
                mlist.add(4, "网页证据");
                mlist.add(5, "录屏证据");
                showEvidenResolution(view);
                break;
            case R.id.id_tab_chat_l2:
                // Index 0 and index 1 match the two branches in showEvidenTimeResolution's item
                // listener.
                mlist.clear();
                mlist.add(0, "由远到近");
                mlist.add(1, "由近到远");
                showEvidenTimeResolution(view);
                break;
        }
    }

    private void getbeizhudata(String s) {

        // Every callback branch below dismisses this dialog, including errors and empty results.
        showWaitDialog(getActivity(), "数据加载中");
        TreeMap<String, Object> param = new TreeMap<>();
        // suffix is the per-user folder name that every local path below is built from.
        String suffix = "TSA" + (String) SPUtils.get(getActivity(), "randNo", "");
        customerId = (String) SPUtils.get(getActivity(), "customerId", "");
        // A TreeMap keeps the request parameters sorted by key.
        param.put("uuid", customerId);
        param.put("remark", s);

        RequestPostUrl(getActivity(), UrlConfig.baseROOT, param, "/evidence/record", new BaseFragment.CallBack() {
            @Override
            public void onError(String errorMsg) {
                ToastUtil.ShowDialog(getActivity(), "网络异常,请稍后重试!");
                dismissWaitDialog();
            }

            @Override
            public void onSuccess(String result) {
                // Clearing first makes each successful response replace the earlier results
                // instead of adding to them.
                fileInfos.clear();
                JSONObject objects = JSON.parseObject(result);
                // Any code other than "6000" goes to the message branch, and the result list stays
                // untouched apart from the clear above.
                if (objects.getString("code").equals("6000")) {
                    List<RemarkBean> beans = JSONArray.parseArray(objects.getString("model"), RemarkBean.class);
                    if (beans.size() > 0) {
                        for (RemarkBean remarkBean : beans) {
                            String filename = remarkBean.getFilename();
                            // Each remark's filename picks a folder and a type from its prefix and
                            // extension. A file is added only if it exists under that folder on
                            // the device. For example, "TSA_IMG_1.jpg" is looked up in the picture
                            // folder and added as "photo".
                            if (filename.startsWith("TSA_IMG") && filename.endsWith(".jpg")) {
                                File file = (new File(
                                        Conts.TSA_ROOT_New_personal_PATH + File.separator
                                                + suffix + Conts.TSA_PERSONAL_PICTURE_Suffix
                                                + File.separator + remarkBean.getFilename()));
                                if (file.exists()) {
                                    TsaFileInfo fileInfo = new TsaFileInfo("photo", file);
                                    fileInfo.setRemarks(remarkBean.getRemark());
                                    fileInfos.add(fileInfo);
                                    lastFileType = "photo";
                                }

                            }
                            // Web captures use the web folder and are added with type "photo".
                            // Only lastFileType records them as "web".
                            if (filename.startsWith("TSA_WEB") && filename.endsWith(".jpg")) {
                                File file = (new File(
                                        Conts.TSA_ROOT_New_personal_PATH + File.separator
                                                + suffix + Conts.TSA_PERSONAL_WEB_SUFFIX
                                                + File.separator + remarkBean.getFilename()));
                                if (file.exists()) {
                                    TsaFileInfo fileInfo = new TsaFileInfo("photo", file);
                                    fileInfo.setRemarks(remarkBean.getRemark());
                                    fileInfos.add(fileInfo);
                                    lastFileType = "web";
                                }
                            }
                            // Video files use the video folder and type "video".
                            if (filename.startsWith("TSA_VIDEO") && filename.endsWith(".mp4")) {
                                File file = (new File(
                                        Conts.TSA_ROOT_New_personal_PATH + File.separator
                                                + suffix + Conts.TSA_PERSONAL_VIDEO_Suffix
                                                + File.separator + remarkBean.getFilename()));
                                if (file.exists()) {
                                    TsaFileInfo fileInfo = new TsaFileInfo("video", file);
                                    fileInfo.setRemarks(remarkBean.getRemark());
                                    fileInfos.add(fileInfo);
                                    lastFileType = "video";
                                }
                            }
                            // Screen recordings use the screen folder but are added with type
                            // "video".
                            if (filename.startsWith("TSA_SCREEN") && filename.endsWith(".mp4")) {
                                File file = (new File(
                                        Conts.TSA_ROOT_New_personal_PATH + File.separator
                                                + suffix + Conts.TSA_PERSONAL_SCREEN_SUFFIX
                                                + File.separator + remarkBean.getFilename()));
                                if (file.exists()) {
                                    TsaFileInfo fileInfo = new TsaFileInfo("video", file);
                                    fileInfo.setRemarks(remarkBean.getRemark());
                                    fileInfos.add(fileInfo);
                                    lastFileType = "screen";
                                }
                            }
                            // Recordings ending in .3gpp or .wav both come from the same radio
                            // folder as type "radio". Other extensions with this prefix are
                            // skipped here.
                            if (filename.startsWith("TSA_RECORD")) {

                                if (filename.endsWith(".3gpp")) {
                                    File file = (new File(
                                            Conts.TSA_ROOT_New_personal_PATH + File.separator
                                                    + suffix + Conts.TSA_PERSONAL_RADIO_Suffix
                                                    + File.separator + remarkBean.getFilename()));
                                    if (file.exists()) {
                                        TsaFileInfo fileInfo = new TsaFileInfo("radio", file);
                                        fileInfo.setRemarks(remarkBean.getRemark());
                                        fileInfos.add(fileInfo);
                                        lastFileType = "radio";
                                    }
                                }
                                if (filename.endsWith(".wav")) {
                                    File file = (new File(
                                            Conts.TSA_ROOT_New_personal_PATH + File.separator
                                                    + suffix + Conts.TSA_PERSONAL_RADIO_Suffix
                                                    + File.separator + remarkBean.getFilename()));
                                    if (file.exists()) {
                                        TsaFileInfo fileInfo = new TsaFileInfo("radio", file);
                                        fileInfo.setRemarks(remarkBean.getRemark());
                                        fileInfos.add(fileInfo);
                                        lastFileType = "radio";
                                    }
                                }

                            }
                            // This check does not look at the prefix. Any name ending in .pdf is
                            // looked up in the WAP folder.
                            if (filename.endsWith(".pdf")) {
                                File file = (new File(
                                        Conts.TSA_ROOT_New_personal_PATH + File.separator
                                                + suffix + Conts.TSA_PERSONAL_WAP_Suffix
                                                + File.separator + remarkBean.getFilename()));
                                if (file.exists()) {
                                    TsaFileInfo fileInfo = new TsaFileInfo("pdf", file);
                                    fileInfo.setRemarks(remarkBean.getRemark());
                                    fileInfos.add(fileInfo);
                                    lastFileType = "pdf";
                                }
                            }
                        }
                        // The list is shown whenever the server returned at least one remark, so
                        // it can be empty if none of the files were found locally.
                        listView.setVisibility(View.VISIBLE);
                        // Sorts newest first, by last time, using FilenearComparator.
                        Collections.sort(fileInfos, new FilenearComparator());
                        // A new adapter is built for each search. It gets the search text so it
                        // can work with the matching remark.
                        evidenceAdapter = new EvidenceManAdapter(getActivity(), "all", "local", fileInfos);
                        evidenceAdapter.setRemark(s);
                        listView.setAdapter(evidenceAdapter);
                        dismissWaitDialog();
                    } else {
                        // An empty model leaves fileInfos cleared and hides the list.
                        dismissWaitDialog();
                        ToastUtil.ShowDialog(getActivity(), "没有查出当前备注的证据!");
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    dismissWaitDialog();
                    // The server's message is shown when it is present, and a generic network
                    // message is shown otherwise.
                    if (!TextUtils.isEmpty(objects.getString("message")))
                        ToastUtil.ShowDialog(getActivity(), objects.getString("message"));
                    else
                        ToastUtil.ShowDialog(getActivity(), "网络异常,请稍后重试!");
                }
            }
        });
    }

    /**
     * Returns -1 when o1 is later, 1 when it is earlier and 0 when equal, so later files sort
     * ahead of earlier ones.
     */
    public class FilenearComparator implements Comparator<TsaFileInfo> {
        @Override
        public int compare(TsaFileInfo o1, TsaFileInfo o2) {
            // Example: a file with lasttime 200 against one with 100 returns -1, so the 200 file
            // comes first.
            if (o1.getLasttime() > o2.getLasttime()) {
                return -1;
            }
            if (o1.getLasttime() < o2.getLasttime()) {
                return 1;
            }
            return 0;
        }
    }


    /**
     * 展示弹出框切换证据
     *
     * @param anchor 位置
     */
    private void showEvidenResolution(final View anchor) {
        // A new popup is built on each tap. Its preselected row comes from the stored "EVDENCE"
        // index, which defaults to 0.
        popupWindow = new VideoPopupWindow(getActivity(), mlist);
        popupWindow.setpostion((Integer) SPUtils.get(getActivity(), "EVDENCE", 0));
        popupWindow.setItemSelectListener(new VideoPopupWindow.MItemSelectListener() {
            @Override
            public void onItemClick(int position) {
                // Posts the filter event first, then moves the popup's mark and stores the index
                // so the next popup opens on it.
                ChangeEviden(position);
                popupWindow.setpostion(position);
                SPUtils.put(getActivity(), "EVDENCE", position);
            }
        });
        Tools.showAsDropDown(popupWindow, anchor, 0, -5);
    }

    /**
     * 展示弹出框切换时间排序
     *
     * @param anchor 位置
     */
    private void showEvidenTimeResolution(final View anchor) {
        popupWindow = new VideoPopupWindow(getActivity(), mlist);
        // The order is stored as the string "0" or "1" and parsed back into a row index, with "1"
        // as the default.
        popupWindow.setpostion(Integer.parseInt((String) SPUtils.get(getActivity(), "EVIDENTIME", "1")));
        popupWindow.setItemSelectListener(new VideoPopupWindow.MItemSelectListener() {
            @Override
            public void onItemClick(int position) {
                // Row 0 stores "0" and posts "far". Row 1 stores "1" and posts "near". Any other
                // position changes nothing except the popup mark.
                if (position == 0) {
                    SPUtils.put(getActivity(), "EVIDENTIME", "0");
                    EventBus.getDefault().post(new LoginSuccessdEvent("far"));
                    tv_paixun.setText("由远及近");
                } else if (position == 1) {
                    SPUtils.put(getActivity(), "EVIDENTIME", "1");
                    EventBus.getDefault().post(new LoginSuccessdEvent("near"));
                    tv_paixun.setText("由近到远");
                }
                popupWindow.setpostion(position);
            }
        });
        Tools.showAsDropDown(popupWindow, anchor, 0, -5);
        // The analytics event is sent each time the popup opens, not each time an order is chosen.
        MobclickAgent.onEvent(MyApplication.getContext(), "evidence_time_sort");
    }

    /**
     * 切换证据类型
     *
     * @param position 0.全部证据 1.图片证据 2.录音证据 3.录像证据 4.网页证据 5录屏证据
     */
    private void ChangeEviden(int position) {
        // Maps a dropdown index to a label and a filter key. Positions outside 0–5 fall back to
        // the "all" key. Each call posts the key on the default EventBus so subscribers can
        // filter.
        String all = "";
        switch (position) {
            case 0:
                all = "全部证据";
                mFilter = "ALL_FILTER";
                break;
            case 1:
                all = "图片证据";
                mFilter = "PHOTO_FILTER";
                break;
            case 2:
                all = "录音证据";
                mFilter = "AUDIO_FILTER";
                break;
            case 3:
                all = "录像证据";
                mFilter = "VIDEO_FILTER";
                break;
            case 4:
                all = "网页证据";
                mFilter = "WEB_FILTER";
                break;
            case 5:
                all = "录屏证据";
                mFilter = "SCREEN_FILTER";
                break;
            default:
                all = "全部证据";
                mFilter = "ALL_FILTER";
                break;
        }
        tv_all.setText(all);
        EventBus.getDefault().post(new LoginSuccessdEvent(mFilter));
        MobclickAgent.onEvent(MyApplication.getContext(), "evidence_type_sort");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting to "1" makes the next time-order popup and label start from the default order.
        SPUtils.put(getActivity(), "EVIDENTIME", "1");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the type filter goes back to "all" and the order
        // label is rebuilt from the stored "EVIDENTIME" value.
        if (!hidden) {
            SPUtils.put(getActivity(), "EVDENCE", 0);
            ChangeEviden(0);
            if (SPUtils.get(getActivity(), "EVIDENTIME", "1").equals("1")) {
                tv_paixun.setText("由近到远");
            } else {
                tv_paixun.setText("由远到近");
            }
        }
    }

    public void showdown() {
    }
}
