/*
 * Builds rows of an evidence list whose look and actions depend on a status string fixed at
 * construction. With "starting" a row shows a delete control, and with "ending" or any other value
 * it shows an expandable action panel. Tapping a panel action collapses the panel and posts a
 * LoginSuccessdEvent on the default EventBus, carrying an action string and the row position. The
 * delete control goes through the supplied MyClickListener instead, which receives the tapped
 * view's tag, that view and the statically shared lastView. Row text comes from fixed strings, and
 * getCount always reports three rows.
 */
package cn.ixsarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.http.WapTransferUtils;

import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WebEvidencelistAdapter extends BaseAdapter {

    Context context;
    List<Object> items;
    public LayoutInflater inflater;
    /**
     * Starts true and is changed only by the expand toggle in getView.
     */
    Boolean isUp = true;
    // 三种状态
    String status;
    /**
     * When this is null, the first delete tap installs a null listener, which clears the control's
     * listener, so later taps do nothing.
     */
    private MyClickListener mListener;
    /**
     * Static, so every instance shares it. It refers to the row view returned most recently, which
     * is the last row bound, not necessarily the clicked one; weakly, so a closed screen's row and
     * Activity are not kept.
     */
    static WeakReference<View> lastView;

    /**
     * context must be an Activity, because the constructor casts it to get the inflater and throws
     * ClassCastException otherwise.
     */
    public WebEvidencelistAdapter(Context context, ArrayList<Object> objects, String status, MyClickListener myClickListener) {
        this.context = context;
        this.status = status;
        this.items = objects;
        inflater = ((Activity) context).getLayoutInflater();
        this.mListener = myClickListener;
    }

    @Override
    public int getCount() {
        // Always three rows, whatever the size of items, and getView never reads items.
        return 3;
    }

    @Override
    public Object getItem(int i) {
        // Positions 0 to 2 can be requested, so items needs at least three entries or this throws
        // IndexOutOfBoundsException.
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holder;
        // Child views are looked up once per inflated row and cached in the tag. Listeners are
        // assigned again on every bind, so a recycled row's handlers capture its current position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_webevidencelist, null);
            holder = new HoldView();


            // icon
            holder.icon = (ImageView) convertView.findViewById(R.id.item_webevidencelistimage);

            // source
            holder.source = convertView.findViewById(R.id.item_webevidencelisttvname);

            // time
            holder.time = convertView.findViewById(R.id.item_webevidencelisttvtime);

            // 展开/删除按钮
            holder.downLayout = (RelativeLayout) convertView.findViewById(R.id.rl_down);
            holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.rl_delete);

            // 查看详情
            holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.item_webevidencelist_rlxiangqing);

            // 查证书
            holder.centerLayout = (RelativeLayout) convertView.findViewById(R.id.item_webevidencelist_rlcenter);

            // 删除
            holder.removeLayout = (RelativeLayout) convertView.findViewById(R.id.item_webevidencelist_rlshanchu);

            // 下方action图片
            holder.actionImage = (ImageView) convertView.findViewById(R.id.img4);
            // 下方action文字
            holder.typeName = (TextView) convertView.findViewById(R.id.tv_webevidencelisttypename);

            holder.deleteText = (TextView) convertView.findViewById(R.id.item_webevidencelist_tvdetele);
            holder.detailContainer = (LinearLayout) convertView.findViewById(R.id.item_webevidencelist_li);
            holder.downArrow = convertView.findViewById(R.id.item_webevidencelist_imgdown);
            holder.divider = convertView.findViewById(R.id.line2);
            convertView.setTag(holder);
        } else {
            holder = (HoldView) convertView.getTag();
        }

        holder.source.setText("证据来源：www:baidu.com");
        // status must not be null, or equals throws a NullPointerException. Any value other than
        // "starting" or "ending" takes the last branch.
        if (status.equals("starting")) {
            holder.icon.setBackgroundResource(R.mipmap.wap_starting);
            holder.time.setText("创建时间：2019:03:15 11:19");
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.downLayout.setVisibility(View.GONE);
        } else if (status.equals("ending")) {
            holder.icon.setBackgroundResource(R.mipmap.wap_endortsa);
            holder.time.setText("完成时间：2019:03:15 11:19");
            holder.deleteLayout.setVisibility(View.GONE);
            holder.downLayout.setVisibility(View.VISIBLE);
            holder.actionImage.setBackgroundResource(R.mipmap.wap_addtsa);
            holder.typeName.setText("固化");
            holder.deleteText.setText("放弃");
            final HoldView finalHolder4 = holder;
            // Every panel action first puts the row back into its collapsed look: the detail
            // container is hidden, the divider shown and the arrow switched to the down icon. Only
            // then is the event posted.
            holder.centerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder4.detailContainer.setVisibility(View.GONE);
                    finalHolder4.divider.setVisibility(View.VISIBLE);
                    finalHolder4.downArrow.setBackgroundResource(R.mipmap.xiala);
                    // position is the value captured at this bind, so the event names the row this
                    // view currently shows.
                    EventBus.getDefault().post(new LoginSuccessdEvent("guhua", position));
                }
            });
            final HoldView finalHolder3 = holder;
            holder.removeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder3.detailContainer.setVisibility(View.GONE);
                    finalHolder3.divider.setVisibility(View.VISIBLE);
                    finalHolder3.downArrow.setBackgroundResource(R.mipmap.xiala);
                    EventBus.getDefault().post(new LoginSuccessdEvent("detele", position));
                }
            });
            final HoldView finalHolder2 = holder;
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder2.detailContainer.setVisibility(View.GONE);
                    finalHolder2.divider.setVisibility(View.VISIBLE);
                    finalHolder2.downArrow.setBackgroundResource(R.mipmap.xiala);
                    EventBus.getDefault().post(new LoginSuccessdEvent("details", position));
                }
            });
        } else {
            holder.icon.setBackgroundResource(R.mipmap.wap_endortsa);
            holder.time.setText("完成时间：2019:03:15 11:19");
            holder.deleteLayout.setVisibility(View.GONE);
            holder.downLayout.setVisibility(View.VISIBLE);
            holder.deleteText.setText("删除");
            // The fixed id and file name passed to WapTransferUtils.isDataBase decide the label.
            // If it returns true the row offers "查看证书" with the look icon, otherwise "下载证书" with
            // the download icon.
            if (WapTransferUtils.isDataBase(context, 23415635L, "TSA_WAP_20190312135633.pdf")) {
                holder.actionImage.setBackgroundResource(R.mipmap.wap_look);
                holder.typeName.setText("查看证书");
            } else {
                holder.actionImage.setBackgroundResource(R.mipmap.wap_down);
                holder.typeName.setText("下载证书");
            }
            final HoldView finalHolder1 = holder;
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder1.detailContainer.setVisibility(View.GONE);
                    finalHolder1.divider.setVisibility(View.VISIBLE);
                    finalHolder1.downArrow.setBackgroundResource(R.mipmap.xiala);
                    EventBus.getDefault().post(new LoginSuccessdEvent("detailsevidence", position));
                }
            });

            final HoldView finalHolder = holder;
            holder.removeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder.detailContainer.setVisibility(View.GONE);
                    finalHolder.divider.setVisibility(View.VISIBLE);
                    finalHolder.downArrow.setBackgroundResource(R.mipmap.xiala);
                    EventBus.getDefault().post(new LoginSuccessdEvent("deteleevidence", position));
                }
            });
            final HoldView finalHolder5 = holder;
            holder.centerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder5.detailContainer.setVisibility(View.GONE);
                    finalHolder5.divider.setVisibility(View.VISIBLE);
                    finalHolder5.downArrow.setBackgroundResource(R.mipmap.xiala);
                    // The action is chosen from the label set during binding, so the text here
                    // must match the text at the download branch. "下载证书" posts "downevidence" and
                    // any other text posts "evidencelookpdf".
                    if (finalHolder5.typeName.getText().toString().equals("下载证书")) {
                        EventBus.getDefault().post(new LoginSuccessdEvent("downevidence", position));

                    } else {
                        EventBus.getDefault().post(new LoginSuccessdEvent("evidencelookpdf", position));
                    }
                }
            });


        }

        // isUp is one flag for the whole adapter, not per row; it only records the last toggle.
        // Whether a tap collapses or expands follows the tapped row's own detail panel.
        final HoldView finalHolder6 = holder;
        // The toggle is installed for every status, including "starting", where downLayout is
        // hidden.
        holder.downLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A collapsed row, with its container GONE, expands on a tap: the container is
                // shown, the divider hidden, the arrow switched to the collapse icon and isUp set
                // to true. A second tap reverses each of these.
                if(finalHolder6.detailContainer.getVisibility() == View.VISIBLE){
                    finalHolder6.detailContainer.setVisibility(View.GONE);
                    finalHolder6.divider.setVisibility(View.VISIBLE);
                    finalHolder6.downArrow.setBackgroundResource(R.mipmap.xiala);
                    setIsUp(false);
                }else{
                    finalHolder6.detailContainer.setVisibility(View.VISIBLE);
                    finalHolder6.divider.setVisibility(View.GONE);
                    finalHolder6.downArrow.setBackgroundResource(R.mipmap.shouqi);
                    setIsUp(true);
                }
            }
        });


        // The first tap tags the view, installs mListener and passes that tap to it. mListener
        // handles later taps directly, receiving the tag "evidencedetele".
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must be set before MyClickListener.onClick runs, because it casts the
                // tag to String.
                finalHolder6.deleteLayout.setTag("evidencedetele");
                finalHolder6.deleteLayout.setOnClickListener(mListener);
                // The null check covers only this forwarded first tap; the listener installed on
                // the line above is not checked.
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
        lastView = new WeakReference<>(convertView);
        return convertView;
    }

    /**
     * Holds one inflated row's child views so that rebinding skips findViewById. There is one
     * holder per row view, kept in its tag.
     */
    class HoldView {
        ImageView icon;
        TextView source;
        TextView time;
        RelativeLayout downLayout;
        RelativeLayout deleteLayout;
        RelativeLayout detailLayout;
        RelativeLayout centerLayout;
        RelativeLayout removeLayout;
        ImageView actionImage;
        TextView typeName;
        LinearLayout detailContainer;
        TextView deleteText;
        ImageView downArrow;
        View divider;
    }


    /**
     * isUp is a Boolean that starts as true and is only set from boolean values, so unboxing it
     * here cannot meet null.
     */
    public boolean getisUp() {
        return isUp;
    }

    public void setIsUp(boolean status) {
        this.isUp = status;
    }


    /**
     * Subclasses implement myOnClick. onClick reads the clicked view's tag as a String, so a view
     * with a non-String tag throws ClassCastException.
     */
    public static abstract class MyClickListener implements View.OnClickListener {
        public abstract void myOnClick(String tag, View currentview, View lastview);

        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            // lastView is set on every bind, so it exists by the time a row is tapped. get()
            // returns null once the referenced row view has been garbage-collected, and that null
            // reaches myOnClick as lastview.
            myOnClick(tag, v, lastView.get());
        }
    }
}
