// Stand-in for the delegate of a custom layout on the authorisation page of Aliyun one-click number auth
// (com.mobile.auth.gatewayauth.ui), a vendor download that Maven Central does not serve.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {

    private View rootView;

    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }
}
