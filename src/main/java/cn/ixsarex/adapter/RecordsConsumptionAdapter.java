/*
 * Turns RecordsConsumptionBean records into list rows in the shared item_records_consumption
 * layout, with labels, sign and colour picked by the mode string given to the constructor. Mode
 * "Consumption" shows a deduction with the record's own id and an optional remark naming a
 * paid-off arrears id. Mode "Restitution" shows an addition with the referenced record's id. After
 * that branch, the JSON in the record's extra field decides whether a duration line is shown. The
 * list is held by reference, so appending to it and calling notifyDataSetChanged refreshes the
 * rows.
 */
package cn.ixsarex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixsarex.bean.RecordsConsumptionBean;
import cn.ixsarex.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;

public class RecordsConsumptionAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<?> arrayList = new ArrayList<Object>();
	Context context;
	/**
	 * Compared by exact, case-sensitive match in getView; only "Consumption" and "Restitution"
	 * select a labelling branch.
	 */
	String mode;

	public RecordsConsumptionAdapter(Context context, List<?> list, String mode) {
		this.context = context;
		arrayList = list;
		this.mode = mode;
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
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView = null;
		// No recyclable row: inflate one and cache its TextViews in a HoldView kept in the row's
		// tag, so later binds reuse them without findViewById.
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
		RecordsConsumptionBean recordsConsumptionBean = (RecordsConsumptionBean) arrayList.get(position);

		holdView.title.setText(Tools.getbusinessType(recordsConsumptionBean.getBusinessType()));
		// The suite name view is filled on every bind and never hidden here.
		holdView.suiteName.setText(recordsConsumptionBean.getSuiteName());

		// The sign and colour carry the direction. For example, a tsCount of 5 shows "-5个" in
		// yellow here, and "+5个" in green under Restitution.
		if (mode.equals("Consumption")){
			holdView.sourceType.setText("消费平台：" + Tools.getSourceType(recordsConsumptionBean.getSourceType()));
			holdView.account.setText("消费账号：" + recordsConsumptionBean.getUsername());
			holdView.num.setText("-" + recordsConsumptionBean.getTsCount() + "个");
			holdView.num.setTextColor(context.getResources().getColor(R.color.yellow11));
			// createdAt goes through Tools.timeStampDate with a year-month-day hour:minute:second
			// pattern before it is shown. The arrears list shows its time without this step.
			String timeSto = Tools.timeStampDate(recordsConsumptionBean.getCreatedAt(), "yyyy-MM-dd HH:mm:ss");
			holdView.time.setText("消费时间："+timeSto);
			holdView.serialNo.setText("消费流水号：" + recordsConsumptionBean.getId());
			// The remark shows only when oweId is non-empty. The else branch sets GONE explicitly
			// because a recycled row may still be VISIBLE from an earlier record.
			if (!TextUtils.isEmpty(recordsConsumptionBean.getOweId())){
				holdView.remark.setVisibility(View.VISIBLE);
				holdView.remark.setText("备注：还清欠费流水号" + recordsConsumptionBean.getOweId());
			}else{
				holdView.remark.setVisibility(View.GONE);
			}
		}else{
			if (mode.equals("Restitution")) {
				holdView.sourceType.setText("返还平台：" + Tools.getSourceType(recordsConsumptionBean.getSourceType()));
				holdView.account.setText("返还账号：" + recordsConsumptionBean.getUsername());
				holdView.num.setText("+" + recordsConsumptionBean.getTsCount() + "个");
				holdView.num.setTextColor(context.getResources().getColor(R.color.green));
				String timeStp = Tools.timeStampDate(recordsConsumptionBean.getCreatedAt(), "yyyy-MM-dd HH:mm:ss");
				holdView.time.setText("返还时间：" + timeStp);
				// Restitution rows put referId, not the record's own id, under the consumption
				// serial label, so the row points back at the record being returned.
				holdView.serialNo.setText("消费流水号：" + recordsConsumptionBean.getReferId());
				holdView.remark.setVisibility(View.GONE);
			}
		}



		// extra is parsed as a JSON object, and only its proofTimeLength key is read. For example,
		// extra {"proofTimeLength":"30"} shows "时长：30", while an empty extra or one without the
		// key hides the line. Every path sets the visibility, so a recycled row never keeps an old
		// duration.
		if (!TextUtils.isEmpty(recordsConsumptionBean.getExtra())){
			JSONObject extraMap = JSON.parseObject(recordsConsumptionBean.getExtra());
			String proofTimeLength = extraMap.getString("proofTimeLength");
			if (!TextUtils.isEmpty(proofTimeLength)){
				holdView.duration.setVisibility(View.VISIBLE);
				holdView.duration.setText("时长："+proofTimeLength);
			}else{
				holdView.duration.setVisibility(View.GONE);
			}
		}else{
			holdView.duration.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds one inflated row's views. There is one instance per row, attached with setTag and read
	 * back with getTag.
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
