/*
 * Lists the new-user packages as rows built from Setmeal items. Each row shows the bonus, the
 * purchase count, a validity line, and an orange background that marks whether the item is
 * checked. Views are inflated once per recycled row and cached in a HoldView tag. For clicks,
 * getView stores the row position on the container, and the nested listener reads it back and
 * passes it to myOnClick together with the view.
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
 * 新手专享适配器
 */
public class InvestNewUserAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    private List<?> arrayList = new ArrayList<>();
    MyNewUserClickListener clickListener;

    public InvestNewUserAdapter(Context context, List<?> list,MyNewUserClickListener investClickListener) {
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
        // Without a recycled view, the row layout is inflated with no parent and its four child
        // views are cached on the tag, so later binds skip the lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.item_invest_money, null);
            holdView = new HoldView();
            holdView.bonusText = (TextView) view.findViewById(R.id.item_invest_money_give_num);
            holdView.countText = (TextView) view.findViewById(R.id.item_invest_money_num);
            holdView.validityText = (TextView) view.findViewById(R.id.item_invest_money_time);
            holdView.container = (RelativeLayout) view.findViewById(R.id.item_invest_money_rl);
            view.setTag(holdView);
        } else {
            holdView = (HoldView) view.getTag();
        }

        // Items arrive as List<?> and are cast to Setmeal, so the caller must pass only Setmeal
        // objects.
        Setmeal setmeal = (Setmeal) arrayList.get(i);
        holdView.bonusText.setText("送"+setmeal.getBonus()+"个");
        holdView.countText.setText(setmeal.getCount());
        // "0" days means permanent validity; e.g. "7" puts 7 into the days form of the validity
        // text.
        if (setmeal.getDays().equals("0")){
            holdView.validityText.setText("有效期永久");
        }else{
            holdView.validityText.setText("有效期"+setmeal.getDays()+"天");
        }
        // Only the string "true" picks the pressed orange background; any other value, such as
        // "false" or "", gets the unpressed one.
        if (setmeal.isChecked().equals("true")){
            holdView.container.setBackgroundResource(R.drawable.btn_orange_cilck);
        }else{
            holdView.container.setBackgroundResource(R.drawable.btn_orange_no_cilck);
        }
        holdView.container.setOnClickListener(clickListener);
        // Setting the tag on each bind keeps the stored position in step with the item now drawn
        // in a recycled row.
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
    public static abstract class MyNewUserClickListener implements View.OnClickListener{
        public abstract void myOnClick(int pos, View v);

        @Override
        public void onClick(View v) {
            // The position comes from the view's tag, which getView sets to the row index.
            myOnClick((Integer) v.getTag(), v);
        }
    }

}
