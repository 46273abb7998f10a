/*
 * Collects an enterprise's code, its name and a business-licence photo, and enables the submit
 * button only when all three are present. A photo comes from the camera or the gallery after a
 * permission check. It is decoded, turned upright, compressed to bytes on a worker thread and
 * stored in the application-wide image holder. On creation, and on an "enterpriseauthen" event,
 * any earlier authentication is fetched from the server to prefill the form and the bank fields.
 * Submitting opens the bank-account screen with those values. Three flags (imageReady,
 * accountCodeFilled, accountNameFilled) are the shared state that every path feeds into
 * checkchange.
 */
package cn.ixsarex.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import cn.ixsarex.activity.EnterpriseAccountBankActivity;
import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.utils.BitmapCache;
import cn.ixsarex.utils.Conts;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.PermissionsUtils;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.view.ChangeCameraDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * Clicks go through a NoDoubleClickListener, which calls back into onMultiClick for both the
 * submit button and the licence image.
 */
public class EnterpriseRealNameAuthenticationFragment extends BaseFragment implements NoDoubleClick {
    View rootView;
    EditText accountCodeEditText;
    EditText accountNameEditText;
    Button submitButton;
    NoDoubleClickListener clickListener;
    ImageView businessImageView;
    /**
     * Filled on the worker thread in displayImage from imageBitmap, then stored in the application
     * holder.
     */
    byte[] imageBytes;//图片bytes
    /**
     * These six bank and contact fields are set only from the "enterprise" object in
     * getDataMethod. They are forwarded as "old…" extras when hasEnterpriseAuthen is true.
     */
    String bankName;//开户行名称
    String bankNo;//账户号码
    String contactsName;//联系人姓名
    String contactsPhone;//联系人电话
    String bankSubbranch;//支行
    String email;//邮箱
    /**
     * Null until a submit on the authenticated path reads the application holder; initdata passes
     * whatever value it holds back to that holder.
     */
    byte[] cachedImageBytes;
    /**
     * Set by displayImage, by the remote licence load and by the reset event, and read only by
     * checkchange.
     */
    boolean imageReady = false;
    boolean accountCodeFilled = false;
    boolean accountNameFilled = false;
    /**
     * Set by getDataMethod when the response carries a non-empty "enterprise" value, and cleared
     * by the reset event; it decides which extras submit sends.
     */
    boolean hasEnterpriseAuthen = false;// 是否已认证过
    /**
     * Records the dialog choice so the permission callback, which takes no arguments, knows
     * whether to open the camera or the gallery.
     */
    boolean fromCamera = false;
    /**
     * Camera capture needs both storage write and camera access; the gallery path below asks only
     * for storage.
     */
    String[] cameraPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * 上传图片地址
     */
    private String imageUploadUrl;
    /**
     * One fixed file name, so each capture overwrites the last; onActivityResult reads this path
     * back for request code 0.
     */
    private String mTempPhotoPath;//拍照的路径
    private Uri imageUri;//图片路径

    /**
     * 校验
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Updates no flag itself; the per-field watchers below set their flag and call checkchange
        // again, so the button follows the new text.
        @Override
        public void afterTextChanged(Editable s) {
            checkchange();
        }
    };
    /**
     * 校验企业代码
     */
    private TextWatcher accountcodewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text counts, including spaces only: " " has length 1 and marks the
            // field filled.
            accountCodeFilled = accountCodeEditText.getText().toString().length() > 0;
            checkchange();
        }
    };
    /**
     * 校验企业名称
     */
    private TextWatcher accountnamewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same rule as the code field: length above zero, with no trimming.
            accountNameFilled = accountNameEditText.getText().toString().length() > 0;
            checkchange();
        }
    };
    /**
     * The upright copy of the chosen photo, written on the UI thread and read by the worker thread
     * in displayImage.
     */
    Bitmap imageBitmap = null;
    /**
     * Rejects a whole inserted chunk if any character fails Tools.isChinese. Returning "" drops
     * the insertion and null keeps it unchanged, so pasting "中a" inserts nothing.
     */
    InputFilter chineseInputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                char character = source.charAt(i);
                if (!Tools.isChinese(character)) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * 根据代码、名称和图片状态更新提交按钮
     */
    private void checkchange() {
        // Every one of the three flags must be true. getActivity() has to be non-null here, so
        // this runs only while the fragment is attached.
        if (accountCodeFilled && accountNameFilled && imageReady) {

            submitButton.setEnabled(true);

            submitButton.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundColor(getActivity().getResources().getColor(R.color.blue3));
        }
    }

    /**
     * Decodes the file at imagePath, rotates landscape images a quarter turn, shows the result and
     * compresses it off the UI thread. Every failure branch clears imageReady, refreshes the
     * button and closes the wait dialog opened on the first line.
     */
    private void displayImage(final String imagePath) {
        showWaitDialog(getActivity(), "数据加载中");
        // An empty or null path, as the gallery handlers give for an unrecognised URI, goes to the
        // failure toast at the bottom.
        if (!TextUtils.isEmpty(imagePath)) {
            this.imageUploadUrl = imagePath;
            Matrix matrix = new Matrix();
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            // decodeFile returns null for a missing or undecodable file, so this covers a
            // cancelled or failed capture that left no file.
            if (bitmap == null) {
                imageReady = false;
                checkchange();
                dismissWaitDialog();
                ToastUtil.makeShortText(getActivity(), "图片获取失败");
                return;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Only strictly wider images turn: 4000×3000 becomes 3000×4000, while 3000×4000 and
            // square images keep an identity matrix.
            if (width > height) {
                matrix.postRotate(90);
            }
            // The filter flag smooths the rotation; with an identity matrix Android may hand back
            // the source bitmap itself.
            imageBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (imageBitmap == null) {
                imageBitmap = bitmap;
            }
            // Recycles the decoded original only when a new bitmap was made; recycling the
            // returned source would free the image about to be shown.
            if (bitmap != imageBitmap) {
                bitmap.recycle();
            }
            if (imageBitmap != null) {
                // Compression runs on a worker thread, and the view update and dialog dismissal
                // are posted back to the UI thread because views may only be touched there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        imageBytes = Tools.Bitmap2Bytes(imageBitmap);
                        Log.e("数据", "图片参数" + imageBytes.length);
                        ((MyApplication) MyApplication.getInstance()).setImageByte(imageBytes);
                        HttpUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                businessImageView.setImageBitmap(imageBitmap);
                                dismissWaitDialog();
                            }
                        });

                    }
                }).start();

                // Set straight away, so the checkchange below can enable submit before the worker
                // thread has produced imageBytes.
                imageReady = true;
            } else {
                imageReady = false;
                dismissWaitDialog();
            }
            checkchange();
        } else {
            imageReady = false;
            checkchange();
            dismissWaitDialog();
            ToastUtil.makeShortText(getActivity(), "图片获取失败");
        }

    }

    /**
     * Asks the camera app to write the full-size photo to mTempPhotoPath and returns with request
     * code 0.
     */
    private void getAvatarFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        mTempPhotoPath = Conts.TSA_ROOT_New_personal_PATH + File.separator + "photoqiye.jpeg";
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(
                    getActivity(),
                    "com.taldavo.tsa.fileprovider",
                    new File(mTempPhotoPath));
        } else {
            imageUri = Uri.fromFile(new File(mTempPhotoPath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    imageUri); // 保存在sd卡的时候需要加上
        }

        // With EXTRA_OUTPUT the camera writes to the file instead of returning a thumbnail in the
        // result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 0);
    }

    /**
     * Opens any image picker; the returned URI arrives in onActivityResult under request code 1.
     */
    private void getAvatarFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1);
    }

    /**
     * Fetches the current identification record with the stored access token as a bearer header.
     * Tagging with this fragment lets OkGo cancel the request by tag.
     */
    private void getDataMethod() {
        OkGo.<String>get(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/info")
                .tag(this)
                .headers("Authorization", "bearer " + SPUtils.get(getActivity(), "access_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissWaitDialog();
                        Log.e("返回正确结果", response.body() + response.code());
                        if (response.code() == 200) {
                            JSONObject jsonObject = JSON.parseObject(response.body());
                            // The "enterprise" value is read as a string and parsed again, and an
                            // empty value means no earlier enterprise authentication.
                            if (!TextUtils.isEmpty(jsonObject.getString("enterprise"))) {
                                JSONObject jsonObjectinfo = JSON.parseObject(jsonObject.getString("enterprise"));
                                hasEnterpriseAuthen = true;// 已经认证过
                                if (!TextUtils.isEmpty(jsonObjectinfo.getString("businessUrl"))) {
                                    // The licence loads asynchronously. Only a completed load
                                    // refreshes the button; start, failure and cancel just clear
                                    // the flag and leave the button as last computed.
                                    ImageLoader.getInstance().loadImage(jsonObjectinfo.getString("businessUrl"), new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String s, View view) {
                                            imageReady = false;

                                        }

                                        @Override
                                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                                            imageReady = false;

                                        }

                                        @Override
                                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                            businessImageView.setImageBitmap(bitmap);
                                            imageReady = true;

                                            checkchange();

                                        }

                                        @Override
                                        public void onLoadingCancelled(String s, View view) {
                                            imageReady = false;

                                        }
                                    });
                                }
                                if (!TextUtils.isEmpty(jsonObjectinfo.getString("name"))) {
                                    // setText also fires the text watchers, which would set this
                                    // flag from the new length anyway.
                                    accountNameEditText.setText(jsonObjectinfo.getString("name"));
                                    accountNameFilled = true;
                                }
                                if (!TextUtils.isEmpty(jsonObjectinfo.getString("uscc"))) {
                                    accountCodeEditText.setText(jsonObjectinfo.getString("uscc"));
                                    accountCodeFilled = true;

                                }

                                if (!TextUtils.isEmpty(jsonObjectinfo.getString("bankName"))) {
                                    bankName = jsonObjectinfo.getString("bankName");
                                }
                                if (!TextUtils.isEmpty(jsonObjectinfo.getString("bankNo"))) {
                                    bankNo = jsonObjectinfo.getString("bankNo");
                                }
                                if (!TextUtils.isEmpty(jsonObjectinfo.getString("contactsName"))) {
                                    contactsName = jsonObjectinfo.getString("contactsName");
                                }
                                if (!TextUtils.isEmpty(jsonObjectinfo.getString("contactsPhone"))) {
                                    contactsPhone = jsonObjectinfo.getString("contactsPhone");
                                }
                                if (!TextUtils.isEmpty(jsonObjectinfo.getString("bankSubbranch"))) {
                                    bankSubbranch = jsonObjectinfo.getString("bankSubbranch");
                                }
                                // Unlike the other bank fields, which keep their previous value
                                // (null at first) when missing, email falls back to an empty
                                // string.
                                if (!TextUtils.isEmpty(jsonObjectinfo.getString("email"))) {
                                    email = jsonObjectinfo.getString("email");

                                } else {
                                    email = "";
                                }
                                checkchange();
                            } else {
                                hasEnterpriseAuthen = false;// 未认证过

                            }

                        } else if (response.code() == 401) {
                            dismissWaitDialog();
                            loginOutMethod(getActivity());
                        } else {
                            ToastUtil.makeLongText(getActivity(), "网络异常,请稍后重试!");
                            dismissWaitDialog();
                        }


                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.makeLongText(getActivity(), "网络异常,请稍后重试!");
                        dismissWaitDialog();

                    }
                });
    }

    /**
     * Resolves a picked image URI to a file path. A media document id such as "image:42" yields
     * the selection "_id=42" against external images. A downloads document id must be numeric and
     * is appended to the public downloads URI, and any other content URI is queried directly.
     * Other URIs leave the path null, which displayImage reports as a failure.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleImgeOnKitKat(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(getActivity(), uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = BitmapCache.getImagePath(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Long.valueOf throws on a non-numeric id; the exception reaches the catch in
                // onActivityResult.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = BitmapCache.getImagePath(getActivity(), contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = BitmapCache.getImagePath(getActivity(), uri, null);
        }
        displayImage(imagePath);
    }

    /**
     * Older pickers return a directly queryable content URI, so no document-id handling is needed.
     */
    private void handleImageBeforeKitKat(Intent data) {
        Uri uri = data.getData();
        String imagePath = BitmapCache.getImagePath(getActivity(), uri, null);
        displayImage(imagePath);
    }

    /**
     * Only RESULT_OK is handled, so cancelling the camera or picker keeps the current image and
     * flags.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 相机
                case 0:
                    try {
                        // displayImage reports a file that cannot be decoded. The catch clears
                        // imageReady and refreshes the button.
                        displayImage(mTempPhotoPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        imageReady = false;
                        checkchange();

                    }
                    break;
                // 相册
                case 1:
                    try {
                        // API 19 itself takes the older branch, since the test is strictly greater
                        // than 19.
                        if (Build.VERSION.SDK_INT > 19) {
                            handleImgeOnKitKat(data);
                        } else {
                            handleImageBeforeKitKat(data);
                        }
                    } catch (Exception e) {
                        // A failure here only prints the trace and leaves imageReady as it was.
                        e.printStackTrace();
                    }
                    break;
                // Code 1001 finishes the host activity; no request with that code is started here.
                case 1001:
                    getActivity().finish();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initdata must run before initlistener, because the listeners attach to the views it
        // looks up.
        rootView = inflater.inflate(R.layout.fragment_enterprise_realname_authen, container, false);

        initdata();
        initlistener();
        // Paired with the unregister in onDestroy, so events are received for the fragment's whole
        // life.
        EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * Looks up the four views, then passes cachedImageBytes to the application image holder; on
     * the first creation that value is null.
     */
    private void initdata() {
        accountCodeEditText = rootView.findViewById(R.id.activity_code_edtext);
        accountNameEditText = rootView.findViewById(R.id.activity_qiyname_edtext);
        businessImageView = rootView.findViewById(R.id.fragment_qiye_imageview);
        submitButton = rootView.findViewById(R.id.activity_sure);

        ((MyApplication) MyApplication.getInstance()).setImageByte(cachedImageBytes);

    }

    /**
     * Wires the clicks and watchers, sets the initial button state, then starts the server fetch
     * that may prefill the form.
     */
    private void initlistener() {
        clickListener = new NoDoubleClickListener(this);
        submitButton.setOnClickListener(clickListener);
        businessImageView.setOnClickListener(clickListener);
        accountCodeEditText.addTextChangedListener(watcher);
        accountNameEditText.addTextChangedListener(watcher);
        accountCodeEditText.addTextChangedListener(accountcodewatcher);
        accountNameEditText.addTextChangedListener(accountnamewatcher);


        checkchange();
        getDataMethod();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, ending event delivery registered in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 重开
     */
    public void onEvent(LoginSuccessdEvent event) {
        String ss = event.getMsg();
        if (!TextUtils.isEmpty(ss)) {
            if (ss.equals("enterpriseauthen")) {
                getDataMethod();
                initlistener();

            } else if (ss.equals("deteleenterpriseauthen")) {
                Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.businesslicence);
                businessImageView.setImageBitmap(bitmap);
                imageReady = false;
                hasEnterpriseAuthen = false;
                accountCodeFilled = false;//设置营业执照号码状态
                accountNameFilled = false;//设置开户行状态
                // Clearing the text also fires the watchers, which recompute the two filled flags
                // as false.
                accountCodeEditText.setText("");
                accountNameEditText.setText("");
                accountNameEditText.setHint(getResources().getString(R.string.please_bank_deposit));
                accountCodeEditText.setHint(getResources().getString(R.string.please_bank_account));
                checkchange();
            }

        }
    }

    /**
     * The licence image opens a source dialog, and submit opens the bank-account screen.
     */
    @Override
    public void onMultiClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_qiye_imageview:
                ChangeCameraDialog dialog = new ChangeCameraDialog(getActivity(), R.style.LoadDialog);

                dialog.show();
                dialog.setOnClickListener(new ChangeCameraDialog.PopDialogListener() {

                    @Override
                    public void OnLeftCilck() {
                        // fromCamera is set before the permission check, because permissionsResult
                        // may run later from onRequestPermissionsResult.
                        fromCamera = true;
                        PermissionsUtils.getInstance().chekPermissions(getActivity(), cameraPermissions, permissionsResult);


                    }

                    @Override
                    public void OnRightCilck() {
                        fromCamera = false;
                        PermissionsUtils.getInstance().chekPermissions(getActivity(), storagePermissions, permissionsResult);


                    }

                    @Override
                    public void OnCancelCilck() {

                    }
                });
                break;
            case R.id.activity_sure:
                // Name and "uscc" are always sent; the "old…" extras and "isReOpen" are added only
                // for an enterprise that was authenticated before.
                Intent intent = new Intent(getActivity(), EnterpriseAccountBankActivity.class);
                intent.putExtra("name", accountNameEditText.getText().toString());
                intent.putExtra("uscc", accountCodeEditText.getText().toString());
                //判断认证状态
                if (hasEnterpriseAuthen) {

                    cachedImageBytes = ((MyApplication) MyApplication.getInstance()).getImageByte();
                    // The condition reduces to non-null with length above zero; an empty array
                    // takes the else branch.
                    if (cachedImageBytes != null && !(cachedImageBytes != null && cachedImageBytes.length == 0)) {


                        Log.e("数据返回", "nokong");

                    } else {

                        showWaitDialog(getActivity(), "数据加载中");

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Assumes the image view holds a BitmapDrawable, as it does after
                                // setImageBitmap or after the remote load.
                                Bitmap bitmap = ((BitmapDrawable) businessImageView
                                        .getDrawable()).getBitmap();
                                ((MyApplication) MyApplication.getInstance()).setImageByte(Tools.Bitmap2Bytes(bitmap));
                                dismissWaitDialog();

                            }
                        }).start();
                        Log.e("数据返回", "kong");

                    }
                    intent.putExtra("isReOpen", hasEnterpriseAuthen);
                    intent.putExtra("oldBankName", bankName);
                    intent.putExtra("oldBankCode", bankNo);
                    intent.putExtra("oldBankSubBranchName", bankSubbranch);
                    intent.putExtra("oldContactName", contactsName);
                    intent.putExtra("oldContactPhone", contactsPhone);
                    intent.putExtra("oldContactEmail", email);

                }
                // Starts right away and does not wait for the worker thread above to store the
                // bytes.
                startActivity(intent);

                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so PermissionsUtils can call permissionsResult with a grant or a
        // refusal.
        PermissionsUtils.getInstance().onRequestFragmentPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }

    private PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            // Chooses the source from the flag set in the dialog callback.
            if (fromCamera) {
                getAvatarFromCamera();
            } else {
                getAvatarFromGallery();
            }

        }

        @Override
        public void forbitPermissons() {
            ToastUtil.makeLongText(getActivity(), "获取权限失败!");

        }
    };
}
