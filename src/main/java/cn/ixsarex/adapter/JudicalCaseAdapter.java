/*
 * Shows a single-choice list of cities from CityModel items. The row at selectPosition gets a
 * visible check icon and accent-colored text and divider; every other row gets the check hidden
 * and neutral colors. The selected index starts at 0, so the first row is marked until a caller
 * changes it. Rows are recycled through a HoldView tag, and setData swaps the list and notifies so
 * the list redraws.
 */
package cn.ixsarex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixsarex.bean.CityModel;

import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;

public class JudicalCaseAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    /**
     * Row index of the current choice; the default of 0 marks the first city.
     */
    public int selectPosition = 0;
    List<CityModel> cities= new ArrayList<>();

    public JudicalCaseAdapter(Context context,List<CityModel> list) {
        inflater = LayoutInflater.from(context);
        this.context=context;
        // Construction goes through setData, the same path as a later data swap.
        setData(list);
    }

    @Override
    public int getCount() {
        return cities.size() ;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int i, View va, ViewGroup viewGroup) {
        HoldView holdView;
        if(va==null){
            va=inflater.inflate(R.layout.item_videoadapter,null);
            holdView = new HoldView();
            holdView.cityText= (TextView) va.findViewById(R.id.item_videoadapter_text);
            holdView.checkIcon = (ImageView) va.findViewById(R.id.item_videoadapter_imggou);
            holdView.divider= va.findViewById(R.id.line);
            va.setTag(holdView);
        }else {
            holdView= (HoldView) va.getTag();
        }

        holdView.cityText.setText(cities.get(i).getCity());
        // The last row hides its divider with INVISIBLE, keeping its height. Other rows switch it
        // back on, since a recycled view may carry the hidden state.
        if (i+1==getCount()){
            holdView.divider.setVisibility(View.INVISIBLE);
        }else{
            holdView.divider.setVisibility(View.VISIBLE);
            holdView.divider.setBackgroundColor(Color.parseColor("#d1d1d1"));
        }
        // This block runs after the divider block, so the divider color set here wins: the
        // selected row's divider takes the accent color and the others the gray.
        if(getselectPosition()==i){
            holdView.checkIcon.setVisibility(View.VISIBLE);
            holdView.cityText.setTextColor(Color.parseColor("#3988fe"));
            holdView.divider.setBackgroundColor(Color.parseColor("#3988fe"));
        }else{
            // GONE rather than INVISIBLE makes the check icon give up its space on unselected
            // rows.
            holdView.checkIcon.setVisibility(View.GONE);
            holdView.cityText.setTextColor(Color.parseColor("#7d7d7d"));
            holdView.divider.setBackgroundColor(Color.parseColor("#d1d1d1"));
        }

        return va;
    }
    public void setData(List<CityModel> city){
        this.cities =city;
        notifyDataSetChanged();
    }
    public int getselectPosition(){
        return selectPosition;
    }

    /**
     * Only stores the index; the marking appears the next time the list calls getView, e.g. after
     * notifyDataSetChanged.
     */
    public void setselectPosition(int position){
        selectPosition = position;
    }

    class HoldView{
        TextView cityText;
        ImageView checkIcon;
        View divider;
    }
}
