/*
 * Shows the limited-time bonus packages as rows. Each row reads a Setmeal for its bonus count,
 * purchase count, validity period and checked state. The list is typed as List<?>, but every item
 * is cast to Setmeal when bound. Each row's clickable container carries its position as a tag, and
 * the nested abstract listener turns a click into myOnClick(position, view), so subclasses get the
 * tapped index directly.
 */
package cn.ixsarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsarex.bean.Setmeal;

import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 限时送活动适配器
 */
public class InvestActivityAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    private List<?> arrayList = new ArrayList<>();
    MyActivityClickListener clickListener;

    public InvestActivityAdapter(Context context, List<?> list,MyActivityClickListener investClickListener) {
        this.arrayList = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
        clickListener = investClickListener;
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
        if (view == null) {
            view = inflater.inflate(R.layout.item_xian_shi_invest_money, null);
            holdView = new HoldView();
            holdView.bonusText = (TextView) view.findViewById(R.id.item_invest_money_activity_give_num);
            holdView.countText = (TextView) view.findViewById(R.id.item_invest_money_activity_num);
            holdView.validityText = (TextView) view.findViewById(R.id.item_invest_money_activity_time);
            holdView.container = (RelativeLayout) view.findViewById(R.id.item_invest_money_activity_rl);
            view.setTag(holdView);
        } else {
            holdView = (HoldView) view.getTag();
        }

        // The cast requires the list to hold only Setmeal objects; any other type fails here with
        // a ClassCastException.
        Setmeal setmeal = (Setmeal) arrayList.get(i);
        holdView.bonusText.setText("送"+setmeal.getBonus()+"个");
        holdView.countText.setText(setmeal.getCount());
        // A day count of "0" shows the permanent-validity text. Any other value, e.g. "30", is
        // placed into the validity text as 30 days.
        if (setmeal.getDays().equals("0")){
            holdView.validityText.setText("有效期永久");
        }else{
            holdView.validityText.setText("有效期"+setmeal.getDays()+"天");
        }
        // The checked flag is a string, so only the exact text "true" selects the highlighted
        // yellow background.
        if (setmeal.isChecked().equals("true")){
            holdView.container.setBackgroundResource(R.drawable.btn_yellow_cilck);
        }else{
            holdView.container.setBackgroundResource(R.drawable.btn_yellow_no_cilck);
        }
        // Listener and tag are set on every bind, not only at inflation, so a recycled container
        // always reports the position it currently shows.
        holdView.container.setOnClickListener(clickListener);
        holdView.container.setTag(i);
        return view;
    }

    class HoldView {
        TextView bonusText;
        TextView countText;
        TextView validityText;
        RelativeLayout container;

    }

    /**
     * 自定义点击监听，回调条目位置
     */
    public static abstract class MyActivityClickListener implements View.OnClickListener{
        public abstract void myOnClick(int pos, View v);

        @Override
        public void onClick(View v) {
            // The tag must be the Integer set in getView; the cast unboxes it into the position
            // handed to myOnClick.
            myOnClick((Integer) v.getTag(), v);
        }
    }

}
