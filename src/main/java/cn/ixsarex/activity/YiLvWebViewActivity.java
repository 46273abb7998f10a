package cn.ixsarex.activity;

/**
 * 法律咨询页面。标题与地址由 "name"、"url" 传入，页面的加载与返回都与 MyWebViewActivity 相同。
 */
public class YiLvWebViewActivity extends MyWebViewActivity {
}
