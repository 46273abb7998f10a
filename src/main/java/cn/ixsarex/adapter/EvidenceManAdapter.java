/*
 * Binds a list of local evidence files to list rows and handles each row's actions: opening the
 * file, showing details, deleting it along with its companion tsa and pdf files, and editing its
 * remark on the server. getView fills a cached HoldView for each recycled row. It picks the
 * thumbnail and badges from viewType and the file name's ending, and wires click listeners that
 * capture that row's TsaFileInfo and position. Remark edits go through Addbeizhi, which signs and
 * encrypts a request and, on success, writes the remark back into the shared list and redraws
 * through setData. Deletion in showDelete removes from the same list, then either redraws or posts
 * a no-data event when the list becomes empty.
 */
package cn.ixsarex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.ixsarex.activity.EvidenceDetailsActivity;
import cn.ixsarex.activity.OnceLoginActivity;
import cn.ixsarex.activity.PreviewWebEvidenceActivity;
import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.bean.TsaFileInfo;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.utils.FileUtils;
import cn.ixsarex.utils.HttpShotConnector;
import cn.ixsarex.utils.LoadImage;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.view.ShowBeiZhuPop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.HttpUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Rows are drawn straight from the files list, so any change to it must be followed by
 * notifyDataSetChanged, which setData calls.
 */
public class EvidenceManAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    Context context;
    List<TsaFileInfo> files;
    Activity activity;

    /**
     * One flag for the whole adapter, not one per row. It records what the last toggled row did,
     * and confirming a delete sets it to false.
     */
    Boolean isUp = true;
    /**
     * Chooses the thumbnail rules in getView. It is compared with equals, so a null value throws
     * there. Values other than video, photo, radio, web, screen or all leave the thumbnail, play
     * icon and badge untouched.
     */
    String viewType;
    String userId;
    /**
     * Substring to highlight in remarks; null or empty turns highlighting off.
     */
    String remarkFilter;

    /**
     * The context must be an Activity, because it is cast for the inflater and the keyboard
     * handling. The list is stored by reference, so remark updates and deletions made here change
     * the caller's list too.
     */
    public EvidenceManAdapter(Context context, String viewType, String userId, List<TsaFileInfo> files) {
        this.userId = userId;
        this.context = context;
        this.viewType = viewType;
        this.inflater = ((Activity) context).getLayoutInflater();
        this.files = files;
        activity = (Activity) context;
        setData(files);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public TsaFileInfo getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts when a row before it is deleted.
        return position;
    }


    /**
     * Binds one row: names and remarks first, then thumbnail and badges by type, then arrow
     * visibility from preferences, and finally a fresh set of click listeners bound to this
     * position's item.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HoldView holdView;


        // Child views are looked up only on a fresh inflate. Recycled rows reuse the HoldView
        // stored in the tag, so anything not set below keeps the previous item's state.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_localfragment, null);
            holdView = new HoldView();
            holdView.sizeText = convertView.findViewById(R.id.item_localfragment_tvm);
            holdView.nameText = convertView.findViewById(R.id.item_localfragment_tvname);

            holdView.timeText = convertView.findViewById(R.id.item_localfragment_tvtime);
            holdView.remarkText = convertView.findViewById(R.id.item_localfragment_tvbeizhu);
            holdView.detailLayout = convertView.findViewById(R.id.item_localfragment_rlxiangqing);
            holdView.deleteLayout = convertView.findViewById(R.id.item_localfragment_rlshanchu);
            holdView.remarkLayout = convertView.findViewById(R.id.item_localfragment_rlbeizhu);
            holdView.downLayout = convertView.findViewById(R.id.rl_down);
            holdView.actionLayout = convertView.findViewById(R.id.item_localfragment_li);
            holdView.thumbImage = convertView.findViewById(R.id.item_localfragment_img);
            holdView.arrowImage = convertView.findViewById(R.id.item_localfragment_imgdown);
            holdView.playImage = convertView.findViewById(R.id.item_localfragment_playimge);
            holdView.tsaImage = convertView.findViewById(R.id.imageView_tsa);
            holdView.collapsedLine = convertView.findViewById(R.id.line2);
            holdView.remarkLine = convertView.findViewById(R.id.view2);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();

        }

        // All listeners below close over this fileInfo and the current position.
        final TsaFileInfo fileInfo = files.get(position);

        if (!TextUtils.isEmpty(fileInfo.getName())) {
            // Shows the name up to its first dot: "IMG_1.jpg" gives "IMG_1", and "a.b.jpg" gives
            // "a".
            holdView.nameText.setText(fileInfo.getName().substring(0, fileInfo.getName().indexOf(".")));
            holdView.sizeText.setText(fileInfo.size);
            holdView.timeText.setText(fileInfo.time);
            // An empty remark makes the separator INVISIBLE rather than GONE, so it still takes
            // its layout space.
            if (TextUtils.isEmpty(fileInfo.getRemarks())) {
                holdView.remarkLine.setVisibility(View.INVISIBLE);
                holdView.remarkText.setText("");
            } else {
                holdView.remarkLine.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(remarkFilter)) {
                    if (fileInfo.getRemarks().contains(remarkFilter)) {

                        // Only the first occurrence is split out and coloured red. Remarks "abc
                        // car car" with filter "car" give matchStart 4 and matchLength 3, so the
                        // parts are "abc ", "car" and " car".
                        int matchStart = fileInfo.getRemarks().indexOf(remarkFilter);
                        int matchLength = remarkFilter.length();
                        String beizhustr1 = fileInfo.getRemarks().substring(0, matchStart);

                        String beizhustr2 = fileInfo.getRemarks().substring(matchStart, matchStart + matchLength);

                        String beizhustr3 = fileInfo.getRemarks().substring(matchStart + matchLength, fileInfo.getRemarks().length());
                        // 高亮显示匹配的备注内容
                        Spanned spantext = Html.fromHtml(beizhustr1 + "<font color=#FF0000>" + beizhustr2 + "</font>" + beizhustr3);
                        holdView.remarkText.setText(spantext);
                    } else {
                        holdView.remarkText.setText(fileInfo.getRemarks());
                    }
                } else {
                    holdView.remarkText.setText(fileInfo.getRemarks());
                }

            }

            // The thumbnail is tagged with the file name, and the all branch below compares
            // against this tag.
            holdView.thumbImage.setTag(fileInfo.getName());

            // Each type branch sets the play icon, the tsa badge and the thumbnail. A name ending
            // in tsa is the timestamp certificate itself, so it gets the fixed certificate icon
            // and no badge.
            if (viewType.equals("video")) {
                holdView.playImage.setVisibility(View.VISIBLE);
                String Path = fileInfo.getPath() + "/" + fileInfo.getName();
                String imageUri = ImageDownloader.Scheme.FILE.wrap(Path);
                // The ending is the last three characters: "clip.mp4" gives "mp4" and "x.tsa"
                // gives "tsa".
                String video_ending = fileInfo.getName().substring(fileInfo.getName().length() - 3, fileInfo.getName().length());
                if (video_ending.equals("tsa")) {
                    LoadImage.diaplayimagRoundImage("", holdView.thumbImage, R.mipmap.zhengju_tsa);
                    holdView.playImage.setVisibility(View.GONE);
                    holdView.tsaImage.setVisibility(View.GONE);
                } else {
                    // For media files the badge appears only when the matching tsa file exists on
                    // disk.
                    addimagetsa(Path, holdView.tsaImage);
                    LoadImage.diaplayimagRoundImage(imageUri, holdView.thumbImage, R.mipmap.image_icon_default);
                }
            } else if (viewType.equals("photo")) {
                holdView.playImage.setVisibility(View.GONE);
                // Photos and web captures load the file itself as the thumbnail; audio rows use a
                // fixed radio icon instead.
                String image_ending = fileInfo.getName().substring(fileInfo.getName().length() - 3, fileInfo.getName().length());
                if (!image_ending.equals("tsa")) {
                    String imageUri = "file://" + fileInfo.getPath() + "/" + fileInfo.getName();
                    addimagetsa(fileInfo.getPath() + "/" + fileInfo.getName(), holdView.tsaImage);
                    LoadImage.diaplayimagRoundImage(imageUri, holdView.thumbImage, R.mipmap.image_icon_default);
                } else {
                    LoadImage.diaplayimagRoundImage("", holdView.thumbImage, R.mipmap.zhengju_tsa);
                    holdView.tsaImage.setVisibility(View.GONE);
                }
            } else if (viewType.equals("radio")) {
                holdView.playImage.setVisibility(View.GONE);
                String radio_ending = fileInfo.getName().substring(fileInfo.getName().length() - 3, fileInfo.getName().length());
                if (!radio_ending.equals("tsa")) {
                    addimagetsa(fileInfo.getPath() + "/" + fileInfo.getName(), holdView.tsaImage);
                    LoadImage.diaplayimagRoundImage("", holdView.thumbImage, R.mipmap.radio_icon);
                } else {
                    LoadImage.diaplayimagRoundImage("", holdView.thumbImage, R.mipmap.zhengju_tsa);
                    holdView.tsaImage.setVisibility(View.GONE);
                }

            } else if (viewType.equals("web")) {
                holdView.playImage.setVisibility(View.GONE);
                String web_ending = fileInfo.getName().substring(fileInfo.getName().length() - 3, fileInfo.getName().length());
                if (!web_ending.equals("tsa")) {
                    String imageUri = "file://" + fileInfo.getPath() + "/" + fileInfo.getName();
                    addimagetsa(fileInfo.getPath() + "/" + fileInfo.getName(), holdView.tsaImage);
                    LoadImage.diaplayimagRoundImage(imageUri, holdView.thumbImage, R.mipmap.wap_endortsa);
                } else {
                    LoadImage.diaplayimagRoundImage("", holdView.thumbImage, R.mipmap.zhengju_tsa);
                    holdView.tsaImage.setVisibility(View.GONE);
                }
            } else if (viewType.equals("screen")) {
                // Screen recordings follow the video rules, with the play icon shown for anything
                // that is not a tsa file.
                String Path = fileInfo.getPath() + "/" + fileInfo.getName();
                String imageUri = ImageDownloader.Scheme.FILE.wrap(Path);
                String video_ending = fileInfo.getName().substring(fileInfo.getName().length() - 3, fileInfo.getName().length());

                if (video_ending.equals("tsa")) {
                    LoadImage.diaplayimagRoundImage("", holdView.thumbImage, R.mipmap.zhengju_tsa);
                    holdView.playImage.setVisibility(View.GONE);
                    holdView.tsaImage.setVisibility(View.GONE);
                } else {
                    addimagetsa(Path, holdView.tsaImage);
                    LoadImage.diaplayimagRoundImage(imageUri, holdView.thumbImage, R.mipmap.image_icon_default);
                    holdView.playImage.setVisibility(View.VISIBLE);
                }
            } else if (viewType.equals("all")) {
                // The all view has no fixed type, so the ending is tested in turn: tsa, jpg, mp4,
                // then four-letter 3gpp, then wav, pdf and pcm. A name matching none of these
                // leaves the thumbnail, play icon and badge untouched.
                if (holdView.thumbImage.getTag().equals(fileInfo.getName())) {
                    String video_ending = fileInfo.getName().substring(fileInfo.getName().length() - 3, fileInfo.getName().length());
                    if (video_ending.equals("tsa")) {  //取证的文件类型 tsa
                        holdView.playImage.setVisibility(View.GONE);
                        holdView.tsaImage.setVisibility(View.GONE);
                        LoadImage.diaplayimagRoundImage("", holdView.thumbImage, R.mipmap.zhengju_tsa);

                    } else {
                        String video_ending_jpg = fileInfo.getName().substring(fileInfo.getName().length() - 3, fileInfo.getName().length());
                        if (video_ending_jpg.equals("jpg")) {  //取证的文件类型jpg
                            holdView.playImage.setVisibility(View.GONE);
                            String imageUri = "file://" + fileInfo.getPath() + "/" + fileInfo.getName();
                            addimagetsa(fileInfo.getPath() + "/" + fileInfo.getName(), holdView.tsaImage);
                            LoadImage.diaplayimagRoundImage(imageUri, holdView.thumbImage, R.mipmap.image_icon_default);
                        } else {
                            String video_ending_mp4 = fileInfo.getName().substring(fileInfo.getName().length() - 3, fileInfo.getName().length());
                            if (video_ending_mp4.equals("mp4")) {  //取证的文件类型mp4
                                holdView.playImage.setVisibility(View.VISIBLE);
                                String Path = fileInfo.getPath() + "/" + fileInfo.getName();
                                String imageUri = ImageDownloader.Scheme.FILE.wrap(Path);
                                addimagetsa(Path, holdView.tsaImage);
                                LoadImage.diaplayimagRoundImage(imageUri, holdView.thumbImage, R.mipmap.image_icon_default);
                            } else {
                                // This check takes four characters: "rec.3gpp" gives "3gpp", while
                                // its three-letter ending "gpp" matched nothing above.
                                String radio_ending_mp4 = fileInfo.getName().substring(fileInfo.getName().length() - 4, fileInfo.getName().length());
                                if (radio_ending_mp4.equals("3gpp")) {
                                    holdView.playImage.setVisibility(View.GONE);
                                    addimagetsa(fileInfo.getPath() + "/" + fileInfo.getName(), holdView.tsaImage);
                                    LoadImage.diaplayimagRoundImage("", holdView.thumbImage, R.mipmap.radio_icon);
                                } else {
                                    String radio_ending_wav = fileInfo.getName().substring(fileInfo.getName().length() - 3, fileInfo.getName().length());
                                    if (radio_ending_wav.equals("wav")) {  //取证的文件类型wav
                                        holdView.playImage.setVisibility(View.GONE);
                                        addimagetsa(fileInfo.getPath() + "/" + fileInfo.getName(), holdView.tsaImage);
                                        LoadImage.diaplayimagRoundImage("", holdView.thumbImage, R.mipmap.radio_icon);
                                    } else {
                                        String Pdf_ending = fileInfo.getName().substring(fileInfo.getName().length() - 3, fileInfo.getName().length());
                                        // PDF rows show the badge without checking for a tsa file,
                                        // and use the web-evidence icon with no image.
                                        if (Pdf_ending.equals("pdf")) {  //取证的文件类型pdf
                                            holdView.playImage.setVisibility(View.GONE);
                                            holdView.tsaImage.setVisibility(View.VISIBLE);
                                            String imageUri = "";
                                            LoadImage.diaplayimagRoundImage(imageUri, holdView.thumbImage, R.mipmap.wap_endortsa);
                                        } else {
                                            //PCM
                                            String pcm_wav = fileInfo.getName().substring(fileInfo.getName().length() - 3, fileInfo.getName().length());
                                            if (pcm_wav.equals("pcm")) {
                                                holdView.playImage.setVisibility(View.GONE);
                                                addimagetsa(fileInfo.getPath() + "/" + fileInfo.getName(), holdView.tsaImage);
                                                LoadImage.diaplayimagRoundImage("", holdView.thumbImage, R.mipmap.radio_icon);
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        //判断是否修改了侧面栏
        if (SPUtils.get(context, "ISEVIDENCEMANGERN", "1").equals("2")) {
            holdView.downLayout.setVisibility(View.GONE);
        } else {
            // The arrow shows only when the stored value is "1", which is also the default when
            // nothing is stored. "2" and any other value hide it.
            if (SPUtils.get(context, "ISEVIDENCEMANGERN", "1").equals("1")) {
                holdView.downLayout.setVisibility(View.VISIBLE);
            } else {
                holdView.downLayout.setVisibility(View.GONE);
            }
        }

        final HoldView clickHolder = holdView;
        // Every bind starts collapsed, so a recycled row never shows another item's action panel
        // open. Expansion is not kept across scrolling or refreshes.
        clickHolder.actionLayout.setVisibility(View.GONE);
        clickHolder.collapsedLine.setVisibility(View.VISIBLE);
        clickHolder.arrowImage.setBackgroundResource(R.mipmap.xiala);
        // Listeners are replaced on every bind, so a recycled row acts on the item it now shows.
        // The thumbnail opens the file at path plus "/" plus name.
        clickHolder.thumbImage.setOnClickListener(new NoDoubleClickListener(new NoDoubleClick() {
            @Override
            public void onMultiClick(View v) {
                File file = new File(fileInfo.getPath() + "/" + fileInfo.getName());
                openFile(file);
                MobclickAgent.onEvent(MyApplication.getContext(), "evidence_seeProof");
            }
        }));

        clickHolder.detailLayout.setOnClickListener(new NoDoubleClickListener(new NoDoubleClick() {
            @Override
            public void onMultiClick(View v) {
                Intent i;
                // An empty ico, or any value other than pdf, opens the details screen with the
                // whole TsaFileInfo, which putExtra requires to be Serializable or Parcelable. The
                // value pdf opens the web preview with only the intenttype flag.
                if (TextUtils.isEmpty(fileInfo.ico)) {
                    i = new Intent(context, EvidenceDetailsActivity.class);
                    i.putExtra("info", fileInfo);
                } else {
                    if (fileInfo.ico.equals("pdf")) {
                        i = new Intent(context, PreviewWebEvidenceActivity.class);
                        i.putExtra("intenttype", false);
                    } else {
                        i = new Intent(context, EvidenceDetailsActivity.class);
                        i.putExtra("info", fileInfo);
                    }
                }
                context.startActivity(i);//启动跳转
                MobclickAgent.onEvent(MyApplication.getContext(), "evidence_detail");
            }
        }));
        clickHolder.deleteLayout.setOnClickListener(new NoDoubleClickListener(new NoDoubleClick() {
            @Override
            public void onMultiClick(View v) {
                // The panel is collapsed before the dialog opens, so the row ends up closed
                // whether the delete is confirmed or cancelled.
                clickHolder.actionLayout.setVisibility(View.GONE);
                clickHolder.collapsedLine.setVisibility(View.VISIBLE);
                clickHolder.arrowImage.setBackgroundResource(R.mipmap.xiala);
                // tsa_file is the File removed on confirmation. position is the index this row had
                // when it was bound.
                showDelete(fileInfo.tsa_file, position);
                MobclickAgent.onEvent(MyApplication.getContext(), "evidence_delete");
            }
        }));


        clickHolder.remarkLayout.setOnClickListener(new NoDoubleClickListener(new NoDoubleClick() {
            @Override
            public void onMultiClick(View v) {
                // The popup is built with the row's fileInfo. Its left button only closes the
                // panel and the keyboard; its right button sends the edit.
                final ShowBeiZhuPop popView = new ShowBeiZhuPop(context, fileInfo);
                popView.setOnClickListener(new ShowBeiZhuPop.OnButtonClickListener() {
                    @Override
                    public void OnLeftCilck() {
                        clickHolder.actionLayout.setVisibility(View.GONE);
                        clickHolder.collapsedLine.setVisibility(View.VISIBLE);
                        clickHolder.arrowImage.setBackgroundResource(R.mipmap.xiala);
                        //关闭软件盘
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
                        MobclickAgent.onEvent(MyApplication.getContext(), "evidence_remark_cancel");
                    }

                    @Override
                    public void OnRightCilck() {
                        // Without a connection nothing is sent and the remark stays as it was.
                        if (NetWorkUtil.isNetworkConnected(context)) {
                            // A whitespace-only entry is sent as an empty string, which clears the
                            // remark. Any other text is sent untrimmed, surrounding spaces
                            // included.
                            if (TextUtils.isEmpty(popView.getMessage().trim())) {
                                Addbeizhi(popView.getMessage().trim(), fileInfo);  //添加备注
                            } else {
                                Addbeizhi(popView.getMessage(), fileInfo);  //添加备注
                            }

                        } else {
                            ToastUtil.makeLongText(context, "当前网络不可用,请联网后重新操作!");
                        }
                        MobclickAgent.onEvent(MyApplication.getContext(), "evidence_remark_modify");
                    }
                });
                MobclickAgent.onEvent(MyApplication.getContext(), "evidence_remark");
            }
        }));


        //点击下箭
        clickHolder.downLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only this row's panel, swapping the arrow between xiala when collapsed
                // and shouqi when expanded. The new state is written to the adapter-wide isUp
                // flag.
                if (clickHolder.actionLayout.getVisibility() == View.VISIBLE) {
                    clickHolder.actionLayout.setVisibility(View.GONE);
                    clickHolder.collapsedLine.setVisibility(View.VISIBLE);
                    clickHolder.arrowImage.setBackgroundResource(R.mipmap.xiala);
                    setIsUp(false);
                } else {
                    clickHolder.actionLayout.setVisibility(View.VISIBLE);
                    clickHolder.collapsedLine.setVisibility(View.GONE);
                    clickHolder.arrowImage.setBackgroundResource(R.mipmap.shouqi);
                    setIsUp(true);
                }
            }
        });
        return convertView;
    }

    /**
     * Returns the adapter-wide flag last written by an arrow toggle or a delete confirmation, not
     * the state of any particular row.
     */
    public boolean getisUp() {
        return isUp;
    }

    public void setIsUp(boolean up) {
        isUp = up;
    }

    //添加备注
    private void Addbeizhi(final String beizhi, final TsaFileInfo fileInfo) {
        // TreeMap keeps its keys sorted, so the signature input has a fixed key order whatever
        // order the puts run in.
        TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
        treeMap.put("uuid", SPUtils.get(context, "customerId", ""));
        treeMap.put("fileName", fileInfo.getName());
        treeMap.put("remark", beizhi);
        treeMap.put("versionCode", Tools.getVersionCode(context));
        // Coordinates fall back to "0.0" when none are stored. The casts assume SPUtils returns
        // Strings for these keys.
        treeMap.put("lat", (String) SPUtils.get(context, "lat", "0.0"));
        treeMap.put("lng", (String) SPUtils.get(context, "lng", "0.0"));
        treeMap.put("timestamp", FileUtils.getTime());
        treeMap.put("systemType", Tools.systemType);
        treeMap.put("deviceModel", Tools.phoneModel());
        treeMap.put("deviceId", Tools.getIMEI(context));
        // The signature is computed over every field except itself and then added. The full map,
        // including sign, is passed to getHASHAES to build the JSON body.
        String sign = HttpShotConnector.getHSAHMD5(treeMap);
        treeMap.put("sign", sign);
        String upload = HttpShotConnector.getHASHAES(treeMap);
        Log.e("数据/evidence/remark", upload);
        // Tagging the request with the adapter lets OkGo cancel it by that tag.
        PostRequest request = OkGo.post(UrlConfig.baseROOT + "/evidence/remark").tag(this);
        request.upJson(upload).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.d("返回错误结果", String.valueOf(response.body()));
                ToastUtil.ShowDialog(context, "网络异常,请稍后重试!");

            }

            @Override
            public void onSuccess(Response<String> response) {
                // The outer body carries a plain code and an encrypted data field. The code
                // freeze001 marks a frozen account.
                JSONObject object = JSON.parseObject(response.body());
                if (!TextUtils.isEmpty(object.getString("code")) && object.getString("code").equals("freeze001")) {
                    HttpUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.makeShortText(context, "该帐号已被冻结,请联系客服！");
                        }
                    });

                    // For a frozen account the login screen starts and the login-related
                    // preference flags are reset; the remark is left unchanged.
                    Intent intent = new Intent(context, OnceLoginActivity.class);
                    context.startActivity(intent);
                    Tools.changestartintent(context, "home");
                    SPUtils.put(context, "isLogin", false);
                    SPUtils.put(context, "ISTRUEACCOUNTREDEVENLOES", true);
                    SPUtils.put(context, "FISRSTPHONETYPE", false);
                    SPUtils.put(context, "FRISTEEVIDENCE", false);
                } else {
                    if (!TextUtils.isEmpty(object.getString("data"))) {
                        // data is decrypted and parsed again, and only an inner code of "6000"
                        // counts as success.
                        final String data = HttpShotConnector.getdecryptStr(object.getString("data"));
                        Log.e("返回正确结果", "/evidence/remark" + data);
                        final JSONObject object1 = JSON.parseObject(data);
                        if (object1.getString("code").equals("6000")) {
                            // On success the remark is written into the same TsaFileInfo held in
                            // files, and setData redraws the list. The popup is not closed here.
                            fileInfo.setRemarks(beizhi);
                            setData(files);
                        } else {
                            // On failure the server's message is shown on the UI thread, or a
                            // generic network message when that message is empty.
                            HttpUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {


                                    if (TextUtils.isEmpty(object1.getString("message"))) {
                                        ToastUtil.ShowDialog(context, "网络异常,请稍后重试!");
                                    } else {
                                        ToastUtil.ShowDialog(context, object1.getString("message"));
                                    }
                                }
                            });
                        }
                    } else {
                        HttpUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.ShowDialog(context, "网络异常,请稍后重试!");
                            }
                        });
                    }
                }
            }
        });
    }

    //证据tsa展示
    private void addimagetsa(String path, ImageView view) {
        // The badge is shown only when the companion path returned by FileUtils.formFileToTSA
        // exists.
        File file = new File(path);
        String tsapath = FileUtils.formFileToTSA(file);
        boolean excit = new File(tsapath).exists();
        if (excit) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

    }

    //查看原文件
    public void openFile(File file) {
        String type = Tools.getMIMEType(file);
        // Any MIME type containing tsa is refused with a dialog. Other files go to whichever app
        // handles ACTION_VIEW for that type.
        if (type.contains("tsa")) {
            ToastUtil.ShowDialog(context, "该文件是时间戳证书(.tsa)，无法打开查看，与证据文件绑定可验证证据有效性!");
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            // Below API 24 a plain file Uri is used. From 24 on, file Uris may not be shared with
            // other apps, so a FileProvider content Uri with a read grant is used. Its authority
            // string must match the provider declared in the manifest.
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(file);
            } else {
                //7.0以上的版本
                uri = FileProvider.getUriForFile(context, "com.taldavo.tsa.fileprovider", file);//这里进行替换uri的获得方式
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            i.setDataAndType(uri, type);
            context.startActivity(i);
        }


    }

    //重新设置List
    private void setData(List<TsaFileInfo> list) {
        // A null list becomes an empty one, so getCount and getView never see null.
        files = list == null ? new ArrayList<TsaFileInfo>() : list;
        notifyDataSetChanged();
    }


    /**
     * Only stores the filter. The list must be redrawn, for example through notifyDataSetChanged,
     * before the highlighting changes.
     */
    public void setRemark(String beizhu) {
        this.remarkFilter = beizhu;
    }

    /**
     * 删除
     */
    public void showDelete(final File file, final int position) {
        // show is called first so the AlertDialog builds its default content, which setContentView
        // on the window then replaces. Setting cancelable to false means only the two buttons
        // close it.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView title = (TextView) dialog.getWindow().findViewById(R.id.alert_title);
        TextView content = (TextView) dialog.getWindow().findViewById(R.id.alert_content);
        title.setText("提示");
        content.setText("您确定要删除本地取证文件和对应的\n时间戳证书(tsa文件、pdf文件)吗？");

        dialog.getWindow().findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming clears the adapter-wide isUp flag.
                setIsUp(false);
                file.delete();
                // Removes by the position captured at bind time, which still points at this item
                // as long as the list has not changed since that bind.
                files.remove(position);
                // The tsa and pdf companion paths are derived from the File object, which still
                // holds its path after delete. Each companion that exists is deleted and its path
                // rescanned.
                String tsapath = FileUtils.formFileToTSA(file);
                String pdfname = FileUtils.formFileToPDF(file);
                File file1tsa = new File(tsapath);
                if (file1tsa.exists()) {
                    file1tsa.delete();
                    Tools.scanFileAsync(context, file1tsa.getAbsolutePath());
                }
                File file2pdf = new File(pdfname);
                if (file2pdf.exists()) {
                    file2pdf.delete();
                    Tools.scanFileAsync(context, file2pdf.getAbsolutePath());
                }
                // When the last item is removed, a nolistdata event is posted on EventBus instead
                // of calling setData.
                if (files.size() == 0) {
                    EventBus.getDefault().post(new LoginSuccessdEvent("nolistdata"));
                } else {
                    setData(files);
                }
                dialog.cancel();
                //发送sdcard广播，加快刷新
                Tools.scanFileAsync(context, file.getAbsolutePath());
                MobclickAgent.onEvent(MyApplication.getContext(), "evidence_delete_right");
            }
        });
        dialog.getWindow().findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling closes the dialog and leaves the file and the list untouched.
                dialog.cancel();
                MobclickAgent.onEvent(MyApplication.getContext(), "evidence_delete_cancel");
            }
        });
    }


    /**
     * Caches a row's child views. collapsedLine shows only while actionLayout is hidden, and
     * remarkLine is visible only when the remark is non-empty.
     */
    class HoldView {
        TextView sizeText, nameText, timeText, remarkText;
        RelativeLayout detailLayout, deleteLayout, remarkLayout, downLayout;
        ImageView thumbImage, arrowImage, playImage, tsaImage;
        LinearLayout actionLayout;
        View collapsedLine, remarkLine;
    }


}
