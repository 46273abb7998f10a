/*
 * Builds the account screen. It inflates its layout, retitles the hosting activity's top bar, and
 * shows the user name, real name and balance taken from static BaseConfig fields.
 */
package com.taldavo.tsa;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldavo.config.BaseConfig;

/**
 * 账户信息显示
 */

public class AccountFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);

        // The title view is looked up in the hosting activity rather than rootView, so that
        // activity must contain top_bar_title or setText throws a NullPointerException.
        TextView topBarText = (TextView) getActivity().findViewById(R.id.top_bar_title);
        topBarText.setText("账户管理");

        TextView userNameText = (TextView) rootView.findViewById(R.id.userNameText);
        userNameText.setText(BaseConfig.USER_NAME);

        TextView realNameText = (TextView) rootView.findViewById(R.id.realNameText);
        realNameText.setText(BaseConfig.REAL_NAME);

        TextView accountBalanceText = (TextView) rootView.findViewById(R.id.accountBalanceText);
        // The balance is shown as a count of timestamp certifications by appending a label to the
        // number.
        accountBalanceText.setText(BaseConfig.ACCOUNT_BALANCE+"次时间戳认证");

        return rootView;
    }
}
