/*
 * Binds a list of ArrearsBean records into ListView rows, each inflated from the
 * item_records_consumption layout that the consumption list also uses. The constructor keeps the
 * caller's list by reference rather than copying it, so a caller that appends to that list and
 * then calls notifyDataSetChanged gets the new rows. getView casts every element to ArrearsBean,
 * so the list must hold only that type. Rows are recycled, with their looked-up views cached in a
 * HoldView stored in each row's tag.
 */
package cn.ixsarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixsarex.bean.ArrearsBean;
import cn.ixsarex.utils.Tools;

import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;

public class ArrearsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<?> arrayList = new ArrayList<Object>();
    Context context;

    public ArrearsAdapter(Context context, List<?> list) {
        this.context = context;
        arrayList = list;
        inflater = LayoutInflater.from(context);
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
        // The position doubles as the id, so an id stays tied to a record only while the list's
        // order does not change.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holdView = null;
        // A null convertView means no row is free for reuse. The adapter inflates one, looks up
        // its nine TextViews once and parks them in the tag, so later binds of a recycled row skip
        // findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_records_consumption,
                    null);
            holdView = new HoldView();
            holdView.duration = (TextView) convertView
                    .findViewById(R.id.item_records_consumption_duration);
            holdView.title = (TextView) convertView
                    .findViewById(R.id.item_records_consumption_title);
            holdView.suiteName = (TextView) convertView
                    .findViewById(R.id.item_records_consumption_tname);
            holdView.time = (TextView) convertView
                    .findViewById(R.id.item_records_consumption_time);
            holdView.serialNo = (TextView) convertView
                    .findViewById(R.id.item_records_consumption_num_hao);
            holdView.num = (TextView) convertView
                    .findViewById(R.id.item_records_consumption_num);
            holdView.remark = (TextView) convertView
                    .findViewById(R.id.item_records_consumption_num_bei_zhu);
            holdView.sourceType = (TextView) convertView
                    .findViewById(R.id.item_records_consumption_source_type);
            holdView.account = (TextView) convertView
                    .findViewById(R.id.item_records_consumption_account);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        ArrearsBean arrearsBean = (ArrearsBean) arrayList.get(position);

        holdView.title.setText(Tools.getbusinessType(arrearsBean.getBusinessType()));
        // A status of exactly "0" shows the count in red as still owed. Every other status value
        // shows it in green as paid off. For example, an owed count of 3 reads "已欠费3个" or "已还清3个".
        if (arrearsBean.getStatus().equals("0")){
            holdView.num.setTextColor(context.getResources().getColor(R.color.red4));
            holdView.num.setText("已欠费"+arrearsBean.getOweTsCount()+"个");
        }else{
            holdView.num.setTextColor(context.getResources().getColor(R.color.green));
            holdView.num.setText("已还清"+arrearsBean.getOweTsCount()+"个");
        }

        // Each label is fixed text followed by the record's value; the platform text comes from
        // Tools.getSourceType applied to the raw source type.
        holdView.sourceType.setText("欠费平台：" + Tools.getSourceType(arrearsBean.getSourceType()));
        holdView.account.setText("欠费账号：" + arrearsBean.getUsername());
        holdView.time.setText("欠费时间：" + arrearsBean.getCreatedAt());
        holdView.serialNo.setText("欠费流水号：" + arrearsBean.getId());


        // The shared layout has these three views, but arrears rows have no data for them. Hiding
        // them on every bind, not only on inflate, means a recycled row never shows them.
        holdView.remark.setVisibility(View.GONE);
        holdView.duration.setVisibility(View.GONE);
        holdView.suiteName.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Holds one inflated row's views. There is one instance per row, attached with setTag and
     * fetched back with getTag.
     */
    class HoldView {
        TextView title;
        TextView suiteName;
        TextView time;
        TextView duration;
        TextView num;
        TextView sourceType;
        TextView account;
        TextView serialNo;
        TextView remark;
    }

}
