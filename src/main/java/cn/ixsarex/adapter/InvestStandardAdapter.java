/*
 * Draws the standard packages from Setmeal items like the other package adapters, plus an image
 * container that serves as a badge for bonus and recommended packages. The image container's
 * visibility is decided in two steps: the bonus check may hide it and the recommend check may show
 * it again, so the order of those two checks matters. A tapped row reports its position through
 * the nested abstract listener, which reads the Integer tag set on the row container.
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
 * 标准套餐适配器
 */
public class InvestStandardAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    private List<?> arrayList = new ArrayList<>();
    MyStandardClickListener clickListener;

    public InvestStandardAdapter(Context context, List<?> list, MyStandardClickListener investClickListener) {
        this.arrayList = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
        clickListener = investClickListener;
    }


    @Override
    // 数据总和
    public int getCount() {
        // The count follows the caller's list, which is kept by reference from the constructor.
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
            view = inflater.inflate(R.layout.item_standard_invest_money, null);
            holdView = new HoldView();
            holdView.bonusText = (TextView) view.findViewById(R.id.item_standard_invest_money_give_num);
            holdView.countText = (TextView) view.findViewById(R.id.item_standard_invest_money_num);
            holdView.validityText = (TextView) view.findViewById(R.id.item_standard_invest_money_time);
            holdView.container = (RelativeLayout) view.findViewById(R.id.item_standard_invest_money_rl);
            // imageContainer is the one extra view compared with the other package rows; getView
            // both hides and shows it.
            holdView.imageContainer = (RelativeLayout) view.findViewById(R.id.rl_standard_image);
            view.setTag(holdView);
        } else {
            holdView = (HoldView) view.getTag();
        }

        Setmeal setmeal = (Setmeal) arrayList.get(i);
        // A bonus of "0" hides the image container and leaves bonusText as it was. A bonus such as
        // "5" shows the container and writes 5 into the bonus text.
        if (setmeal.getBonus().equals("0")) {
            holdView.imageContainer.setVisibility(View.INVISIBLE);
        } else {
            holdView.imageContainer.setVisibility(View.VISIBLE);
            holdView.bonusText.setText("送" + setmeal.getBonus() + "个");
        }
        holdView.countText.setText(setmeal.getCount());
        if (setmeal.getDays().equals("0")) {
            holdView.validityText.setText("有效期永久");
        } else {
            holdView.validityText.setText("有效期" + setmeal.getDays() + "天");
        }
        // Only the exact string "true" selects the pressed blue background.
        if (setmeal.isChecked().equals("true")) {
            holdView.container.setBackgroundResource(R.drawable.btn_blue_cilck);
        } else {
            holdView.container.setBackgroundResource(R.drawable.btn_blue_no_cilck);
        }
        // This runs after the bonus check, so a recommended item ("1") with bonus "0" ends up
        // visible with the recommend badge. A non-recommended item only swaps the badge background
        // and keeps the visibility chosen by the bonus check.
        if (setmeal.getRecommend().equals("1")) {
            holdView.imageContainer.setVisibility(View.VISIBLE);
            holdView.imageContainer.setBackgroundResource(R.mipmap.icon_standard_tuijian);
        } else {
            holdView.imageContainer.setBackgroundResource(R.mipmap.icon_standard_image);
        }
        // Listener and position tag are refreshed on each bind, so recycled rows report the index
        // they now show.
        holdView.container.setOnClickListener(clickListener);
        holdView.container.setTag(i);
        return view;
    }

    class HoldView {
        TextView bonusText;
        TextView countText;
        TextView validityText;
        RelativeLayout container;
        RelativeLayout imageContainer;

    }

    /**
     * 自定义点击监听，回调条目位置
     */
    public static abstract class MyStandardClickListener implements View.OnClickListener {
        public abstract void myOnClick(int pos, View v);

        @Override
        public void onClick(View v) {
            // The tag cast expects the Integer position put there by getView.
            myOnClick((Integer) v.getTag(), v);
        }
    }

}
