// Stand-in for Android-PickerView 4.1.9 com.bigkoo.pickerview.view.OptionsPickerView, which no registry serves.
// Written from this app's callers only. A Dialog with Cancel / title / Confirm over up to three lists side by side,
// one a level (for example province, city, district): choosing an item in a level fills the level below from it,
// and Confirm hands the chosen indexes to the OnOptionsSelectListener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    private final PickerOptions options;
    private final Dialog dialog;
    private final ListView[] lists = new ListView[3];
    private final int[] selected = new int[3];
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    public OptionsPickerView(PickerOptions options) {
        this.options = options;
        Context context = options.context;
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.addView(topBar(context));
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < lists.length; i++) {
            final int level = i;
            ListView list = new ListView(context);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    choose(level, position);
                }
            });
            lists[i] = list;
            row.addView(list, new LinearLayout.LayoutParams(0, dp(240), 1f));
        }
        panel.addView(row);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(panel);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private int dp(float value) {
        return (int) (value * options.context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private View topBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.parseColor("#f5f5f5"));
        TextView cancel = barText(context, "取消", "#057dff");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView title = barText(context, options.titleText == null ? "" : options.titleText, "#333333");
        TextView confirm = barText(context, "确定", "#057dff");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (options.optionsSelectListener != null) {
                    options.optionsSelectListener.onOptionsSelect(selected[0], selected[1], selected[2], null);
                }
                dialog.dismiss();
            }
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        bar.addView(confirm);
        return bar;
    }

    private TextView barText(Context context, String text, String color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(Color.parseColor(color));
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(16), 0, dp(16), 0);
        view.setMinHeight(dp(44));
        return view;
    }

    /** The items of the three levels: options2.get(i) below options1.get(i), options3.get(i).get(j) below that. */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        items1 = options1;
        items2 = options2;
        items3 = options3;
        fill(0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = option3;
        fill(0);
    }

    public void show() {
        dialog.show();
    }

    private void choose(int level, int position) {
        selected[level] = position;
        for (int below = level + 1; below < selected.length && options.restoreItem; below++) {
            selected[below] = 0;
        }
        fill(level + 1);
        if (options.optionsSelectChangeListener != null) {
            options.optionsSelectChangeListener.onOptionsSelectChanged(selected[0], selected[1], selected[2]);
        }
    }

    /** Fills the levels from the given one down, each from the choice above it, its choice kept within its items. */
    private void fill(int from) {
        for (int level = from; level < lists.length; level++) {
            List<?> items = level == 0 ? items1 : level == 1 ? at(items2, selected[0]) : at(at(items3, selected[0]), selected[1]);
            List<String> texts = new ArrayList<>();
            for (Object item : items == null ? new ArrayList<>() : items) {
                texts.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
            }
            selected[level] = Math.max(0, Math.min(selected[level], texts.size() - 1));
            ListView list = lists[level];
            list.setAdapter(new ArrayAdapter<>(options.context, android.R.layout.simple_list_item_single_choice, texts));
            list.setVisibility(items == null ? View.GONE : View.VISIBLE);
            if (!texts.isEmpty()) {
                list.setItemChecked(selected[level], true);
            }
        }
    }

    private static <E> E at(List<E> list, int index) {
        return list != null && index < list.size() ? list.get(index) : null;
    }
}
