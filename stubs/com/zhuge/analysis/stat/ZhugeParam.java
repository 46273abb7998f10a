// Stand-in for Zhuge analytics' set-up parameters (com.zhuge.analysis), which Maven Central does not serve.
package com.zhuge.analysis.stat;

public class ZhugeParam {

    final String appKey;
    final String appChannel;

    private ZhugeParam(Builder builder) {
        appKey = builder.appKey;
        appChannel = builder.appChannel;
    }

    public static class Builder {
        private String appKey;
        private String appChannel;

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder appChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public ZhugeParam build() {
            return new ZhugeParam(this);
        }
    }
}
