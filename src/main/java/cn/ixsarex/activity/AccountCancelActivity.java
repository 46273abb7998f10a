package cn.ixsarex.activity;

/**
 * 账号注销: the account centre's cancellation page, a titled web page like MyWebViewActivity, which
 * reads the same "name" (title) and "url" extras. Started from AccountAndSecurityActivity.
 */
public class AccountCancelActivity extends MyWebViewActivity {
}
