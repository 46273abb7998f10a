/*
 * Lists evidence files stored under a per-user local folder, filtered by evidence type and sorted
 * by modification time, and can add remarks fetched from the server. The fragment is driven by
 * EventBus: it registers in onCreate and unregisters in onDestroy, and onEvent turns each message
 * into a refreshListView call. refreshListView walks the folder recursively into files, and
 * setData and validFileType keep the matching entries in fileInfos. It then sorts them, shows them
 * and, when online and logged in, fetches remarks and shows the list again. What a tap on a row
 * does depends on manageMode: it either expands or collapses the row, or returns the file name to
 * the calling activity.
 */
package cn.ixsarex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cn.ixsarex.adapter.EvidenceManAdapter;
import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.bean.RemarkBean;
import cn.ixsarex.bean.TsaFileInfo;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.utils.Conts;
import cn.ixsarex.utils.FileUtils;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * 本地
 */
public class LocalFragment extends BaseFragment{
    View rootView;
    RelativeLayout localLayout;
    ListView listView;
    /**
     * manageMode and timeSortMode are read from preferences at every refresh. currentFilter holds
     * the short filter name that is given to the adapter and returned when a file is picked.
     */
    String evidenceDirPath,  timeSortMode,   manageMode,  currentFilter, tsaFolderName,personalDirPath,customerId;
    /**
     * Recreated at each refresh; setData adds the path of every accepted file here.
     */
    private ArrayList<String> paths = null;
    EvidenceManAdapter evidenceAdapter = null;
    /**
     * fileInfos and files are cleared at the start of each refresh and then filled in place.
     * fileInfos is the same list object the adapter shows and that row positions index into.
     */
    List<TsaFileInfo> fileInfos=new ArrayList<>();
    List<File>files=new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_local,container,false);
        initview();
        initlisteners();
        return rootView;
    }

    private void initview(){
        localLayout=rootView.findViewById(R.id.rl_local);
        listView=rootView.findViewById(R.id.evidence_man__list);

        // The folder name is "TSA" followed by the saved "randNo" preference. refreshListView
        // builds the evidence folder path from it.
        tsaFolderName = "TSA" + ((String) SPUtils.get(getActivity(), "randNo", ""));
        customerId=(String) SPUtils.get(getActivity(),"customerId","");

        personalDirPath=Conts.TSA_ROOT_New_personal_PATH+ File.separator+tsaFolderName+ Conts.TSA_PERSONAL_WAP_Suffix+File.separator;
    }
    /**
     * Depth-first collection of every regular file under dir into fileList. A path that does not
     * exist is logged and skipped, and a plain file is added by itself. A null from listFiles,
     * which happens for a non-directory or an I/O error, stops that branch. For example, a folder
     * holding a.jpg and sub/b.mp4 adds both files, in the order listFiles returns them.
     */
    public static void getFileList(File dir, List<File> fileList) {
        if (!dir.exists()) {
            Log.d("返回错误结果", "文件名称不存在!");
            return;
        }
        if (dir.isFile()) {
            fileList.add(dir);
            return;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            Log.e("数据",files[i].getName());
            getFileList(files[i], fileList);
        }
    }

    /**
     *  从本地遍历需要的类型
     */
    private void refreshListView(String type) {
        // Clearing first keeps repeated events from adding the same files twice.
        fileInfos.clear();
        files.clear();
        // Defaults to "1", the expand/collapse mode for item taps.
        manageMode = (String) SPUtils.get(getActivity(), "ISEVIDENCEMANGERN", "1");
        evidenceDirPath=Conts.TSA_ROOT_New_personal_PATH+ File.separator+tsaFolderName+File.separator;
        getFileList(new File(evidenceDirPath), files);
        timeSortMode = (String) SPUtils.get(getActivity(), "EVIDENTIME", "1");
        paths = new ArrayList();
        setData(type);
        // "0" sorts oldest first; every other value, including the default "1", sorts newest
        // first.
        if(timeSortMode.equals("0")) {
            Collections.sort(fileInfos,new FilenearComparator());
        } else {
            Collections.sort(fileInfos,new FileComparator());
        }
        // The list is shown at once from local data. If remarks are fetched, GetDataEvidence shows
        // it again once the request finishes, whether it succeeds or fails.
        showListData(fileInfos,type);
        if(NetWorkUtil.isNetworkConnected(getActivity())&&(boolean)SPUtils.get(getActivity(),"isLogin",false)){          //联网且已登录时从服务器获取备注
            GetDataEvidence(fileInfos,type);
        }
    }

    /**
     *  展示数据的调用
     * @param type
     */
    private void showListData(List<TsaFileInfo>fileInfos,String type) {
        // Each call builds a new adapter. "AUDIO_FILTER" maps to "radio", and any type not listed,
        // including "ALL_FILTER", maps to "all". An empty list shows the empty layout instead.
        if(fileInfos.size() >0) {
            switch (type) {
                case "SCREEN_FILTER":
                    currentFilter="screen";
                    break;
                case "WEB_FILTER":
                    currentFilter="web";
                    break;
                case "VIDEO_FILTER":
                    currentFilter="video";
                    break;
                case "AUDIO_FILTER":
                    currentFilter="radio";
                    break;
                case "PHOTO_FILTER":
                    currentFilter="photo";
                    break;
                default:
                    currentFilter="all";
                    break;
            }
            evidenceAdapter=new EvidenceManAdapter(getActivity(),currentFilter,"local",fileInfos);
            listView.setAdapter(evidenceAdapter);
            localLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }else {
            localLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * 从服务器获取证据备注，设置到对应类型的文件上后展示
     * @param type
     */
    private void GetDataEvidence(List<TsaFileInfo>fileInfos,String type) {
        TreeMap<String,Object>map=new TreeMap<>();
        map.put("uuid",SPUtils.get(getActivity(),"customerId",""));
        // Sends an empty remark together with the customer id.
        map.put("remark","");
        RequestPostUrl(getActivity(), UrlConfig.baseROOT, map, "/evidence/record", new CallBack() {
            @Override
            public void onSuccess(String result) {
                JSONObject response= JSON.parseObject(result);
                // Remarks are applied only when the code is "6000"; with any other code the list
                // is shown again unchanged.
                if(response.getString("code").equals("6000")){
                    List<RemarkBean>paths=JSONArray.parseArray(response.getString("model"),RemarkBean.class);
                    if(paths.size()>0){
                        for (RemarkBean bean:paths){
                            // Under a specific filter, a remark is kept only if its file name has
                            // that type's prefix and extension. Audio accepts ".3gpp" or ".wav",
                            // PDF checks only the ".pdf" extension, and any other type skips every
                            // remark. "ALL_FILTER" applies all remarks.
                            if(!type.equals("ALL_FILTER")){
                                switch (type) {
                                    case "SCREEN_FILTER":
                                        if((!bean.getFilename().startsWith("TSA_SCREEN"))||(!bean.getFilename().endsWith(".mp4")))continue;
                                        break;
                                    case "WEB_FILTER":
                                        if((!bean.getFilename().startsWith("TSA_WEB"))||(!bean.getFilename().endsWith(".jpg")))continue;
                                        break;
                                    case "VIDEO_FILTER":
                                        if((!bean.getFilename().startsWith("TSA_VIDEO"))||(!bean.getFilename().endsWith(".mp4")))continue;
                                        break;
                                    case "AUDIO_FILTER":
                                        if((!bean.getFilename().startsWith("TSA_RECORD"))||((!bean.getFilename().endsWith(".3gpp"))&&(!bean.getFilename().endsWith(".wav"))))continue;
                                        break;

                                    case "PHOTO_FILTER":
                                        if((!bean.getFilename().startsWith("TSA_IMG"))||(!bean.getFilename().endsWith(".jpg")))continue;
                                        break;
                                    case "PDF_FILTER":
                                        if(!bean.getFilename().endsWith(".pdf"))continue;
                                        break;
                                    default:
                                        continue;
                                }
                            }
                            setFileNameAndRemark(bean,fileInfos);
                        }
                    }
                }
                showListData(fileInfos,type);
            }
            @Override
            public void onError(String reason) {
                showListData(fileInfos,type);
            }
        });
    }

    /**
     * 设置筛选出的文件的描述信息
     * @param bean
     * @param fileInfos
     */
    private void setFileNameAndRemark(RemarkBean bean, List<TsaFileInfo> fileInfos) {
        // Matches on the exact file name and writes the remark onto every matching entry; entries
        // that do not match keep their current remarks.
        for (int i = 0; i < fileInfos.size(); i++) {
            if((fileInfos.get(i).getName()).equals(bean.getFilename())){
                fileInfos.get(i).setRemarks(bean.getRemark());
            }
        }
    }

    /**
     * 对files数据进行筛选
     */
    private void setData(String type) {
        // Each extension test uses literal.contains(type), which is true when the type equals the
        // literal or is any part of it. In mode "2" a non-blank type must appear inside the file
        // name, and only ".apk" and ".pdf" are excluded. Other modes also exclude ".tsa" and pass
        // the type to validFileType.
        for(File file : files) {
            TsaFileInfo fileInfo = new TsaFileInfo(type,file);
            boolean isValidFile = false;
            if(manageMode.equals("2")){
                if(FileUtils.isBlank(type)){
                    isValidFile = (!".apk".contains(fileInfo.type) && !".pdf".contains(fileInfo.type));
                }else {
                    isValidFile = fileInfo.name.contains(type) && (!".apk".contains(fileInfo.type) && !".pdf".contains(fileInfo.type));
                }
            }else{
                if(FileUtils.isBlank(type)){
                    isValidFile =(!".tsa".contains(fileInfo.type) && !".apk".contains(fileInfo.type) && !".pdf".contains(fileInfo.type));
                }else {
                    isValidFile = validFileType(type, fileInfo) && (!".tsa".contains(fileInfo.type) && !".apk".contains(fileInfo.type) && !".pdf".contains(fileInfo.type));
                }
            }
            if(isValidFile){
                paths.add(file.getPath());
                fileInfos.add(fileInfo);
            }
        }
    }

    /**
     * 筛选出本地需要的数据
     */
    private boolean validFileType(String type, TsaFileInfo fileInfo) {
        // The name must start with the type's prefix and the extension must pass the contains
        // test. For example, "TSA_IMG_1.jpg" passes for PHOTO_FILTER but fails for WEB_FILTER.
        // "ALL_FILTER" accepts everything, and any type not listed, such as "PDF_FILTER", returns
        // false.
        boolean result = false;
        switch(type) {
            case "ALL_FILTER":
                result = true;
                break;
            case "PHOTO_FILTER":
                if(fileInfo.name.startsWith("TSA_IMG") && ".jpg".contains(fileInfo.type)) {
                    result = true;
                }
                break;
            case "WEB_FILTER":
                if(fileInfo.name.startsWith("TSA_WEB") && ".jpg".contains(fileInfo.type)) {
                    result = true;
                }
                break;
            case "SCREEN_FILTER":
                if(fileInfo.name.startsWith("TSA_SCREEN") && ".mp4".contains(fileInfo.type)) {
                    result = true;
                }
                break;
            case "VIDEO_FILTER":
                if(fileInfo.name.startsWith("TSA_VIDEO") && ".mp4".contains(fileInfo.type)) {
                    result = true;
                }
                break;
            case "AUDIO_FILTER":
                if(fileInfo.name.startsWith("TSA_RECORD") && (".3gpp".contains(fileInfo.type) || ".wav".contains(fileInfo.type))) {
                    result = true;
                }
                break;
        }
        return result;
    }
    // 按修改时间升序排列
    public class FilenearComparator implements Comparator<TsaFileInfo> {
        /**
         * Older files come first; equal times return 0.
         */
        public int compare(TsaFileInfo file1, TsaFileInfo file2) {
            if (file1.getLasttime() < file2.getLasttime()) {
                return -1;
            } else if (file1.getLasttime() == file2.getLasttime()) {
                return 0;
            } else {
                return 1;
            }
        }
    }
    // 按修改时间降序排列
    public class FileComparator implements Comparator<TsaFileInfo> {
        /**
         * Newer files come first; equal times return 0.
         */
        public int compare(TsaFileInfo file1, TsaFileInfo file2) {
            if (file1.getLasttime() > file2.getLasttime()) {
                return -1;
            } else if (file1.getLasttime() == file2.getLasttime()) {
                return 0;
            } else {
                return 1;
            }
        }
    }
    private void initlisteners() {
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // In mode "1" a tap toggles the detail row of the tapped item, by that row's own
            // visibility. Other modes hand the chosen file back to the calling activity
            // and close it.
            if(manageMode.equals("1")){
                LinearLayout li=view.findViewById(R.id.item_localfragment_li);
                View viewlin=view.findViewById(R.id.line2);
                ImageView imgdown =view.findViewById(R.id.item_localfragment_imgdown);
                if (li.getVisibility() != View.VISIBLE){
                    li.setVisibility(View.VISIBLE);
                    viewlin.setVisibility(View.GONE);
                    imgdown.setBackgroundResource(R.mipmap.shouqi);
                    // The adapter's flag is set to false when the row expands and to true when it
                    // collapses; the arrow icon changes with it.
                    evidenceAdapter.setIsUp(false);
                }else {
                    li.setVisibility(View.GONE);
                    viewlin.setVisibility(View.VISIBLE);
                    imgdown.setBackgroundResource(R.mipmap.xiala);
                    evidenceAdapter.setIsUp(true);
                }
            }else {
                Log.e("path", paths.toString());
                Bundle bundle = new Bundle();
                // position is an index into fileInfos, which is the sorted list the adapter was
                // built over, so the returned name is the one in the tapped row.
                bundle.putString("results",fileInfos.get(position).name);
                bundle.putString("type",currentFilter);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                getActivity().setResult(Activity.RESULT_OK,intent);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // greenrobot EventBus delivers events to the public onEvent method. This registration must
        // be matched by the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }
    /**
     * 本地刷新的条件
     * @param event
     */
    public void onEvent(LoginSuccessdEvent event) {
        // "all" does the same as "ALL_FILTER". "near" and "far" both reload using the saved
        // evidence type, and the sort order still comes from the "EVIDENTIME" preference.
        // "nolistdata" only shows the empty layout, and unknown messages are ignored.
        switch(event.getMsg()){
            case "ALL_FILTER" :
                currentFilter="all";
                refreshListView("ALL_FILTER");
                break;
            case "PHOTO_FILTER":
                currentFilter="photo";
                refreshListView("PHOTO_FILTER");
                break;
            case "AUDIO_FILTER":
                currentFilter="radio";
                refreshListView("AUDIO_FILTER");
                break;
            case "VIDEO_FILTER":
                currentFilter="video";
                refreshListView("VIDEO_FILTER");
                break;
            case "WEB_FILTER":
                currentFilter="web";
                refreshListView("WEB_FILTER");
                break;
            case "SCREEN_FILTER":
                currentFilter="screen";
                refreshListView("SCREEN_FILTER");
                break;
            case "all":
                currentFilter="all";
                refreshListView("ALL_FILTER");
                break;
            case "near"://最近
                switchEvidence("near");
                break;
            case "far"://远期
                switchEvidence("far");
                break;
            case "nolistdata"://显示列表为空
                localLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 按保存的证据类型重新刷新列表
     * @param templete
     */
    private void  switchEvidence(String templete){
        String  type;
        // The saved "EVDENCE" values 1 to 5 map to photo, audio, video, web and screen. 0, the
        // default, and any other value give "ALL_FILTER". The templete argument is not used.
        switch ((int)SPUtils.get(getActivity(),"EVDENCE",0)){
            case 1:
                type="PHOTO_FILTER";
                break;
            case 2:
                type="AUDIO_FILTER";
                break;
            case 3:
                type="VIDEO_FILTER";
                break;
            case 4:
                type="WEB_FILTER";
                break;
            case 5:
                type="SCREEN_FILTER";
                break;
            default:
                type="ALL_FILTER";
                break;
        }
        refreshListView(type);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the handler, so no events reach it after the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
