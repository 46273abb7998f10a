// Stand-in for ShareSDK (cn.sharesdk.framework; Mob's own repository, not on Maven Central).
// Every platform reports its client app as not installed and holds no authorization; sign-in and
// share requests end in onError, as they do on a device without the app.
package cn.sharesdk.framework;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isClientValid() {
        return false;
    }

    public void isClientValid(ShareSDKCallback<Boolean> callback) {
        callback.onCallback(isClientValid());
    }

    public boolean isAuthValid() {
        return false;
    }

    public void removeAccount(boolean removeCookie) {
    }

    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        reportNotInstalled(ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        reportNotInstalled(ACTION_SHARE);
    }

    private void reportNotInstalled(int action) {
        if (listener != null) {
            listener.onError(this, action, new IllegalStateException(name + " client is not installed"));
        }
    }

    public static class ShareParams {
        private String title;
        private String text;
        private String imageUrl;
        private String url;
        private String titleUrl;
        private String siteUrl;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
