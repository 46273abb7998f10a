/*
 * Fills a list with identity entries, showing each entry's name and attaching its code to the text
 * view as a tag so the code can be read back from the view. Rows are inflated once and then
 * recycled through a HoldView kept in the view's tag. Every row except the last shows a divider. A
 * selected index is held alongside the data and exposed through its getter and setter.
 */
package cn.ixsarex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixsarex.bean.IdentityBean;

import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;

public class IdentiyAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    List<IdentityBean> identities = new ArrayList<>();
    public int selectPosition = 0;

    public IdentiyAdapter(Context context,List<IdentityBean> list) {
        this.context=context;
        inflater = LayoutInflater.from(context);
        // setData also calls notifyDataSetChanged, so the constructor and any later data swap
        // follow the same path.
        setData(list);

    }



    @Override
    public int getCount() {
        return identities.size() ;
    }


    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View va, ViewGroup viewGroup) {
        HoldView holdView;
        // A null view means there is no recycled row yet. The layout is inflated and its views are
        // cached in a HoldView on the tag; otherwise the cached holder is reused.
        if(va==null){
            va=inflater.inflate(R.layout.item_identity,null);
            holdView = new HoldView();
            holdView.titleText= (TextView) va.findViewById(R.id.item_identity_tv);
            holdView.divider= va.findViewById(R.id.lin1);
            va.setTag(holdView);
        }else {
            holdView= (HoldView) va.getTag();
        }

        IdentityBean identityBean = identities.get(i);
        // The identity code rides on the text view's tag, so whatever handles that view can
        // recover which identity it shows.
        holdView.titleText.setTag(identityBean.getCode());
        holdView.titleText.setText(identityBean.getName());
        // The last row (i + 1 equals the count, e.g. row index 4 of 5) hides its divider with
        // INVISIBLE, which keeps its space. Other rows must set VISIBLE again because a recycled
        // view may come from a last row.
        if (i+1==getCount()){
            holdView.divider.setVisibility(View.INVISIBLE);
        }else{
            holdView.divider.setVisibility(View.VISIBLE);
            holdView.divider.setBackgroundColor(Color.parseColor("#d1d1d1"));
        }

        return va;
    }
    public void setData(List<IdentityBean> list){
        this.identities =list;
        notifyDataSetChanged();
    }
    public int getselectPosition(){
        return selectPosition;
    }

    /**
     * Only stores the index; nothing here redraws the list.
     */
    public void setselectPosition(int position){
        selectPosition = position;
    }

    class HoldView{
        TextView titleText;
        View divider;
    }


}
