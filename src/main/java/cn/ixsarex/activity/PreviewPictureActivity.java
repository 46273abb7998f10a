package cn.ixsarex.activity;

/**
 * 预览图片
 */
public class PreviewPictureActivity extends BaseActivity {
}
