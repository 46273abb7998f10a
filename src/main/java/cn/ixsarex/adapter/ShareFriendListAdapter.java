/*
 * Lists invited friends as two-button rows showing each ShareFriendListBean's username and record
 * time, with the username passed through StringTools.PhoneAsXing first. Rows alternate background
 * colors by position to form stripes. Items come in as List<?> and are cast to ShareFriendListBean
 * when bound. Rows are recycled through a HoldView tag.
 */
package cn.ixsarex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import cn.ixsarex.bean.ShareFriendListBean;
import cn.ixsarex.utils.StringTools;

import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请好友列表适配器
 */
public class ShareFriendListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;
    private List<?> arrayList = new ArrayList<>();


    public ShareFriendListAdapter(Context context, List<?> arrayList){
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The list is held by reference, so the caller's later changes show once the adapter is
        // notified.
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HoldView holdView;
        if (view == null){
            view = inflater.inflate(R.layout.item_sharefriendlist,null);
            holdView = new HoldView();
            holdView.phoneButton = (Button) view.findViewById(R.id.tv_phone);
            holdView.timeButton = (Button) view.findViewById(R.id.tv_time);
            view.setTag(holdView);
        }else{
            holdView = (HoldView) view.getTag();
        }
        // The cast needs every list item to be a ShareFriendListBean.
        ShareFriendListBean shareFriendListBean = (ShareFriendListBean) arrayList.get(i);
        // 隔行换色
        if (i%2==0){
            // Even positions (0, 2, 4…) get one color and odd positions the other. Both buttons
            // are set in each branch because a recycled row may have been drawn at the other
            // parity.
            holdView.timeButton.setBackgroundColor(Color.parseColor("#ffffff"));
            holdView.phoneButton.setBackgroundColor(Color.parseColor("#ffffff"));
        }else{
            holdView.timeButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
            holdView.phoneButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        }
        // The username is displayed only after StringTools.PhoneAsXing has processed it; the raw
        // value is not shown.
        holdView.phoneButton.setText(StringTools.PhoneAsXing(shareFriendListBean.getUsername()));
        holdView.timeButton.setText(shareFriendListBean.getRecordTime());
        return view;
    }
    class HoldView{
        Button phoneButton;
        Button timeButton;
    }
}
