/*
 * Builds the recharge rows from Setmeal items and picks one of two layouts by pay type: "1" fills
 * the first layout and "2" the second. Each layout gets the content name, a limit line and the
 * price button. The limit line combines the validity days and use count into one string, and the
 * price button's look follows the item's checked flag. Taps on the price button reach the nested
 * abstract listener, which passes the row position stored in the button's tag to myOnClick.
 */
package cn.ixsarex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsarex.bean.Setmeal;

import com.taldavo.tsa.R;

import java.util.List;

/**
 * 新充值界面适配器
 */
public class RechargeNewAdapter extends BaseAdapter{
    Context context;
    private LayoutInflater inflater;
    List<Setmeal> setmeals;
    private MyClickListener mListener;
    /**
     * Working buffer for the limit line, rebuilt from empty on every getView call. It is shared by
     * all rows and only meaningful during one bind.
     */
    String limitText;
    public RechargeNewAdapter(Context context,List<Setmeal> list,MyClickListener listener){
        this.context = context;
        inflater= LayoutInflater.from(context);
        this.setmeals = list;
        this.mListener = listener;
    }
    @Override
    public int getCount() {
        return setmeals.size();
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        HoldView holder;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.item_recharge, null);
            holder = new HoldView();
            holder.image = (ImageView) convertView.findViewById(R.id.item_recharge_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_recharge_name);
            holder.payText = (TextView) convertView.findViewById(R.id.pay);
            holder.timeOneText = (TextView) convertView.findViewById(R.id.timeone);
            holder.timeTwoText = (TextView) convertView.findViewById(R.id.timetwo);
            holder.nameOneText = (TextView)convertView.findViewById(R.id.item_recharge_nameone);
            holder.payTypeOneLayout = (RelativeLayout) convertView.findViewById(R.id.typerl);
            holder.payTypeTwoLayout = (RelativeLayout) convertView.findViewById(R.id.notyperl);
            convertView.setTag(holder);
        }else{
            holder = (HoldView) convertView.getTag();
        }

        Setmeal setmeal = setmeals.get(i);

        // Reset first so text from the previous row never carries into this one.
        limitText = "";
        // TextUtils.isEmpty guards against a null or empty pay type before the string comparison.
        if (!TextUtils.isEmpty(setmeal.getPayType()) && setmeal.getPayType().equals("1")){
            holder.payTypeOneLayout.setVisibility(View.VISIBLE);
            holder.payTypeTwoLayout.setVisibility(View.GONE);
            holder.nameText.setText(setmeal.getContent());
            // Days are shown only when present and not "0"; a "0" or empty value leaves the buffer
            // empty.
            if (!TextUtils.isEmpty(setmeal.getDays()) && ! setmeal.getDays().equals("0")){
                limitText = "有效期"+setmeal.getDays()+"天";
            }
            // Worked cases: days "30" and count "5" give "有效期30天/5次"; days "0" and count "5" give
            // "5次"; days "30" and count "0" give "有效期30天". Empty days with count "0" give "0次",
            // because the zero check applies only when days text is already in the buffer.
            if (!TextUtils.isEmpty(setmeal.getCount())){
                if (TextUtils.isEmpty(limitText)){
                    limitText = setmeal.getCount()+"次";
                }else{
                    if (!setmeal.getCount().equals("0")) {
                        limitText = limitText + "/" + setmeal.getCount() + "次";
                    }
                }
            }
            holder.timeOneText.setText(limitText);
            holder.payText.setText("¥" + setmeal.getAmount());
            // The listener and position tag are set on each bind, so a recycled price button
            // reports the current row.
            holder.payText.setOnClickListener(mListener);
            holder.payText.setTag(i);
        }else if (!TextUtils.isEmpty(setmeal.getPayType()) && setmeal.getPayType().equals("2")){
            holder.payTypeTwoLayout.setVisibility(View.VISIBLE);
            holder.payTypeOneLayout.setVisibility(View.GONE);
            holder.nameOneText.setText(setmeal.getContent());
            if (!TextUtils.isEmpty(setmeal.getDays()) && ! setmeal.getDays().equals("0")){
                limitText = "有效期"+setmeal.getDays()+"天";
            }
            if (!TextUtils.isEmpty(setmeal.getCount())){
                if (TextUtils.isEmpty(limitText)){
                    limitText = setmeal.getCount()+"次";
                }else{
                    if (!setmeal.getCount().equals("0")){
                        limitText = limitText + "/" + setmeal.getCount() + "次";
                    }
                }
            }
            holder.timeTwoText.setText(limitText);
            holder.payText.setText("¥" + setmeal.getAmount());
            holder.payText.setOnClickListener(mListener);
            holder.payText.setTag(i);
        }
        // For any other pay type neither branch runs, so the row keeps the layouts, texts,
        // listener and tag left from its recycled view. This check runs for every row: the exact
        // string "true" gives the pressed background with white text, and anything else gives the
        // plain background with accent-colored text.
        if (setmeal.isChecked().equals("true")){
            holder.payText.setBackgroundResource(R.drawable.btn_paybluepressed_shape);
            holder.payText.setTextColor(Color.parseColor("#ffffff"));
        }else{
            holder.payText.setBackgroundResource(R.drawable.btn_paywrite_normal_shape);
            holder.payText.setTextColor(Color.parseColor("#3988fe"));
        }


        return convertView;
    }

    class HoldView{
        TextView nameText;
        TextView payText;
        ImageView image;

        TextView timeOneText;
        TextView timeTwoText;
        TextView nameOneText;
        RelativeLayout payTypeOneLayout;
        RelativeLayout payTypeTwoLayout;
    }

    public abstract static class MyClickListener implements View.OnClickListener{
        public abstract void myOnClick(int pos, View v);

        @Override
        public void onClick(View v) {
            // The cast expects the Integer position that getView set on the price button.
            myOnClick((Integer) v.getTag(), v);
        }
    }
}
