/*
 * Lists judicial cases, showing each JudicialCaseListBean's court and label in two text views of a
 * recycled row layout. The adapter keeps the caller's list by reference and reads it directly by
 * position, since getItem returns null rather than the bean.
 */
package cn.ixsarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixsarex.bean.JudicialCaseListBean;

import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 司法案例列表适配器
 */
public class JudicialCaseListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    Context context;
    private List<JudicialCaseListBean> arrayList = new ArrayList<>();
    public JudicialCaseListAdapter(Context context,List<JudicialCaseListBean> arrayList){
            this.context = context;
            inflater = LayoutInflater.from(context);
            // Count and rows follow the list the caller passed; later changes to it show only
            // after the adapter is notified from outside.
            this.arrayList = arrayList;
    }
    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return  null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HoldView holdView;
        // A new row is inflated and its two text views are cached in the holder; recycled rows
        // reuse the cached ones.
        if (view == null) {
            view = inflater.inflate(R.layout.item_judicialcaselist, null);
            holdView = new HoldView();
            holdView.courtText = (TextView) view.findViewById(R.id.tv_judicalcase);
            holdView.labelText = (TextView) view.findViewById(R.id.tv_judicalcasecontent);
            view.setTag(holdView);
        }else{
            holdView = (HoldView) view.getTag();
        }
        // Position i indexes the list directly, so it must be below getCount().
        JudicialCaseListBean caseListBean = arrayList.get(i);
        holdView.courtText.setText(caseListBean.getCourt());
        holdView.labelText.setText(caseListBean.getLabel());

        return view;
    }

    class HoldView {
        TextView courtText;
        TextView labelText;
    }
}
