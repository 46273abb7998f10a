/*
 * Backs a ListView of text rows where the row at selectPosition is drawn as chosen; the default is
 * row 0. The chosen row shows its check mark and blue text and divider, while the others are grey
 * with the check hidden. setData replaces the list and triggers a redraw, but setselectPosition
 * only stores the index, so the new choice shows on the next getView pass. Recycled row views keep
 * their looked-up children in a HoldView stored as the view's tag.
 */
package cn.ixsarex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater inflater;
	public int selectPosition = 0;
	List<String> items = new ArrayList<String>();
	String selectedItem = null;

	public VideoAdapter(Context mcontext, List<String> items) {
		this.context = mcontext;
		inflater = LayoutInflater.from(this.context);
		setData(items);
	}

	public int getselectPosition() {
		return selectPosition;
	}

	/**
	 * The list is kept by reference and is not copied, so later changes by the caller show up
	 * after the next redraw. A null list makes getCount throw.
	 */
	public void setData(List<String> list) {
		this.items = list;
		notifyDataSetChanged();

	}

	public void setselectPosition(int selectPosition) {
		// There is no notifyDataSetChanged here, so rows already on screen keep their old
		// highlight until the list redraws.
		this.selectPosition = selectPosition;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView hv = null;
		// A layout is inflated only when there is no recycled view; otherwise the cached holder is
		// reused and every property below is set again, so no old state carries over.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_videoadapter, null);
			hv = new HoldView();
			hv.textView = (TextView) convertView.findViewById(R.id.item_videoadapter_text);
			hv.checkImage = (ImageView) convertView.findViewById(R.id.item_videoadapter_imggou);
			hv.line = convertView.findViewById(R.id.line);
			convertView.setTag(hv);
		} else {
			hv = (HoldView) convertView.getTag();
		}
		hv.textView.setText(this.items.get(position));
		// Hides the divider under the last row: with 4 items, position 3 gives 3 + 1 == 4.
		if ((position + 1) == getCount()) {
			hv.line.setVisibility(View.INVISIBLE);
		} else {
			hv.line.setVisibility(View.VISIBLE);
			hv.line.setBackgroundColor(Color.parseColor("#d1d1d1"));
		}

		// This runs after the divider colour step, so the selected row's divider turns blue in
		// place of grey. On the last row the divider stays invisible.
		if (getselectPosition() == position) {
			hv.checkImage.setVisibility(View.VISIBLE);
			hv.textView.setTextColor(Color.parseColor("#3988fe"));
			hv.line.setBackgroundColor(Color.parseColor("#3988fe"));
		} else {
			hv.checkImage.setVisibility(View.GONE);
			hv.textView.setTextColor(Color.parseColor("#7d7d7d"));
			hv.line.setBackgroundColor(Color.parseColor("#d1d1d1"));
		}
		return convertView;
	}

	class HoldView {
		TextView textView;
		ImageView checkImage;
		View line;
	}
}
