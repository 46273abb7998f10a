/*
 * Shows a full-width, screen-high popup with a translucent dark backdrop that lists strings
 * through VideoAdapter and reports the tapped row to an MItemSelectListener. The constructor
 * stores the list and builds the view at once, so the ListView exists before setAdapter or
 * setpostion can be called. A tap forwards the row index, marks that row in the adapter and closes
 * the popup, while setpostion lets the caller mark a row without a tap.
 */
package cn.ixsarex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.ixsarex.adapter.VideoAdapter;
import cn.ixsarex.utils.ScreenUtil;

import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;

public class VideoPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    /**
     * Holds the list passed to the constructor, not a copy, so the adapter shows that same list
     * object.
     */
    public List<String> mlist = new ArrayList<>();
    private ListView mListView;
    private VideoAdapter myAdapter;
    private Context mContext;
    private MItemSelectListener mItemSelectListener;

    public VideoPopupWindow(Context context, List<String> datas) {
        super(context);
        this.mContext = context;
        this.mlist = datas;
        init();
    }

    private void init(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.spinner_popwindow, null);
        setContentView(view);
        mListView = (ListView) view.findViewById(R.id.spinner_list);
        myAdapter = new VideoAdapter(mContext, mlist);
        mListView.setAdapter(myAdapter);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // The popup is as tall as the screen and the backdrop is half-transparent black, so the
        // page behind stays dimmed but visible.
        setHeight(ScreenUtil.getScreenHeight(mContext));
        // Being focusable and outside-touchable lets a tap outside the list or the back key
        // dismiss the popup.
        setFocusable(true);
        ColorDrawable colorBg = new ColorDrawable(Color.parseColor("#80000000"));
        this.setBackgroundDrawable(colorBg);
        this.setOutsideTouchable(true);
        mListView.setOnItemClickListener(this);
    }


    /**
     * 下拉框点击事件
     */
    public interface MItemSelectListener{
        void onItemClick(int pos);
    }

    /**
     * Replaces the adapter; later selection and notify calls go to this new adapter, not the one
     * built in init.
     */
    public void setAdapter(VideoAdapter adapter){
        this.myAdapter = adapter;
        mListView.setAdapter(myAdapter);
    }
    public void setItemSelectListener(MItemSelectListener listener){
        this.mItemSelectListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        // With no listener set, the selection mark is left unchanged and the popup only closes.
        if(mItemSelectListener!=null){
            mItemSelectListener.onItemClick(pos);
            myAdapter.setselectPosition(pos);
            setNotify();
        }
        dismiss();
    }

    public void setNotify(){
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Marks the given row as selected and redraws the list, for example to show the current choice
     * before the popup opens.
     */
    public void setpostion(int position){
        myAdapter.setselectPosition(position);
        setNotify();;
        mListView.setAdapter(myAdapter);
    }
}
