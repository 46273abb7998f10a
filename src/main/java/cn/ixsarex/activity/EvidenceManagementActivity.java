/*
 * Runs the evidence screen: two tab pages in a pager, a menu for evidence type, a menu for time
 * order, and a search by remark. Filter and order choices are stored through SPUtils. They are
 * announced on the default EventBus as a LoginSuccessdEvent carrying a filter or order string. A
 * search sends the remark to the server and keeps only returned records whose file exists in the
 * user's local folder. It sorts those newest first and lists them. The mFilter value set by the
 * type menu is read again when search results arrive, so one filter governs both the pages and the
 * search list.
 */
package cn.ixsarex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.ixsarex.adapter.EvidenceManAdapter;
import cn.ixsarex.adapter.FragmentAdapter;
import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.bean.RemarkBean;
import cn.ixsarex.bean.TsaFileInfo;
import cn.ixsarex.fragment.CloudFragment;
import cn.ixsarex.fragment.LocalFragment;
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
import com.githang.statusbar.StatusBarCompat;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * Clicks from the registered views reach onMultiClick through the NoDoubleClickListener built with
 * this activity.
 */
public class EvidenceManagementActivity extends BaseActivity implements NoDoubleClick {

    private CustomViewPager mPageVp;//ViewPager
    private List<Fragment> mFragmentList = new ArrayList<>();//定义要装fragment的列表
    private FragmentAdapter mFragmentAdapter;//ViewPager的适配器
    private int currentIndex; //ViewPager 下标
    private TextView myevide, aboutevide, tv_all, tv_paixun; //我的证据
    LocalFragment localFragment;//本地证据
    CloudFragment cloudFragment;
    /**
     * Holds the menu opened most recently. Each opening replaces it, and the item listeners read
     * this field to move the marked row of the menu on screen.
     */
    VideoPopupWindow popupWindow;
    /**
     * Item list shared by both menus. Each menu click clears and refills it, so the index order
     * written there is the order the item listeners compare positions against.
     */
    public List<String> mlist = new ArrayList<>();
    private RelativeLayout rlsearch, rl_back, rl_soubuju, rl_title, rl_sousou, rlback;
    private LinearLayout layoutAll, layoutTime;//选证据
    private EditText ed_serach;
    ListView listView;
    View viewPagerContainer;

    /**
     * Read once from the ISEVIDENCEMANGERN preference, default "1". With "1", tapping a search
     * result expands or collapses it; any other value hands the tapped file name back as the
     * activity result.
     */
    String sortFlag;
    /**
     * Current type filter, one of the six strings assigned in ChangeEviden. It starts as all
     * evidence and is read again when a search response is handled.
     */
    private String mFilter = "ALL_FILTER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_fragment_evidence);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        // Views are looked up before listeners are attached, and the fragments are created last.
        // So the all-evidence event posted from initlisteners goes out before the fragments exist.
        initdata();
        initlisteners();
        initTabLineWidth();
    }


    /**
     * rlback (rl_back) and rl_back (rl_back1) are two different views despite the similar names;
     * only rl_back1 gets the click listener.
     */
    private void initdata() {

        mPageVp = (CustomViewPager) findViewById(R.id.id_page_vp);
        myevide = (TextView) findViewById(R.id.frgment_myevide);
        aboutevide = (TextView) findViewById(R.id.fragment_aboutevide);

        tv_all = (TextView) findViewById(R.id.all_zhengju);
        tv_paixun = (TextView) findViewById(R.id.time_paixun);
        rlsearch = (RelativeLayout) findViewById(R.id.rl_search);
        rlback = (RelativeLayout) findViewById(R.id.rl_back);

        rl_back = (RelativeLayout) findViewById(R.id.rl_back1);
        rl_sousou = (RelativeLayout) findViewById(R.id.rl_sousou);
        rl_soubuju = (RelativeLayout) findViewById(R.id.rl_soubuju);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        viewPagerContainer = findViewById(R.id.include_viewpager);
        layoutAll = (LinearLayout) findViewById(R.id.id_tab_chat_ll);
        layoutTime = (LinearLayout) findViewById(R.id.id_tab_chat_l2);
        ed_serach = (EditText) findViewById(R.id.ed_sousou);
        listView = (ListView) findViewById(R.id.evidence_list);

        mPageVp.setScanScroll(false);

        rlback.setVisibility(View.VISIBLE);

        // The posted task runs on the main thread after onCreate has returned, so after the
        // fragments are created. It re-announces the all-evidence filter and sets the order label
        // from the stored EVIDENTIME value, where "1" is near-to-far.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new LoginSuccessdEvent("ALL_FILTER"));

                String sortOrder = (String) SPUtils.get(EvidenceManagementActivity.this, "EVIDENTIME", "1");
                if (sortOrder.equals("1")) {
                    tv_paixun.setText("由近到远");
                } else {
                    tv_paixun.setText("由远到近");
                }
            }
        }, 100);

    }

    private void initlisteners() {

        clickListener = new NoDoubleClickListener(this);

        rlsearch.setOnClickListener(clickListener);
        layoutAll.setOnClickListener(clickListener);
        layoutTime.setOnClickListener(clickListener);
        aboutevide.setOnClickListener(clickListener);
        myevide.setOnClickListener(clickListener);
        rl_back.setOnClickListener(clickListener);
        rl_sousou.setOnClickListener(clickListener);

        // Starts in the normal, non-search layout. This also stores filter position 0 and posts
        // the all-evidence event through ChangeEviden.
        ChangeSearch("back");

        changeText("my");
        sortFlag = (String) SPUtils.get(this, "ISEVIDENCEMANGERN", "1");
        String sortOrder = (String) SPUtils.get(this, "EVIDENTIME", "1");

        // In the expand/collapse mode, the EVIDENCENUM preference is set to false.
        if (sortFlag.equals("1")) {
            SPUtils.put(EvidenceManagementActivity.this, "EVIDENCENUM", false);
        }
        if (sortOrder.equals("1")) {
            tv_paixun.setText("由近及远");
        } else {
            tv_paixun.setText("由远及近");
        }

        // Only rows of the search result list land here. The position indexes fileInfos, the same
        // list the adapter was built from.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                LinearLayout linearLayout = view.findViewById(R.id.item_localfragment_li);
                View line = view.findViewById(R.id.line2);
                ImageView imageView = view.findViewById(R.id.item_localfragment_imgdown);
                if (sortFlag.equals("1")) {
                    // The touched row's own visibility decides whether it expands or collapses.
                    if (linearLayout.getVisibility() != View.VISIBLE) {
                        // 展开证据
                        linearLayout.setVisibility(View.VISIBLE);
                        line.setVisibility(View.GONE);
                        imageView.setBackgroundResource(R.mipmap.shouqi);
                        evidenceAdapter.setIsUp(false);
                    } else {
                        //收起证据
                        linearLayout.setVisibility(View.GONE);
                        line.setVisibility(View.VISIBLE);
                        imageView.setBackgroundResource(R.mipmap.xiala);
                        evidenceAdapter.setIsUp(true);
                    }
                } else {
                    // In the other mode, the tapped record's file name and the type "all" are set
                    // as a RESULT_OK result.
                    Bundle bundle = new Bundle();
                    bundle.putString("results", fileInfos.get(position).name);
                    bundle.putString("type", "all");
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                }
            }
        });

    }

    /**
     * The chosen tab gets blue text on white and the other gets white on blue. "my" shows the
     * pager container and search entry. Any other value hides the container and makes the search
     * entry INVISIBLE, which keeps its space in the layout.
     */
    private void changeText(String tab) {
        if (tab.equals("my")) {
            myevide.setTextColor(Color.parseColor("#3988fe"));
            myevide.setBackgroundColor(Color.parseColor("#ffffff"));
            aboutevide.setTextColor(Color.parseColor("#ffffff"));
            aboutevide.setBackgroundColor(Color.parseColor("#3988fe"));
            viewPagerContainer.setVisibility(View.VISIBLE);
            rlsearch.setVisibility(View.VISIBLE);
        } else {
            aboutevide.setTextColor(Color.parseColor("#3988fe"));
            aboutevide.setBackgroundColor(Color.parseColor("#ffffff"));
            myevide.setTextColor(Color.parseColor("#ffffff"));
            myevide.setBackgroundColor(Color.parseColor("#3988fe"));
            viewPagerContainer.setVisibility(View.GONE);
            rlsearch.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Page 0 is the LocalFragment and page 1 the CloudFragment; the tab clicks in onMultiClick
     * rely on this order. The page listener restyles the tab labels and records the selected index
     * whenever the page changes.
     */
    private void initTabLineWidth() {
        localFragment = new LocalFragment();
        cloudFragment = new CloudFragment();
        mFragmentList.add(localFragment);
        mFragmentList.add(cloudFragment);
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mPageVp.setAdapter(mFragmentAdapter);//给ViewPager设置适配器
        mPageVp.setCurrentItem(0);//设置当前页面
        mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Both labels are first set to the unselected style, so only the label of the
                // selected page ends up highlighted.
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
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void resetTextView() {
        myevide.setTextColor(Color.parseColor("#ffffff"));
        aboutevide.setTextColor(Color.parseColor("#ffffff"));
        aboutevide.setBackgroundColor(Color.parseColor("#3988fe"));
        myevide.setBackgroundColor(Color.parseColor("#3988fe"));
    }


    @Override
    public void onMultiClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_aboutevide:
                changeText("about");
                mPageVp.setCurrentItem(1);
                break;
            case R.id.frgment_myevide:
                changeText("my");
                mPageVp.setCurrentItem(0);
                break;
            case R.id.rl_search:
                // 搜索功能
                ChangeSearch("search");
                break;
            case R.id.id_tab_chat_ll: {
                // 选证据
                mlist.clear();
                mlist.add(0, "全部证据");
                mlist.add(1, "图片证据");
                mlist.add(2, "录音证据");
                mlist.add(3, "录像证据");
                mlist.add(4, "网页证据");
                mlist.add(5, "录屏证据");
                showEvidenResolution(view);
                break;
            }
            case R.id.id_tab_chat_l2: {
                //时间排序
                mlist.clear();
                // Index 0 is far-to-near and index 1 is near-to-far, matching the stored
                // EVIDENTIME values "0" and "1".
                mlist.add(0, "由远到近");
                mlist.add(1, "由近到远");
                showEvidenTimeResolution(view);
                break;
            }
            case R.id.rl_back1:
                // 返回功能
                ChangeSearch("back");
                break;
            case R.id.rl_sousou:
                //按备注搜索证据
                String keyword = ed_serach.getText().toString().trim();

                if (NetWorkUtil.isNetworkConnected(this)) {
                    if (!TextUtils.isEmpty(keyword)) {
                        getbeizhudata(keyword);
                    } else {
                        ToastUtil.ShowDialog(EvidenceManagementActivity.this, "搜索内容不能为空!");
                    }
                } else {
                    ToastUtil.ShowDialog(EvidenceManagementActivity.this, "当前网络不可用,请联网后重新操作!");
                }

                break;

            default:
                break;
        }
    }

    /**
     * Any action other than "search" restores the normal layout. Search mode hides the title,
     * pager and result list, shows the search bar, and gives the edit field focus with the soft
     * keyboard.
     */
    private void ChangeSearch(String action) {
        if (action.equals("search")) {
            viewPagerContainer.setVisibility(View.GONE);
            rl_title.setVisibility(View.GONE);
            mPageVp.setVisibility(View.GONE);
            rl_soubuju.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            ed_serach.setFocusable(true);
            ed_serach.setFocusableInTouchMode(true);
            ed_serach.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(ed_serach, 0);
        } else {
            viewPagerContainer.setVisibility(View.VISIBLE);
            rl_title.setVisibility(View.VISIBLE);
            mPageVp.setVisibility(View.VISIBLE);
            rl_soubuju.setVisibility(View.GONE);
            // Leaving search hides the results and resets the filter to all evidence, both the
            // stored position and the posted event. It then hides the keyboard.
            listView.setVisibility(View.GONE);
            SPUtils.put(this, "EVDENCE", 0);
            ChangeEviden(0);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ed_serach.getWindowToken(), 0);
        }
    }

    /**
     * The stored EVIDENTIME string is parsed as the marked row, which works because "0" and "1"
     * equal the menu indices. Choosing 0 stores "0" and posts "far"; choosing 1 stores "1" and
     * posts "near". Each choice also relabels the order text.
     */
    private void showEvidenTimeResolution(View view) {
        popupWindow = new VideoPopupWindow(this, mlist);
        popupWindow.setpostion(Integer.parseInt((String) SPUtils.get(this, "EVIDENTIME", "1")));
        popupWindow.setItemSelectListener(new VideoPopupWindow.MItemSelectListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0) {
                    SPUtils.put(EvidenceManagementActivity.this, "EVIDENTIME", "0");
                    EventBus.getDefault().post(new LoginSuccessdEvent("far"));
                    tv_paixun.setText("由远及近");
                } else if (position == 1) {
                    SPUtils.put(EvidenceManagementActivity.this, "EVIDENTIME", "1");
                    EventBus.getDefault().post(new LoginSuccessdEvent("near"));
                    tv_paixun.setText("由近到远");
                }
                popupWindow.setpostion(position);

            }
        });
        Tools.showAsDropDown(popupWindow, view, 0, -5);
    }

    /**
     * EVDENCE is stored as an Integer position, so it is cast without parsing. A choice applies
     * the filter, moves the mark, and stores the position so the next opening marks the same row.
     */
    private void showEvidenResolution(View view) {
        popupWindow = new VideoPopupWindow(this, mlist);
        popupWindow.setpostion((Integer) SPUtils.get(this, "EVDENCE", 0));
        popupWindow.setItemSelectListener(new VideoPopupWindow.MItemSelectListener() {
            @Override
            public void onItemClick(int position) {
                ChangeEviden(position);
                popupWindow.setpostion(position);
                SPUtils.put(EvidenceManagementActivity.this, "EVDENCE", position);

            }
        });
        Tools.showAsDropDown(popupWindow, view, 0, -5);

    }

    /**
     * Position 0 and any value outside 1 to 5 fall to the default, giving the all-evidence filter.
     * The label, mFilter and the posted event change together; for example, position 2 shows the
     * recording label and posts AUDIO_FILTER.
     */
    private void ChangeEviden(int position) {
        String name = null;
        switch (position) {
            default:
                name = "全部证据";
                mFilter = "ALL_FILTER";
                break;
            case 1:
                name = "图片证据";
                mFilter = "PHOTO_FILTER";
                break;
            case 2:
                name = "录音证据";
                mFilter = "AUDIO_FILTER";
                break;
            case 3:
                name = "录像证据";
                mFilter = "VIDEO_FILTER";
                break;
            case 4:
                name = "网页证据";
                mFilter = "WEB_FILTER";
                break;
            case 5:
                name = "录屏证据";
                mFilter = "SCREEN_FILTER";
                break;
        }
        tv_all.setText(name);
        EventBus.getDefault().post(new LoginSuccessdEvent(mFilter));
    }

    NoDoubleClickListener clickListener;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The time order is reset to "1" on destroy, so each new opening starts near-to-far
        // whatever was chosen last.
        SPUtils.put(EvidenceManagementActivity.this, "EVIDENTIME", "1");
    }

    /**
     * Created anew for each non-empty search response and null before the first one. The result
     * list is only made visible in the same step that sets it.
     */
    EvidenceManAdapter evidenceAdapter = null;
    /**
     * Search results. Each successful response clears the list, fills it in server order, and then
     * sorts it.
     */
    List<TsaFileInfo> fileInfos = new ArrayList<>();
    String fileType = null;

    /**
     * Sends the user id stored as customerId and the remark to the record endpoint. The wait
     * dialog shown first is dismissed in every branch of both callbacks.
     */
    private void getbeizhudata(final String remark) {
        showWaitDialog(this, "数据加载中");
        TreeMap<String, Object> maps = new TreeMap<>();
        String userId = (String) SPUtils.get(EvidenceManagementActivity.this, "customerId", "");
        // Local evidence sits in a per-user folder named TSA followed by the stored randNo value.
        // This name is joined with a type suffix and the file name to find each record on disk.
        String folderName = "TSA" + (String) SPUtils.get(EvidenceManagementActivity.this, "randNo", "");
        maps.put("uuid", userId);
        maps.put("remark", remark);
        RequestPostUrl(this, UrlConfig.baseROOT, maps, "/evidence/record", new BaseActivity.CallBack() {
            @Override
            public void onError(String str) {
                ToastUtil.ShowDialog(EvidenceManagementActivity.this, "网络异常,请稍后重试!");
                dismissWaitDialog();
            }

            @Override
            public void onSuccess(String str) {
                fileInfos.clear();

                JSONObject json = JSON.parseObject(str);
                String code = json.getString("code");
                // Only code "6000" counts as success. Otherwise the server's message is shown, or
                // a generic network error when that message is empty.
                if (code.equals("6000")) {
                    String successdata = json.getString("model");
                    List<RemarkBean> beans = JSONArray.parseArray(successdata, RemarkBean.class);
                    if (beans.size() > 0) {
                        for (RemarkBean bean : beans) {
                            String remarkname = bean.getFilename();
                            String everyevidencefile = "";
                            String properties = "";
                            {
                                // The filter in effect when the response arrives decides which
                                // records are kept. Each record is kept only if its file name has
                                // the prefix and extension of that type. Under the all-evidence
                                // filter the type is taken from the file name.
                                switch ("ALL_FILTER".equals(mFilter) ? filterForName(remarkname) : mFilter) {
                                    case "PHOTO_FILTER":
                                        if (remarkname.startsWith("TSA_IMG") && remarkname.endsWith(".jpg")) {
                                            everyevidencefile = Conts.TSA_ROOT_New_personal_PATH + File.separator + folderName + Conts.TSA_PERSONAL_PICTURE_Suffix + File.separator + bean.getFilename();
                                            properties = "photo";
                                            fileType = "photo";
                                        }
                                        break;
                                    case "AUDIO_FILTER":
                                        if (remarkname.startsWith("TSA_RECORD") && (remarkname.endsWith(".wav") || remarkname.endsWith(".3gpp"))) {
                                            everyevidencefile = Conts.TSA_ROOT_New_personal_PATH + File.separator + folderName + Conts.TSA_PERSONAL_RADIO_Suffix + File.separator + bean.getFilename();
                                            properties = "radio";
                                            fileType = "radio";
                                        }
                                        break;
                                    case "VIDEO_FILTER":
                                        if (remarkname.startsWith("TSA_VIDEO") && remarkname.endsWith(".mp4")) {
                                            everyevidencefile = Conts.TSA_ROOT_New_personal_PATH + File.separator + folderName + Conts.TSA_PERSONAL_VIDEO_Suffix + File.separator + bean.getFilename();
                                            properties = "video";
                                            fileType = "video";
                                        }
                                        break;
                                    case "WEB_FILTER":
                                        if (remarkname.startsWith("TSA_WEB") && remarkname.endsWith(".jpg")) {
                                            everyevidencefile = Conts.TSA_ROOT_New_personal_PATH + File.separator + folderName + Conts.TSA_PERSONAL_WEB_SUFFIX + File.separator + bean.getFilename();
                                            // Web captures are listed with the photo property but
                                            // are looked up in the web folder.
                                            properties = "photo";
                                            fileType = "web";
                                        }
                                        break;
                                    case "SCREEN_FILTER":
                                        if (remarkname.startsWith("TSA_SCREEN") && remarkname.endsWith(".mp4")) {
                                            everyevidencefile = Conts.TSA_ROOT_New_personal_PATH + File.separator + folderName + Conts.TSA_PERSONAL_SCREEN_SUFFIX + File.separator + bean.getFilename();
                                            properties = "video";
                                            fileType = "screen";
                                        }
                                        break;
                                    // PDF_FILTER is reached only while all evidence is selected,
                                    // through the fallback of filterForName, because ChangeEviden
                                    // never assigns it.
                                    case "PDF_FILTER":
                                        if (remarkname.endsWith(".pdf")) {
                                            everyevidencefile = Conts.TSA_ROOT_New_personal_PATH + File.separator + folderName + Conts.TSA_PERSONAL_WAP_Suffix + File.separator + bean.getFilename();
                                            properties = "pdf";
                                            fileType = "pdf";
                                        }
                                        break;
                                }

                            }

                            // A record is listed only when a path was built and the file exists on
                            // this device. For example, with all evidence selected,
                            // TSA_RECORD_1.wav maps to the audio case and is kept if present,
                            // while TSA_RECORD_2.mp3 builds no path and is dropped.
                            if (!TextUtils.isEmpty(everyevidencefile)) {
                                File file = new File(everyevidencefile);
                                if (file.exists()) {
                                    TsaFileInfo tsaFileInfo = new TsaFileInfo(properties, file);
                                    tsaFileInfo.setRemarks(bean.getRemark());
                                    fileInfos.add(tsaFileInfo);
                                }
                            }
                        }

                        // The list is shown even when no record passes these checks; it is then
                        // empty.
                        listView.setVisibility(View.VISIBLE);

                        // 按照时间进行排序最新的放表头
                        Collections.sort(fileInfos, new FilenearComparator());

                        // A new adapter gets the filtered, sorted list in "all" and "local" mode,
                        // together with the searched remark.
                        evidenceAdapter = new EvidenceManAdapter(EvidenceManagementActivity.this, "all", "local",
                                fileInfos);
                        evidenceAdapter.setRemark(remark);
                        listView.setAdapter(evidenceAdapter);
                        dismissWaitDialog();

                    } else {
                        dismissWaitDialog();
                        // An empty model list gives a not-found message and hides the result list.
                        ToastUtil.ShowDialog(EvidenceManagementActivity.this, "没有查出当前备注的证据!");
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    dismissWaitDialog();

                    String message = json.getString("message");
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.ShowDialog(EvidenceManagementActivity.this, message);
                    } else {
                        ToastUtil.ShowDialog(EvidenceManagementActivity.this, "网络异常,请稍后重试!");
                    }
                }
            }
        });
    }




    /**
     * The five prefixes don't overlap, so the check order doesn't change the result. A name with
     * none of them maps to PDF_FILTER, where it is kept only if it ends in .pdf. For example,
     * TSA_WEB_7.jpg gives WEB_FILTER, while notes.txt gives PDF_FILTER and is then dropped.
     */
    private String filterForName(String name) {
        if (name.startsWith("TSA_IMG")) return "PHOTO_FILTER";
        if (name.startsWith("TSA_RECORD")) return "AUDIO_FILTER";
        if (name.startsWith("TSA_VIDEO")) return "VIDEO_FILTER";
        if (name.startsWith("TSA_WEB")) return "WEB_FILTER";
        if (name.startsWith("TSA_SCREEN")) return "SCREEN_FILTER";
        return "PDF_FILTER";
    }

    /**
     * Orders by getLasttime, larger first: a larger value returns -1 and sorts earlier, so of
     * times 200 and 100 the 200 item leads. Equal times return 0, and because Collections.sort is
     * stable they keep their server order.
     */
    public class FilenearComparator implements Comparator<TsaFileInfo> {
        @Override
        public int compare(TsaFileInfo o1, TsaFileInfo o2) {
            if (o1.getLasttime() > o2.getLasttime()) {
                return -1;
            } else if (o1.getLasttime() < o2.getLasttime()) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
