/*
 * Collects an organisation's name, code and one certificate image, and forwards the name, code and
 * a type code to EnterpriseContactActivity. The image comes from the camera (request code 0,
 * written to a temporary file) or from a gallery pick (request code 1, resolved from its Uri to a
 * file path). displayImage decodes it, rotates it when needed, shows it, and stores the raw file
 * bytes both here and on the application object. The text watchers, displayImage and uploadError
 * each update one of three flags and then call checkChange, which enables or disables the submit
 * button. Permission handling shares boolean flags through SPUtils: initPermission may show an
 * explanation popup, applyPermission requests only the permissions not yet flagged, and
 * throwPermissionResults writes a flag for each result.
 */
package cn.ixsarex.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.ixsarex.rights.sdk.utils.TsaUtils;
import cn.ixsarex.utils.BitmapCache;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.SimpleUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.view.ChangeCameraDialog;
import cn.ixsarex.view.ShowLoginStoragePop;

import com.mobile.auth.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.taldavo.tsa.MyApplication;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 单位信息
 */
public class CompanyInformationActivity extends BaseActivity implements NoDoubleClick {
    TextView headerText;
    TextView certificateText;
    EditText codeEditText;
    EditText nameEditText;
    ImageView bgImageView;
    Button submitButton;
    NoDoubleClickListener clickListener;

    /**
     * Read from the launching intent. "qiye" selects the first label set and organizationType "2";
     * any other value selects the second set and "1". initData calls equals on it, so it must not
     * be null.
     */
    String type;
    /**
     * Bytes of the chosen image file exactly as read from disk, not of the rotated preview bitmap.
     */
    byte[] imageBytes;
    /**
     * The three flags that checkChange ANDs together. imageLoaded is set only after displayImage
     * has stored the bytes. uploadError and a camera failure clear it.
     */
    boolean imageLoaded = false;
    boolean nameFilled = false;
    boolean codeFilled = false;
    /**
     * Output target handed to the camera app. It is a content Uri on Android N and later, and a
     * file Uri before that.
     */
    private Uri imageUri;
    boolean fromCamera;
    /**
     * File the camera writes to. A timestamp in the name gives each capture a fresh file, and
     * onActivityResult reads the same path back for request code 0.
     */
    private String mTempPhotoPath;
    // 当前显示的图片
    Bitmap previewBitmap = null;
    // 权限
    ShowLoginStoragePop storagePopup = null;

    /**
     * Prefixing the key with the class name keeps it from clashing with other extras that use the
     * plain name.
     */
    private static final String KEY_TYPE = CompanyInformationActivity.class.getName() + ".KEY_TYPE";

    /**
     * Only launcher shown that sets KEY_TYPE. Callers must pass a non-null type, because initData
     * dereferences it.
     */
    public static void startInstance(Context context, String type) {
        Intent intent = new Intent(context, CompanyInformationActivity.class);
        intent.putExtra(KEY_TYPE, type);
        context.startActivity(intent);
    }

    /**
     * Registered on both fields ahead of the field-specific watchers, so its checkChange call sees
     * the flags from before the current edit. The later watcher's call then sets the final button
     * state.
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
     * 编辑名称输入框监听器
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
            // Any non-empty text counts as filled, including text made only of spaces.
            String name = nameEditText.getText().toString();
            if (name.length() > 0) {
                nameFilled = true;
            } else {
                nameFilled = false;
            }
            checkChange();
        }
    };

    /**
     * 编辑代码输入框监听器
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
            String code = codeEditText.getText().toString();
            if (code.length() > 0) {
                codeFilled = true;
            } else {
                codeFilled = false;
            }
            checkChange();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initData, because initData looks up views in this layout.
        super.onCreate(savedInstanceState);
        setContentView(com.taldavo.tsa.R.layout.activity_enterprise_qi_ye);
        initData();
    }


    private void initData() {
        setTitleLeftimg(com.taldavo.tsa.R.mipmap.back);
        setTitlename("单位信息");
        // getStringExtra returns null if the activity was started without startInstance.
        type = getIntent().getStringExtra(KEY_TYPE);
        headerText = (TextView) findViewById(com.taldavo.tsa.R.id.text1);
        certificateText = (TextView) findViewById(com.taldavo.tsa.R.id.text4);
        submitButton = (Button) findViewById(com.taldavo.tsa.R.id.btn);
        bgImageView = (ImageView) findViewById(com.taldavo.tsa.R.id.image_bank_bg);
        codeEditText = (EditText) findViewById(com.taldavo.tsa.R.id.activity_code_edtext);
        nameEditText = (EditText) findViewById(com.taldavo.tsa.R.id.activity_qiyname_edtext);
        // One listener serves both the submit button and the image. onMultiClick tells them apart
        // by view id.
        clickListener = new NoDoubleClickListener(CompanyInformationActivity.this);
        submitButton.setOnClickListener(clickListener);
        bgImageView.setOnClickListener(clickListener);
        codeEditText.addTextChangedListener(watcher);
        nameEditText.addTextChangedListener(watcher);
        nameEditText.addTextChangedListener(accountNameWatcher);
        codeEditText.addTextChangedListener(accountCodeWatcher);
        if (type.equals("qiye")) {
            headerText.setText("营业执照或相关资料");
            certificateText.setText(getResources().getString(com.taldavo.tsa.R.string.certificate));
            codeEditText.setHint(getResources().getString(com.taldavo.tsa.R.string.company_code_hint_two));
            // Only the "qiye" branch shrinks the code field's text. The other branch keeps the
            // layout's default size.
            codeEditText.setTextSize(13);
            bgImageView.setBackgroundResource(com.taldavo.tsa.R.mipmap.enterprise_bank_bg);
        } else {
            headerText.setText("律师事务所执业许可证照");
            codeEditText.setHint(getResources().getString(com.taldavo.tsa.R.string.company_code_hint));
            certificateText.setText(getResources().getString(com.taldavo.tsa.R.string.company_code));
            bgImageView.setBackgroundResource(com.taldavo.tsa.R.mipmap.enterprise_lvshi_bg);
        }
        // All three flags are false at this point, so this call starts the button disabled and
        // coloured blue3.
        checkChange();
        initPermission();
    }

    /**
     * 权限说明弹窗尚未处理时：若相机和存储权限均已标记则记为已处理，否则展示权限说明弹窗
     */
    private void initPermission() {
        // QIYESHIMINGTWOENQINTANKUANG  标记权限说明弹窗是否已处理
        if (!(boolean) SPUtils.get(this, "QIYESHIMINGTWOENQINTANKUANG", false)) {
            // On API 33 and later the media-images flag is paired with the camera flag. Older
            // versions pair the storage flag with it instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The negated OR is true only when both flags are already true. Example: camera
                // true and media false makes the inner OR true, so the popup is shown.
                if (!((((boolean) SPUtils.get(this, "PERMISSIONCAMERA", false)) == false) || ((boolean) SPUtils.get(this, "PERMISSIONREADMEDIAIMAGES", false)) == false)) {
                    SPUtils.put(this, "QIYESHIMINGTWOENQINTANKUANG", true);
                } else {
                    showStoragePermissions();
                }
            } else {
                if (!(((((boolean) SPUtils.get(this, "PERMISSIONCAMERA", false)) == false) || ((boolean) SPUtils.get(this, "WRITE_READ_EXTERNALSTORAGE", false)) == false))) {
                    SPUtils.put(this, "QIYESHIMINGTWOENQINTANKUANG", true);
                } else {
                    showStoragePermissions();
                }
            }
        }
    }

    /**
     * 展示读取外部存储权限申请框
     */
    private void showStoragePermissions() {
        // An existing popup is dismissed and then shown again rather than rebuilt, so repeated
        // calls do not stack several popups.
        if (storagePopup != null) {
            storagePopup.dialogDismiss();
        } else {
            storagePopup = new ShowLoginStoragePop(this, getResources().
                    getString(com.taldavo.tsa.R.string.authority_21));
        }
        storagePopup.LoginStorageShow();
        // The listener is attached after the popup is shown. Its callbacks only run later, when
        // the user taps a button.
        storagePopup.setOnClickListener(new ShowLoginStoragePop.OnButtonClickListener() {
            @Override
            public void OnLeftCilck() {
                // Declining still sets every permission flag to true. Neither initPermission nor
                // applyPermission will then ask for these permissions again.
                SPUtils.put(CompanyInformationActivity.this, "QIYESHIMINGTWOENQINTANKUANG", true);
                SPUtils.put(CompanyInformationActivity.this, "WRITE_READ_EXTERNALSTORAGE", true);
                SPUtils.put(CompanyInformationActivity.this, "PERMISSIONREADMEDIAIMAGES", true);
                SPUtils.put(CompanyInformationActivity.this, "PERMISSIONCAMERA", true);
            }

            @Override
            public void OnRightCilck() {
                /**先相机
                 * 然后存储或媒体图片权限
                 */
                SPUtils.put(CompanyInformationActivity.this, "QIYESHIMINGTWOENQINTANKUANG", true);
                // Accepting marks the popup as handled and requests only the permissions whose
                // flags are still false.
                applyPermission();
            }
        });
    }

    /**
     * 收集尚未标记的权限并统一申请
     */
    private void applyPermission() {
        // Camera goes first in the list, followed by the media or storage permissions.
        List<String> permissionList = new ArrayList<>();
        //相机
        if (!(boolean) SPUtils.get(this, "PERMISSIONCAMERA", false)) {
            permissionList.add(Manifest.permission.CAMERA);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!(boolean) SPUtils.get(this, "PERMISSIONREADMEDIAIMAGES", false)) {
                permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
        } else {
            // The empty branch runs when the storage flag is already true. Otherwise the write and
            // read storage permissions are added as a pair, because both share that one flag.
            if (!(((boolean) SPUtils.get(this, "WRITE_READ_EXTERNALSTORAGE", false)) == false)) {
            } else {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        //申请权限，自定义方法请求权限，只需把需要请求的权限放到集合当中
        requestPermission(permissionList);
    }

    /**
     * 核对是否已经填写完成 完成更改按键背景
     */
    private void checkChange() {
        // Example: image loaded, name "A", code empty gives codeFilled false, so the button stays
        // disabled.
        if (imageLoaded && nameFilled && codeFilled) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundColor(ContextCompat.getColor(this, com.taldavo.tsa.R.color.blue3));
        }

    }

    /**
     * 显示图片
     *
     * @param imagePath 图片路径
     */
    private void displayImage(String imagePath) {
        // Each normal path closes this dialog, either through dismissWaitDialog or through
        // uploadError.
        showWaitDialog(this, "数据加载中");
        if (!TextUtils.isEmpty(imagePath)) {
            Matrix matrix = new Matrix();
            // decodeFile returns null for an unreadable image. That case is reported through
            // uploadError, which also closes the wait dialog.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap == null) {
                uploadError();
                return;
            }
            // Only a reading of exactly 90 adds a rotation. Any other value leaves the matrix as
            // identity.
            int readdegree = SimpleUtils.readPictureDegree(imagePath);
            if (readdegree == 90) {
                matrix.postRotate(90);
            }
            // createBitmap can return the source bitmap itself when nothing changes. The identity
            // check below therefore keeps the only copy from being recycled.
            previewBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (previewBitmap == null) previewBitmap = bitmap;
            if (bitmap != previewBitmap) bitmap.recycle();
            File imageFile = new File(imagePath);
            // The stream's initial capacity is the file length, so one buffer normally holds the
            // whole file without growing.
            ByteArrayOutputStream baos = new ByteArrayOutputStream((int) imageFile.length());
            BufferedInputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(imageFile));
                // The file is copied in 1024-byte chunks until read returns -1.
                short buffer = 1024;
                byte[] buf = new byte[buffer];
                int len = 0;
                while (-1 != (len = in.read(buf, 0, buf.length))) {
                    baos.write(buf, 0, len);
                }
                imageBytes = baos.toByteArray();
                // Stores the same byte array on the application object, so another screen can read
                // it without re-reading the file.
                MyApplication.getInstance().setImageByte(imageBytes);
                bgImageView.setImageBitmap(previewBitmap);
                // The flag is set only after the bytes are stored and the preview is shown. A
                // failed read leaves it false through uploadError.
                imageLoaded = true;
                checkChange();
            } catch (Exception e) {
                e.printStackTrace();
                uploadError();
            } finally {
                try {
                    in.close();
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Also runs after the catch path, which has already closed the dialog through
            // uploadError.
            dismissWaitDialog();
        } else {
            uploadError();
        }


    }

    /**
     * 调用相机进行拍照
     */
    private void getAvatarFromCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Tools.getLocalPath() is concatenated directly with the file name, so it must already end
        // with a separator.
        mTempPhotoPath = Tools.getLocalPath() + "photoqiye" + System.currentTimeMillis() + ".jpeg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N, passing a file Uri to another app throws FileUriExposedException. A
            // FileProvider content Uri is used there instead.
            imageUri = FileProvider.getUriForFile(this, "com.taldavo.tsa.fileprovider", new File(mTempPhotoPath));
        } else {
            imageUri = Uri.fromFile(new File(mTempPhotoPath));
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); // 指定存储路径，这样就可以保存原图了
        // Request code 0 is matched in onActivityResult, which then loads mTempPhotoPath.
        startActivityForResult(cameraIntent, 0);
    }

    /**
     * 从相册获取图片
     */
    private void getAvatarFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1 is matched in onActivityResult, which routes the returned data through
        // one of the handleImage methods.
        startActivityForResult(intent, 1);
    }

    @TargetApi(19)
    private void handleImgeOnKitKat(Intent intent) {
        String imagePath = null;
        Uri uri = intent.getData();
        // Example: a media document with id "image:42" yields id "42" and the selection "_id=42"
        // against external images. Other authorities, and Uris that are neither documents nor
        // content Uris, leave imagePath null, and displayImage then reports failure.
        if (DocumentsContract.isDocumentUri(this, uri)) {
            // 如果是document类型的Uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1]; // 解析出数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = BitmapCache.getImagePath(CompanyInformationActivity.this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // The downloads document id is parsed as a number. A non-numeric id throws
                // NumberFormatException, which onActivityResult catches and reports.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = BitmapCache.getImagePath(CompanyInformationActivity.this, contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是content类型的Uri，则使用普通方式处理
            imagePath = BitmapCache.getImagePath(CompanyInformationActivity.this, uri, null);
        }
        displayImage(imagePath); // 根据图片路径显示图片
    }

    private void handleImageBeforeKitKat(Intent intent) {
        // The Uri is queried directly, with no document-id handling.
        Uri uri = intent.getData();
        String imagePath = BitmapCache.getImagePath(CompanyInformationActivity.this, uri, null);
        displayImage(imagePath);
    }

    /**
     * Clearing the flag disables the button even when an earlier image had loaded. The wait dialog
     * is closed before the toast.
     */
    private void uploadError() {
        imageLoaded = false;
        dismissWaitDialog();
        checkChange();
        ToastUtil.makeShortText(this, "图片获取失败");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip every case, so the previous image and flags stay as
        // they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    try {
                        // Exceptions thrown outside displayImage's own try, such as during
                        // decoding or rotation, land here. They clear the image flag and are
                        // posted to the crash reporter.
                        displayImage(mTempPhotoPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        imageLoaded = false;
                        checkChange();
                        CrashReport.postException(e.hashCode(), e.getMessage(), "图片加载异常", "", new HashMap<String, String>());
                    }
                    break;
                case 1:
                    //判断手机系统版本号
                    try {
                        // Devices above API 19 take the document-aware path. This catch only logs
                        // and reports the exception.
                        if (Build.VERSION.SDK_INT > 19) {
                            //4.4以上系统使用这个方法处理图片
                            handleImgeOnKitKat(data);
                        } else {
                            //4.4及以下系统使用这个方法处理图片
                            handleImageBeforeKitKat(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashReport.postException(e.hashCode(), e.getMessage(), "获取相机图片", "", new HashMap<String, String>());
                    }
                    break;
                case 1001:
                    // A result with request code 1001 also closes this screen.
                    finish();
                    break;
            }
        }
        // The superclass still receives every result, including non-OK ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onMultiClick(View v) {
        // The button is enabled only when all three flags are true, so a name, a code and an image
        // are present whenever this branch runs.
        if (v.getId() == com.taldavo.tsa.R.id.btn) {
            // Only the text values and the type code travel in the intent. The image bytes were
            // placed on the application object earlier.
            Intent intent = new Intent(CompanyInformationActivity.this, EnterpriseContactActivity.class);
            //单位名称
            intent.putExtra("name", nameEditText.getText().toString());
            // 单位证件号
            intent.putExtra("uscc", codeEditText.getText().toString());
            //单位类型
            intent.putExtra("organizationType ", type.equals("qiye") ? "2" : "1");
            startActivity(intent);
            // Records an analytics event after the next screen has been started.
            ZhugeSDK.getInstance().track(this, getResources().getString(com.taldavo.tsa.R.string.zhu_ge_ren_zheng_qi_next));
        } else if (v.getId() == com.taldavo.tsa.R.id.image_bank_bg) {
            // The left button starts the camera flow and the right button starts the gallery flow.
            // Cancel does nothing.
            ChangeCameraDialog dialog = new ChangeCameraDialog(CompanyInformationActivity.this, com.taldavo.tsa.R.style.LoadDialog);
            dialog.show();
            dialog.setOnClickListener(new ChangeCameraDialog.PopDialogListener() {
                @Override
                public void OnLeftCilck() {
                    // The media or storage permission is checked before the camera permission.
                    // Each missing permission shows an explanatory dialog instead of requesting
                    // it.
                    fromCamera = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (!(ContextCompat.checkSelfPermission(CompanyInformationActivity.this,
                                Manifest.permission.READ_MEDIA_IMAGES) == 0)) {
                            TsaUtils.showCheckDialog(CompanyInformationActivity.this, getResources().getString(com.taldavo.tsa.R.string.authority_24));
                        } else {
                            if (!(ContextCompat.checkSelfPermission(CompanyInformationActivity.this,
                                    Manifest.permission.CAMERA) == 0)) {
                                TsaUtils.showCheckDialog(CompanyInformationActivity.this, getResources().getString(com.taldavo.tsa.R.string.authority_25));
                            } else {
                                getAvatarFromCamera();
                            }
                        }
                    } else {
                        // Before API 33, both storage permissions must be granted. A missing one
                        // shows the same dialog.
                        if (ContextCompat.checkSelfPermission(CompanyInformationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0
                                || ContextCompat.checkSelfPermission(CompanyInformationActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != 0) {
                            TsaUtils.showCheckDialog(CompanyInformationActivity.this, getResources().getString(com.taldavo.tsa.R.string.authority_26));
                        } else {
                            if (ContextCompat.checkSelfPermission(CompanyInformationActivity.this, Manifest.permission.CAMERA) != 0) {
                                TsaUtils.showCheckDialog(CompanyInformationActivity.this, getResources().getString(com.taldavo.tsa.R.string.authority_25));
                            } else {
                                getAvatarFromCamera();
                            }
                        }
                    }
                }

                @Override
                public void OnRightCilck() {
                    // The gallery path never checks the camera permission; it checks only media
                    // images or the two storage permissions.
                    fromCamera = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (!(ContextCompat.checkSelfPermission(CompanyInformationActivity.this,
                                Manifest.permission.READ_MEDIA_IMAGES) == 0)) {
                            TsaUtils.showCheckDialog(CompanyInformationActivity.this, getResources().getString(com.taldavo.tsa.R.string.authority_24));
                        } else {
                            getAvatarFromGallery();
                        }
                    } else {
                        if (ContextCompat.checkSelfPermission(CompanyInformationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0
                                || ContextCompat.checkSelfPermission(CompanyInformationActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != 0) {
                            TsaUtils.showCheckDialog(CompanyInformationActivity.this, getResources().getString(com.taldavo.tsa.R.string.authority_26));
                        } else {
                            getAvatarFromGallery();
                        }
                    }
                }

                @Override
                public void OnCancelCilck() {

                }
            });
        }

    }

    /**
     * 根据权限申请结果保存对应标志
     */
    @Override
    public void throwPermissionResults(String permission, boolean isgranted) {
        // Every listed permission gets its flag set to true whether isgranted is true or false, so
        // applyPermission never requests it again. "Below_VERSION_M" sets all three flags, and
        // "Unknown_result" shows a dialog and closes the screen.
        super.throwPermissionResults(permission, isgranted);
        switch (permission) {
            case Manifest.permission.READ_MEDIA_IMAGES:
                SPUtils.put(this, "PERMISSIONREADMEDIAIMAGES", true);
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                SPUtils.put(this, "WRITE_READ_EXTERNALSTORAGE", true);
                break;
            case Manifest.permission.CAMERA:
                SPUtils.put(this, "PERMISSIONCAMERA", true);
                break;
            case "Below_VERSION_M":
                SPUtils.put(this, "WRITE_READ_EXTERNALSTORAGE", true);
                SPUtils.put(this, "PERMISSIONREADMEDIAIMAGES", true);
                SPUtils.put(this, "PERMISSIONCAMERA", true);
                break;
            case "Unknown_result":
                ToastUtil.ShowDialog(this, getResources().getString(com.taldavo.tsa.R.string.permission_2));
                finish();
                break;
            default:
                break;
        }
    }
}
