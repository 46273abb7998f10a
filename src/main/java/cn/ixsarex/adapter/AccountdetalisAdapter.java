/*
 * Fills a list with rows for one of two record kinds, chosen once by the type string passed to the
 * constructor. getView inflates or recycles an item_accoutdetails row and caches its five child
 * views in a HoldView tag. It then fills those views from either a RecordsConsumptionBean or an
 * AccountDetailBean. Every element must be of the bean type the type string selects, because each
 * row is cast without a check.
 */
package cn.ixsarex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixsarex.bean.AccountDetailBean;
import cn.ixsarex.bean.RecordsConsumptionBean;

import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;

/*订单*/
public class AccountdetalisAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    Context context;
    /**
     * Only the exact value "RecordsConsumption" selects consumption rows, and any other non-null
     * value selects account-detail rows; a null value fails in getView at the equals call.
     */
    String listType;
    /**
     * The constructor keeps the caller's list itself, so the count and items follow later changes
     * to that list.
     */
    private List<?> arrayList = new ArrayList<>();
    /**
     * Scratch text for the quantity column, rebuilt for each account-detail row.
     */
    String summary = "";

    public AccountdetalisAdapter(Context context, List<?> arrayList, String lieType) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.arrayList = arrayList;
        listType = lieType;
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
        // The position serves as the id, so an id only stays tied to a record while the list order
        // is unchanged.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A row is inflated only when no recycled view is offered; its child views are looked up
        // once and kept in the tag, so recycled rows skip findViewById.
        HoldView holdView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_accoutdetails, null);
            holdView = new HoldView();
            holdView.nameView = convertView.findViewById(R.id.item_accoutdetails_name);
            holdView.timeView = convertView.findViewById(R.id.item_accoutdetails_time);
            holdView.priceView = convertView.findViewById(R.id.item_accoutdetails_prices);
            holdView.numView = convertView.findViewById(R.id.item_accoutdetails_num);
            holdView.imageView = convertView.findViewById(R.id.item_accoutdetails_image);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        if (listType.equals("RecordsConsumption")) {
            RecordsConsumptionBean consumptionBean= (RecordsConsumptionBean) arrayList.get(i);

             // Each content code from "1" to "5" sets its own label; codes 2, 3 and 5 show the
             // time length after a prefix, while codes 1 and 4 show a dash.
             if (consumptionBean.getContent().equals("1")){
                holdView.nameView.setText("图片取证");
                holdView.numView.setText("——");
            }
            else  if (consumptionBean.getContent().equals("2")){
                holdView.nameView.setText("录像取证");
                holdView.numView.setText("时长"+consumptionBean.getTimeLength());
            }
            else  if (consumptionBean.getContent().equals("3")){
                holdView.nameView.setText("录音取证");
                holdView.numView.setText("时长"+consumptionBean.getTimeLength());
            }
            else  if (consumptionBean.getContent().equals("4")){
                holdView.nameView.setText("网页取证");
                holdView.numView.setText("——");
            } else  if (consumptionBean.getContent().equals("5")){
                holdView.nameView.setText("录屏取证");
                holdView.numView.setText("时长"+consumptionBean.getTimeLength());
            }
            holdView.priceView.setText(consumptionBean.getCount());
            holdView.timeView.setText(consumptionBean.getDate());

        }else {
            // The field outlives each call, so without this reset a row with neither days nor a
            // count would show the previous row's text.
            summary = "";
            AccountDetailBean detailBean = (AccountDetailBean) arrayList.get(i);
            holdView.nameView.setText(detailBean.getComboName());
            holdView.timeView.setText(detailBean.getSubjectCreatedDate());
            // Pay types 2 to 5 show a fixed label in place of the amount; any other pay type shows
            // the amount after a yuan sign.
            if (detailBean.getPayType().equals("3") || detailBean.getPayType().equals("2")||detailBean.getPayType().equals("4")||detailBean.getPayType().equals("5")) {
                holdView.priceView.setText("赠送");
            } else {
                holdView.priceView.setText("¥" + detailBean.getAmount());
            }
            if (!TextUtils.isEmpty(detailBean.getDays()) && !detailBean.getDays().equals("0")) {
                summary = detailBean.getDays() + "天";
            }
            // Example: days "30" with count "5" gives "5个/30天", and days "30" with count "0" keeps
            // "30天". Days "0" or empty with count "0" gives "0个", because a zero count is dropped
            // only when days text is already present.
            if (!TextUtils.isEmpty(detailBean.getSubjectCount())) {
                if (TextUtils.isEmpty(summary)) {
                    summary = detailBean.getSubjectCount() + "个";
                } else {
                    if (!detailBean.getSubjectCount().equals("0")) {
                        summary = detailBean.getSubjectCount() + "个/" + summary;
                    }
                }
            }

            holdView.numView.setText(summary);
            // Empty or unrecognised statuses hide the image; setting GONE in those cases keeps a
            // recycled row from showing an earlier row's badge.
            if (!TextUtils.isEmpty(detailBean.getStatus())) {
                if (detailBean.getStatus().equals("正在使用")) {
                    holdView.imageView.setVisibility(View.VISIBLE);
                    holdView.imageView.setBackgroundResource(R.mipmap.image_accountdetails_ing);
                } else if (detailBean.getStatus().equals("未使用")) {
                    holdView.imageView.setVisibility(View.VISIBLE);
                    holdView.imageView.setBackgroundResource(R.mipmap.image_accountdetails_wei);
                } else if (detailBean.getStatus().equals("消费完成")) {
                    holdView.imageView.setVisibility(View.VISIBLE);
                    holdView.imageView.setBackgroundResource(R.mipmap.image_accountdetails_over);
                } else {
                    holdView.imageView.setVisibility(View.GONE);
                }

            } else {
                holdView.imageView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class HoldView {
        TextView nameView, timeView, priceView, numView;
        ImageView imageView;
    }

}
