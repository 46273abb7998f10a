/*
 * Shows a list of IdentityBean rows in a separate Dialog styled shareDialog and reports the tapped
 * row's position through OnItemClick. The constructor stores the list and calls init, which builds
 * and shows that inner dialog at once. setOnItemClick must therefore run before the user taps a
 * row.
 */
package cn.ixsarex.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixsarex.adapter.IdentiyAdapter;
import cn.ixsarex.bean.IdentityBean;

import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;

public class IdentityPopupWindow extends AlertDialog {
    private Context mContext;
    private ListView mListView;
    private IdentiyAdapter myAdapter;
    public List<IdentityBean> mlist = new ArrayList<>();
    Dialog dialog;
    private OnItemClick itemClick;

    public IdentityPopupWindow(Context context, List<IdentityBean> list) {
        super(context);
        mContext = context;
        mlist = list;
        init();
    }

    public void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_newidentity, null);
        mListView = view.findViewById(R.id.dialog_newidenty_listview);
        myAdapter = new IdentiyAdapter(mContext, mlist);
        mListView.setAdapter(myAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reports the position first and closes the inner dialog afterwards.
                itemClick.ItemClick(position);
                dialog.dismiss();
            }
        });
        dialog = new Dialog(mContext, R.style.shareDialog);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the background of this AlertDialog's own window when it starts; the inner
        // dialog's background is set separately in init.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);


    }


    public void setOnItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;

    }

    public interface OnItemClick {
        void ItemClick(int position);
    }

}
