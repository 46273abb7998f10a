/*
 * Shows a full-screen popup over a half-transparent backdrop that lists CityModel entries through
 * JudicalCaseAdapter. A tapped row goes to the MItemSelectListener, is marked selected in the
 * adapter, and the popup closes. setpostion lets the caller preselect a row. selectedPosition
 * changes only through setpostion, so getPostion returns the last preselected position, not the
 * last tapped one.
 */
package cn.ixsarex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.ixsarex.adapter.JudicalCaseAdapter;
import cn.ixsarex.bean.CityModel;

import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;

public class JudicalCaseWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    private Context mContext;
    private ListView mListView;
    private JudicalCaseAdapter myAdapter;
    public List<CityModel> mlist=new ArrayList<>();
    int selectedPosition = 0;// 选中的位置

    public JudicalCaseWindow(Context context, List<CityModel> list) {
        super(context);
        mContext = context;
        mlist=list;
        init();

    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.spinner_popwindow, null);
        setContentView(view);
        mListView = (ListView) view.findViewById(R.id.spinner_list);
        myAdapter = new JudicalCaseAdapter(mContext,mlist);
        mListView.setAdapter(myAdapter);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        setOutsideTouchable(true);
        mListView.setOnItemClickListener(this);
    }

    public int getPostion() {
        return selectedPosition;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, a tap only dismisses the popup and the adapter's selection stays
        // as it was.
        if (mItemSelectListener != null) {
            mItemSelectListener.onItemClick(position);

            myAdapter.setselectPosition(position);
            setNotify();
        }
        dismiss();

    }


    /**
     * The new adapter replaces the old one for the list and for later setNotify and setpostion
     * calls.
     */
    public void setAdapter(JudicalCaseAdapter adapter) {
        myAdapter = adapter;
        mListView.setAdapter(myAdapter);
    }



    public interface MItemSelectListener {
        void onItemClick(int pos);
    }

    private MItemSelectListener mItemSelectListener;

    public void setItemSelectListener(MItemSelectListener itemSelectListener) {
        this.mItemSelectListener = itemSelectListener;
    }

    public void setNotify() {
        myAdapter.notifyDataSetChanged();
    }
    /**
     * Stores the position, marks it in the adapter, refreshes the rows and reattaches the adapter
     * to the list.
     */
    public void setpostion(int a){
        selectedPosition=a;
        myAdapter.setselectPosition(a);
        setNotify();
        mListView.setAdapter(myAdapter);
    }
}
