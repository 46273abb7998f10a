/*
 * Collects a business-license photo from the camera or gallery, uploads it, and fills the company
 * name, credit code and legal-person fields from an OCR reply before the user can go on to the
 * contact step. A picked image reaches onActivityResult, which resolves a file path; displayImage
 * then decodes and rotates it, reads the raw file bytes and hands them to uploadImage. A
 * successful upload calls getOcrData, whose reply either fills and unlocks the three fields or
 * goes through MyHandler to show a failure message. Four boolean flags are shared by these
 * callbacks and the text watchers, and checkChange recomputes the submit button from them after
 * each change. Permission prompts start from onCreate and record their outcome as flags stored
 * through SPUtils.
 */
package cn.ixsarex.activity;

import cn.ixsarex.rights.sdk.rest.RestManager;
import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.ixsarex.rights.sdk.utils.TsaUtils;
import cn.ixsarex.rights.viewer.authentication.OcrEnterpriseContactActivity;
import cn.ixsarex.utils.BitmapCache;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.SimpleUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.utils.UploadImageUtils;
import cn.ixsarex.view.ChangeCameraDialog;
import cn.ixsarex.view.ShowLoginStoragePop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.bugly.crashreport.CrashReport;
import com.taldavo.tsa.R;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements NoDoubleClick so that taps on the license image and on the submit button both arrive
 * through onMultiClick via one shared NoDoubleClickListener.
 */
public class EnterpriseNewInformationActivity extends BaseActivity implements NoDoubleClick {
    /**
     * The only message code MyHandler acts on; both OCR failure paths in getOcrData put it on the
     * message they pass.
     */
    public static final int CODE_ENTERPRISE_AUTHENTICATION_UPLOAD_FAURE = 1003;
    /**
     * Set to true when the camera option is chosen and to false for the gallery, before the
     * permission checks run.
     */
    boolean fromCamera;
    EditText companyNameEdit, creditCodeEdit, legalPersonEdit;
    TextView accountText;
    ImageView licenseImage;
    Button submitButton;
    NoDoubleClickListener clickListener;
    /**
     * Where the camera app is told to write the photo: a FileProvider content URI on API 24 and
     * above, a plain file URI below.
     */
    private Uri imageUri;
    /**
     * Raw bytes of the chosen image file exactly as stored on disk, which are what gets uploaded.
     */
    byte[] imageBytes;
    /**
     * businessUrl holds the endPath from a successful upload and is passed on at submit;
     * mTempPhotoPath is the file the camera writes, read back for request code 0.
     */
    private String businessUrl, viewUrl, mTempPhotoPath;

    /**
     * Submit is enabled only when all four are true; ocrDone becomes true only after a 200 OCR
     * reply, and the other three track whether each field currently holds any text.
     */
    boolean ocrDone = false, codeFilled = false, nameFilled = false, legalPersonFilled = false;
    /**
     * Decoded, possibly rotated image, kept until OCR succeeds and then shown in licenseImage.
     */
    Bitmap bitmap = null;
    private Handler handler;

    /**
     * Kept so that a repeated call to showStoragePermissions reuses the same popup instead of
     * building another one.
     */
    ShowLoginStoragePop storagePop = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_enterprise_information);

        // Must follow setContentView, because initData looks up the views from that layout.
        initData();

    }

    /**
     * Attached to all three fields and only re-runs checkChange; since it is added before each
     * field's own watcher, its check can see the old filled flag, and the field's watcher then
     * runs checkChange again with the updated flag.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkChange();

        }
    };

    /**
     * Marks the credit code as filled for any non-empty text, so a single space already counts.
     */
    private TextWatcher accountCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            codeFilled = creditCodeEdit.getText().toString().length() > 0;
            checkChange();

        }
    };
    /**
     * Same rule as accountCodeWatcher, applied to the company name field.
     */
    private TextWatcher accountNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            nameFilled = companyNameEdit.getText().toString().length() > 0;

            checkChange();

        }
    };

    /**
     * Same rule, applied to the legal-person field.
     */
    private TextWatcher faRenWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            legalPersonFilled = legalPersonEdit.getText().toString().length() > 0;
            checkChange();

        }
    };

    /**
     * Needs all four flags. For example, if OCR succeeds but returns an empty legal person,
     * legalPersonFilled stays false and the button stays disabled with the blue3 color.
     */
    private void checkChange() {
        if (ocrDone && legalPersonFilled && nameFilled && codeFilled) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundColor(ContextCompat.getColor(EnterpriseNewInformationActivity.this, com.mobile.auth.R.color.colorPrimary));
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundColor(ContextCompat.getColor(EnterpriseNewInformationActivity.this, R.color.blue3));
        }

    }

    /**
     * The three fields start disabled and are only enabled after a successful OCR reply, so
     * nothing can be typed before a license has been read. The closing checkChange leaves the
     * button disabled, since every flag starts false.
     */
    private void initData() {
        setTitlename("企业信息");
        // The title-bar back arrow records the same cancel event as the hardware back key in
        // onKeyDown, then closes the screen.
        setTitleLeftimg(R.mipmap.back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                ZhugeSDK.getInstance().track(EnterpriseNewInformationActivity.this, getResources().getString(R.string.zhu_ge_enterprise_apply_cancel));
            }
        });
        companyNameEdit = (EditText) findViewById(R.id.activity_qiyname_edtext);
        creditCodeEdit = (EditText) findViewById(R.id.activity_code_edtext);
        legalPersonEdit = (EditText) findViewById(R.id.activity_faren_edtext);
        accountText = (TextView) findViewById(R.id.activity_account_edtext);
        submitButton = (Button) findViewById(R.id.submitNewEnterpriseInfo);
        licenseImage = (ImageView) findViewById(R.id.image_bank_bg);

        // Each field gets two watchers: the shared one here and its own flag watcher below.
        companyNameEdit.addTextChangedListener(watcher);
        creditCodeEdit.addTextChangedListener(watcher);
        legalPersonEdit.addTextChangedListener(watcher);
        companyNameEdit.addTextChangedListener(accountNameWatcher);
        creditCodeEdit.addTextChangedListener(accountCodeWatcher);
        legalPersonEdit.addTextChangedListener(faRenWatcher);
        clickListener = new NoDoubleClickListener(this);
        licenseImage.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        // Created here from onCreate, so the no-argument Handler constructor binds it to the main
        // thread's looper.
        handler = new MyHandler();
        creditCodeEdit.setEnabled(false);
        companyNameEdit.setEnabled(false);
        legalPersonEdit.setEnabled(false);
        // Shows the stored login name, or an empty string when none has been saved.
        accountText.setText((String) SPUtils.get(this, "LOGINNAME", ""));
        checkChange();
        initPermission();
    }

    /**
     * Only runs while QIYESHIMINGONEHENQINTANKUANG is still false; both popup buttons set it to
     * true, so after the user answers once this screen never prompts again. When the required
     * flags are already stored as true, QIYESHIMINGTWOENQINTANKUANG is set instead of showing the
     * popup.
     */
    private void initPermission() {
        if (!(Boolean) SPUtils.get(this, "QIYESHIMINGONEHENQINTANKUANG", false))
        {
            // TIRAMISU is API 33, where image access is covered by READ_MEDIA_IMAGES rather than
            // the external-storage permissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (!((Boolean) SPUtils.get(this, "PERMISSIONCAMERA", false)) || !((Boolean) SPUtils.get(this, "PERMISSIONREADMEDIAIMAGES", false))) {
                    showStoragePermissions();
                } else {
                    SPUtils.put(this, "QIYESHIMINGTWOENQINTANKUANG", true);

                }
            } else {
                if (!((Boolean) SPUtils.get(this, "PERMISSIONCAMERA", false)) || !((Boolean) SPUtils.get(this, "WRITE_READ_EXTERNALSTORAGE", false))) {
                    showStoragePermissions();
                } else {
                    SPUtils.put(this, "QIYESHIMINGTWOENQINTANKUANG", true);

                }
            }

        }

    }

    /**
     * An existing popup is dismissed before it is shown again, so only one is on screen; the
     * button listener is replaced on every call.
     */
    private void showStoragePermissions() {
        if (storagePop != null) {
            storagePop.dialogDismiss();
        } else {
            storagePop = new ShowLoginStoragePop(this, getResources().getString(R.string.authority_21));
        }
        storagePop.LoginStorageShow();
        storagePop.setOnClickListener(new ShowLoginStoragePop.OnButtonClickListener() {
            // Declining still marks the prompt as answered and sets all three permission flags to
            // true, so neither initPermission nor applyPermission will ask again.
            @Override
            public void OnLeftCilck() {
                SPUtils.put(EnterpriseNewInformationActivity.this, "QIYESHIMINGONEHENQINTANKUANG", true);
                SPUtils.put(EnterpriseNewInformationActivity.this, "WRITE_READ_EXTERNALSTORAGE", true);
                SPUtils.put(EnterpriseNewInformationActivity.this, "PERMISSIONREADMEDIAIMAGES", true);
                SPUtils.put(EnterpriseNewInformationActivity.this, "PERMISSIONCAMERA", true);
            }

            @Override
            public void OnRightCilck() {
                SPUtils.put(EnterpriseNewInformationActivity.this, "QIYESHIMINGONEHENQINTANKUANG", true);
                applyPermission();
            }
        });

    }

    /**
     * Adds only the permissions whose stored flag is false. For example, on API 30 with the camera
     * flag true and the storage flag false, the list is WRITE_EXTERNAL_STORAGE and
     * READ_EXTERNAL_STORAGE.
     */
    private void applyPermission() {
        List<String> permissions = new ArrayList<>();
        if (!(Boolean) SPUtils.get(this, "PERMISSIONCAMERA", false)) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!(Boolean) SPUtils.get(this, "PERMISSIONREADMEDIAIMAGES", false)) {
                permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
        } else {
            if (!(Boolean) SPUtils.get(this, "WRITE_READ_EXTERNALSTORAGE", false)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        requestPermission(permissions);
    }

    /**
     * Both picker options check the real grant state with checkSelfPermission rather than the
     * stored flags. When a permission is missing, an explanation dialog appears and nothing is
     * opened. The camera path needs storage or media access plus the camera, while the gallery
     * path needs only storage or media access.
     */
    @Override
    public void onMultiClick(View v) {

        switch (v.getId()) {
            case R.id.image_bank_bg:
                ChangeCameraDialog dialog = new ChangeCameraDialog(EnterpriseNewInformationActivity.this, R.style.LoadDialog);
                dialog.show();
                dialog.setOnClickListener(new ChangeCameraDialog.PopDialogListener() {
                    @Override
                    public void OnLeftCilck() {
                        fromCamera = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            if (ContextCompat.checkSelfPermission(EnterpriseNewInformationActivity.this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                                TsaUtils.showCheckDialog(EnterpriseNewInformationActivity.this, getResources().getString(R.string.authority_24));
                                return;
                            }

                        } else {
                            if (ContextCompat.checkSelfPermission(EnterpriseNewInformationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                                    ContextCompat.checkSelfPermission(EnterpriseNewInformationActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                TsaUtils.showCheckDialog(EnterpriseNewInformationActivity.this, getResources().getString(R.string.authority_26));
                                return;
                            }
                        }
                        if (ContextCompat.checkSelfPermission(EnterpriseNewInformationActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            TsaUtils.showCheckDialog(EnterpriseNewInformationActivity.this, getResources().getString(R.string.authority_25));
                            return;
                        }
                        getAvatarFromCamera();

                    }

                    @Override
                    public void OnRightCilck() {
                        fromCamera = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            if (ContextCompat.checkSelfPermission(EnterpriseNewInformationActivity.this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                                TsaUtils.showCheckDialog(EnterpriseNewInformationActivity.this, getResources().getString(R.string.authority_24));
                                return;
                            }

                        } else {
                            if (ContextCompat.checkSelfPermission(EnterpriseNewInformationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                                    ContextCompat.checkSelfPermission(EnterpriseNewInformationActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                TsaUtils.showCheckDialog(EnterpriseNewInformationActivity.this, getResources().getString(R.string.authority_26));
                                return;
                            }
                        }
                        getAvatarFromGallery();
                    }

                    @Override
                    public void OnCancelCilck() {

                    }
                });
                break;
            // Passes the current field texts, which the user may have edited after OCR, together
            // with the uploaded businessUrl.
            case R.id.submitNewEnterpriseInfo:
                OcrEnterpriseContactActivity.startActivity(EnterpriseNewInformationActivity.this, companyNameEdit.getText().toString(), creditCodeEdit.getText().toString(), legalPersonEdit.getText().toString(), businessUrl);
                break;
        }
    }

    /**
     * The file name adds the current time in milliseconds, so each capture gets a new path.
     * Request code 0 matches the camera case in onActivityResult.
     */
    private void getAvatarFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//调用照相机
        mTempPhotoPath = Tools.getLocalPath() + "photoqiye" + System.currentTimeMillis() + ".jpeg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(EnterpriseNewInformationActivity.this, "com.taldavo.tsa.fileprovider", new File(mTempPhotoPath));
        } else {
            imageUri = Uri.fromFile(new File(mTempPhotoPath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 0);
    }

    /**
     * Request code 1 matches the gallery case in onActivityResult.
     */
    private void getAvatarFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result is handled, so a cancelled pick leaves the previous image,
        // fields and flags unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // If loading fails, ocrDone is cleared so submit locks, and the exception is
                    // reported to crash reporting.
                    try {
                        displayImage(mTempPhotoPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ocrDone = false;
                        checkChange();
                        CrashReport.postException(e.hashCode(), e.getMessage(), "图片加载异常", "", new HashMap<String, String>());
                    }
                    break;
                case 1:
                    try {
                        // Above API 19 the document-aware resolver is used; otherwise the URI goes
                        // straight to BitmapCache.getImagePath.
                        if (Build.VERSION.SDK_INT > 19) {

                            handleImgeOnKitKat(data);
                        } else {
                            handleImageBeforeKitKat(data);
                        }
                    } catch (Exception e) {
                        ocrDone = false;
                        checkChange();
                        e.printStackTrace();
                        CrashReport.postException(e.hashCode(), e.getMessage(), "获取相机图片", "", new HashMap<String, String>());
                    }
                    break;
                // Request code 1001 closes this screen as well.
                case 1001:
                    finish();
                default:

                    break;
            }
        }


        super.onActivityResult(requestCode, resultCode, data);


    }


    /**
     * Turns a picked URI into a file path. A media document id such as image:42 is split on the
     * colon to give 42, which is then queried by _ID. A downloads document id is parsed as a long
     * and appended to the public downloads URI. A plain content URI is queried directly. Any other
     * URI leaves imagePath null, which displayImage reports as a failure.
     */
    @TargetApi(19)
    private void handleImgeOnKitKat(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            //如果是document类型的uri，则通过document id 处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];//解析出数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = BitmapCache.getImagePath(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);

            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = BitmapCache.getImagePath(this, contentUri, null);
            }

        } else {
            // 如果是content类型的uri,则使用普通的方式处理
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                imagePath = BitmapCache.getImagePath(this, uri, null);
            }
        }
        displayImage(imagePath);
    }

    private void handleImageBeforeKitKat(Intent data) {
        Uri uri = data.getData();
        String imagePath = BitmapCache.getImagePath(this, uri, null);
        displayImage(imagePath);
    }

    /**
     * A null or empty path, or a file BitmapFactory cannot decode, ends in uploadError. Only an
     * EXIF rotation of exactly 90 degrees is corrected, so 180 or 270 stay as decoded. The bitmap
     * is used only for display; the upload sends the original file bytes.
     */
    private void displayImage(String imagePath) {

        // The wait dialog stays up until OCR succeeds, the handler or the upload reports a
        // failure, or uploadError runs.
        showWaitDialog(EnterpriseNewInformationActivity.this, "数据加载中");
        if (!TextUtils.isEmpty(imagePath)) {
            Matrix matrix = new Matrix();
            Bitmap bm = BitmapFactory.decodeFile(imagePath);
            if (bm == null) {
                uploadError();
                return;
            }
            if (SimpleUtils.readPictureDegree(imagePath) == 90) {//图片旋转90度处理
                matrix.postRotate(90);
            }

            //2.通过bitmap创建新的图片
            Bitmap bitmap1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            // createBitmap can return the source bitmap itself when no new one is needed, such as
            // with an identity matrix and an immutable decoded image; bm is recycled only when a
            // separate copy exists.
            bitmap = bitmap1 == null ? bm : bitmap1;
            if (bm != bitmap) {
                bm.recycle();
            }
            File file = new File(imagePath);
            // The buffer is pre-sized to the file length so that it does not have to grow while
            // copying.
            ByteArrayOutputStream baos = new ByteArrayOutputStream((int) file.length());
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(file));
                int len;
                byte[] buffer = new byte[1024];
                // Reads in 1024-byte chunks until read returns -1; a 3000-byte file takes reads of
                // 1024, 1024 and 952 bytes.
                while (-1 != (len = bis.read(buffer, 0, buffer.length))) {
                    baos.write(buffer, 0, len);
                }
                imageBytes = baos.toByteArray();
                uploadImage(imageBytes);
            } catch (Exception e) {
                e.printStackTrace();
                uploadError();
            } finally {
                try {
                    bis.close();
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            uploadError();

        }

    }


    /**
     * The wait dialog from displayImage stays up through a successful upload; it is only closed by
     * the OCR reply or by one of the failure paths.
     */
    private void uploadImage(byte[] data) {
        new UploadImageUtils(this, data, new UploadImageUtils.UploadImageCallBack() {
            @Override
            public void uploadImageFail(final String message) {
                // This can arrive on the upload thread, so the screen is updated on the main one.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ocrDone = false;
                        dismissWaitDialog();
                        checkChange();
                        showToast(message);
                    }
                });
            }

            @Override
            public void uploadImageSuccess(String endPath, String path) {
                // The endPath is saved for submit, while the other path returned by the upload is
                // what the OCR service is given.
                businessUrl = endPath;
                getOcrData(path);
            }
        });
    }

    /**
     * Sends a GET with the stored access_token as a bearer token and the uploaded image address as
     * businessUrl. Tagging with this activity lets the request be cancelled by that tag.
     */
    private void getOcrData(String url) {

        OkGo.<String>get(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/enterprise/ocrBusinessLicense")
                .tag(this)
                .headers("Authorization", "bearer " + SPUtils.get(this, "access_token", ""))
                .params("businessUrl", url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String str = response.body() + response.code();
                        // On 200 the body is read for companyName, creditCode and legalPerson.
                        // Each setText fires the watchers, which set the filled flags; ocrDone is
                        // only set afterwards, so the checkChange after the branch is the one that
                        // can enable submit.
                        if (response.code() == 200) {
                            dismissWaitDialog();
                            JSONObject object = JSON.parseObject(response.body());
                            companyNameEdit.setText(object.getString("companyName"));
                            creditCodeEdit.setText(object.getString("creditCode"));
                            legalPersonEdit.setText(object.getString("legalPerson"));
                            licenseImage.setImageBitmap(bitmap);
                            // The fields are unlocked so the user can correct what OCR read.
                            creditCodeEdit.setEnabled(true);
                            companyNameEdit.setEnabled(true);
                            legalPersonEdit.setEnabled(true);
                            ocrDone = true;
                        } else {
                            // A non-200 body is read for its message field, and that text goes to
                            // MyHandler in message.obj.
                            JSONObject object = JSON.parseObject(response.body());
                            Message message = handler.obtainMessage();
                            message.obj = object.getString("message");
                            message.what = CODE_ENTERPRISE_AUTHENTICATION_UPLOAD_FAURE;
                            handler.handleMessage(message);
                            ocrDone = false;
                        }
                        checkChange();


                    }

                    // A transport or parse error carries no text, so MyHandler falls back to its
                    // default message.
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Message message = handler.obtainMessage();
                        message.what = CODE_ENTERPRISE_AUTHENTICATION_UPLOAD_FAURE;
                        handler.handleMessage(message);
                        ocrDone = false;
                        checkChange();
                    }
                });
    }

    /**
     * Handles only the upload-failure code: it closes the wait dialog and shows msg.obj when it
     * has text, otherwise a fixed retry message.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_ENTERPRISE_AUTHENTICATION_UPLOAD_FAURE:
                    dismissWaitDialog();
                    if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                        showToast(msg.obj.toString());
                    } else {
                        showToast("营业执照识别失败，请重新上传");
                    }
                    break;
            }
        }

    }

    /**
     * Shared failure path for image loading: it clears ocrDone, closes the wait dialog,
     * re-evaluates the button and shows a fixed message.
     */
    private void uploadError() {
        ocrDone = false;
        dismissWaitDialog();
        checkChange();
        ToastUtil.ShowDialog(EnterpriseNewInformationActivity.this, "图片获取失败");
        return;
    }

    private void showToast(String str) {
        // A Looper is prepared when the calling thread has none, so the dialog can be shown from
        // it. Only such a thread loops here; the main thread's loop is already running.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        ToastUtil.ShowDialog(EnterpriseNewInformationActivity.this, str);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Looper.loop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key records the same cancel event as the title-bar arrow, closes the screen and
        // consumes the event by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            ZhugeSDK.getInstance().track(this, getResources().getString(R.string.zhu_ge_enterprise_apply_cancel));
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void throwPermissionResults(String permission, boolean result) {
        super.throwPermissionResults(permission, result);
        switch (permission) {
            case Manifest.permission.CAMERA:

                SPUtils.put(EnterpriseNewInformationActivity.this, "PERMISSIONCAMERA", true);


                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                SPUtils.put(EnterpriseNewInformationActivity.this, "WRITE_READ_EXTERNALSTORAGE", true);


                break;
            // This result sets all three permission flags at once.
            case "Below_VERSION_M":
                SPUtils.put(EnterpriseNewInformationActivity.this, "WRITE_READ_EXTERNALSTORAGE", true);
                SPUtils.put(EnterpriseNewInformationActivity.this, "PERMISSIONREADMEDIAIMAGES", true);
                SPUtils.put(EnterpriseNewInformationActivity.this, "PERMISSIONCAMERA", true);

                break;
            // This result shows a permission message and closes the screen.
            case "Unknown_result":
                ToastUtil.ShowDialog(EnterpriseNewInformationActivity.this, getResources().getString(R.string.permission_2));
                finish();

                break;
            case Manifest.permission.READ_MEDIA_IMAGES:
                SPUtils.put(EnterpriseNewInformationActivity.this, "PERMISSIONREADMEDIAIMAGES", true);
                break;


        }

    }
}
