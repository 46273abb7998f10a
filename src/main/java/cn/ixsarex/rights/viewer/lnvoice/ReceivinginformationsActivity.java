/*
 * Lets the user edit and save a recipient's address, name, phone and province-city-district
 * region, all kept in SPUtils. onCreate fills the inputs from saved values and posts
 * MSG_LOAD_DATA. The handler then parses the region asset on one background thread, which posts
 * MSG_LOAD_SUCCESS back so the main thread marks the data loaded and maps the saved region names
 * to picker positions. Tapping the region text opens a three-level picker built from the parsed
 * lists, and its choice updates the region fields. The confirm button writes the three inputs and
 * the region back to SPUtils and closes the screen.
 */
package cn.ixsarex.rights.viewer.lnvoice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixsarex.activity.BaseActivity;
import cn.ixsarex.rights.sdk.models.JsonCityBean;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Both clickable views share one NoDoubleClickListener built around this activity, and
 * onMultiClick branches on the view id.
 */
public class ReceivinginformationsActivity extends BaseActivity implements NoDoubleClick {
    /**
     * Set once this instance has finished parsing.
     */
    private boolean isLoaded = false;
    private NoDoubleClickListener doubleClickListener;
    /**
     * Province beans in parsed order; the two lists below are filled in the same order, so index i
     * in all three refers to the same province.
     */
    private List<JsonCityBean> options1Items = new ArrayList<>();
    /**
     * options2Items.get(i) holds the city names of province i, and options3Items.get(i).get(c)
     * holds the area names of city c in that province.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    private Thread thread;
    /**
     * Handler message codes for starting the parse, finishing it and failing it.
     */
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;
    EditText addressInput;
    EditText nameInput;
    EditText phoneInput;
    Button confirmButton;
    OptionsPickerView pvOptions;
    TextView addressText;
    /**
     * These start as empty strings, and every later assignment falls back to "" rather than null,
     * so saving them or joining them with "-" never meets null.
     */
    String provinceName = "";
    String cityName = "";
    String districtName = "";
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA: {
                    if (thread == null) {//如果已创建就不再重新创建子线程了

                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 写子线程中的操作,解析省市区数据
                                initJsonData();
                            }
                        });
                        thread.start();
                    }
                    break;
                }
                case MSG_LOAD_SUCCESS: {
                    isLoaded = true;
                    JsonDataPosition();
                    break;
                }
                case MSG_LOAD_FAILED:
                    ToastUtil.ShowDialog("文件解析异常，请退出当前页面重新进入！");
                    break;
            }
        }
    };
    /**
     * Picker positions used to preselect the wheels; JsonDataPosition sets them from the saved
     * names and scrolling in the picker updates them.
     */
    int provinceIndex = 0;
    int cityIndex = 0;
    int areaIndex = 0;

    /**
     * 解析数据
     */
    private void initJsonData() {
        String JsonData = Tools.getJson(this, "province.json");//获取assets目录下的json文件数据
        ArrayList<JsonCityBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         */
        options1Items = jsonBean;

        // Example: a province with city A (areas x, y) and city B (area z) adds [A, B] to
        // options2Items and [[x, y], [z]] to options3Items.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> city_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String cityName = jsonBean.get(i).getCityList().get(c).getName();
                cityList.add(cityName);//添加城市
                ArrayList<String> city_AreaList_temp = new ArrayList<>();//该城市的所有地区列表

                // Copies the area names into a new list instead of sharing the bean's own list.
                city_AreaList_temp.addAll(jsonBean.get(i).getCityList().get(c).getArea());

                city_AreaList.add(city_AreaList_temp);//添加该城市的地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList);

            /**
             * 添加地区数据
             */
            options3Items.add(city_AreaList);
        }

        // This runs on the parsing thread, so views are not touched here; the handler carries the
        // follow-up work (isLoaded, JsonDataPosition, setting text) back to the main thread.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);

    }
    private void showPickerView() {// 弹出选择器
        // A new picker is built on each tap, so the position it opens at comes only from
        // provinceIndex, cityIndex and areaIndex.
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = "";

                // Each name falls back to "" when the list it would index is empty; for example, a
                // province with no cities gives cityName "" and districtName "", so the text reads
                // "Province--".
                provinceName = options1Items.size() > 0
                        ? options1Items.get(options1).getPickerViewText()
                        : "";

                cityName = options2Items.size() > 0
                        && options2Items.get(options1).size() > 0
                        ? options2Items.get(options1).get(options2) : "";

                districtName = options2Items.size() > 0
                        && options3Items.get(options1).size() > 0
                        && options3Items.get(options1).get(options2).size() > 0
                        ? options3Items.get(options1).get(options2).get(options3) : "";
                tx = provinceName
                        + "-" + cityName
                        + "-" + districtName;
                addressText.setText(tx);

            }

        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {
                // Scrolling alone updates these, so reopening the picker starts at the last
                // scrolled position even if the user left without confirming.
                provinceIndex = options1;
                cityIndex = options2;
                areaIndex = options3;
            }
        }).setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20).isRestoreItem(true)
                .build();
        // The three lists must stay parallel as initJsonData built them, because the linked wheels
        // use the province and city positions to index into the lower levels.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.setSelectOptions(provinceIndex, cityIndex, areaIndex);
        pvOptions.show();

    }
    /**
     * Starts this screen from any context, passing no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ReceivinginformationsActivity.class);
        context.startActivity(intent);
    }
    /**
     * Running positions used by JsonDataPosition; they are fields that start at 0 and are never
     * reset, and within this class that method is called only on MSG_LOAD_SUCCESS, which follows
     * the single parse.
     */
    int provinceCounter;
    int cityCounter;
    int areaCounter;
    /**
     * Turns the saved region names into picker positions by walking the parsed lists, then shows
     * the saved region in addressText.
     */
    public void JsonDataPosition() {
        // When all three saved names are empty, only the hint is shown and the positions stay at
        // 0.
        if (TextUtils.isEmpty(SPUtils.get(ReceivinginformationsActivity.this, getResources().getString(R.string.province), "").toString())&&
                TextUtils.isEmpty(SPUtils.get(ReceivinginformationsActivity.this, getResources().getString(R.string.city), "").toString())&&
                TextUtils.isEmpty(SPUtils.get(ReceivinginformationsActivity.this, getResources().getString(R.string.district), "").toString()))  {
            addressText.setHint(getResources().getString(R.string.input_recipient_address_one));
        }else {
            String provinceName = SPUtils.get(ReceivinginformationsActivity.this, getResources().getString(R.string.province), "").toString();
            String cityName = SPUtils.get(ReceivinginformationsActivity.this, getResources().getString(R.string.city), "").toString();
            String areaName = SPUtils.get(ReceivinginformationsActivity.this, getResources().getString(R.string.district), "").toString();

            String info = "province" + provinceName + "city" + cityName + "district" + areaName;
            // provinceCounter counts every province, while cityCounter and areaCounter advance
            // only inside the matched province and city; example: a saved third province and its
            // second city give provinceIndex 2 and cityIndex 1.
            for (JsonCityBean bean : options1Items) {
                if(bean.getName().equals(provinceName)){
                    provinceIndex = provinceCounter;
                    for (JsonCityBean.CityBean bean2 : options1Items.get(provinceCounter).getCityList()) {
                        if(bean2.getName().equals(cityName)){
                            cityIndex = cityCounter;
                            String info2 = "name" + bean2.getName();
                            for (String string : options1Items.get(provinceCounter)
                                    .getCityList().get(cityCounter).getArea()) {
                                String string1 = "citys" + string;
                                if(string.equals(areaName)){
                                    areaIndex = areaCounter;
                                }
                                areaCounter++;
                            }
                        }
                        cityCounter++;
                    }
                }
                provinceCounter++;
            }
            if(provinceIndex == -1 || cityIndex == -1 || areaIndex == -1 ){
                addressText.setHint(getResources().getString(R.string.input_recipient_address_one));
                provinceIndex = 0;
                cityIndex = 0;
                areaIndex = 0;
            }else{
                addressText.setText(provinceName + "-" + cityName + "-" + areaName);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receing_informations);
        setTitleLeftimg(R.mipmap.back);
        setTitlename(getResources().getString(R.string.receiving_information_preservation));
        doubleClickListener = new NoDoubleClickListener(this);
        confirmButton = (Button) findViewById(R.id.content_receiving_information_confirmation_button);
        addressInput = (EditText) findViewById(R.id.receiving_information_recipient_address_value);
        nameInput = (EditText) findViewById(R.id.receiving_information_recipient_name_value);
        phoneInput = (EditText) findViewById(R.id.receiving_information_recipient_phone_value);
        addressText = (TextView) findViewById(R.id.receiving_information_recipient_address_qu_text);

        confirmButton.setOnClickListener(doubleClickListener);
        addressText.setOnClickListener(doubleClickListener);

        // Each saved value is put into its input, and when nothing is saved the input shows a hint
        // instead.
        if (SPUtils.get(ReceivinginformationsActivity.this, getResources().getString(R.string.recipient_address), "").toString().isEmpty()) {
            addressInput.setHint(getResources().getString(R.string.input_recipient_address));
        }else {
            addressInput.setText(SPUtils.get(ReceivinginformationsActivity.this, getResources().getString(R.string.recipient_address), "").toString());
        }
        if (SPUtils.get(ReceivinginformationsActivity.this, getResources().getString(R.string.recipient_name), "").toString().isEmpty()){
            nameInput.setHint(getResources().getString(R.string.input_recipient_name));
        }else {
            nameInput.setText(SPUtils.get(ReceivinginformationsActivity.this, getResources().getString(R.string.recipient_name), "").toString());
        }
        if (SPUtils.get(ReceivinginformationsActivity.this, getResources().getString(R.string.recipient_phone), "").toString().isEmpty()){
            phoneInput.setHint(getResources().getString(R.string.input_recipient_phone));
        }else {
            phoneInput.setText(SPUtils.get(ReceivinginformationsActivity.this, getResources().getString(R.string.recipient_phone), "").toString());
        }
        // These fields are set only here and by the picker; JsonDataPosition reads the same keys
        // into local variables and leaves the fields alone.
        provinceName = SPUtils.get(ReceivinginformationsActivity.this, getResources().getString(R.string.province), "").toString();
        cityName = SPUtils.get(ReceivinginformationsActivity.this, getResources().getString(R.string.city), "").toString();
        districtName = SPUtils.get(ReceivinginformationsActivity.this, getResources().getString(R.string.district), "").toString();
        // The handler starts the parsing thread, so the region data is not ready until
        // MSG_LOAD_SUCCESS arrives.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消消息队列
        if (mHandler != null) {
            // Drops any message still queued, such as a MSG_LOAD_SUCCESS posted by the parsing
            // thread; the thread itself is not stopped.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onMultiClick(View v) {
        switch (v.getId()) {
            case R.id.content_receiving_information_confirmation_button:
                // Saves whatever the inputs hold when tapped, replacing the earlier values.
                SPUtils.put(ReceivinginformationsActivity.this, this.getResources().getString(R.string.recipient_address), addressInput.getText());
                SPUtils.put(ReceivinginformationsActivity.this, this.getResources().getString(R.string.recipient_name), nameInput.getText());
                SPUtils.put(ReceivinginformationsActivity.this, this.getResources().getString(R.string.recipient_phone), phoneInput.getText());
                // These fields hold the saved region from onCreate, or the selection made in the
                // picker during this visit.
                SPUtils.put(ReceivinginformationsActivity.this, this.getResources().getString(R.string.province), provinceName);
                SPUtils.put(ReceivinginformationsActivity.this, this.getResources().getString(R.string.city), cityName);
                SPUtils.put(ReceivinginformationsActivity.this, this.getResources().getString(R.string.district), districtName);

                finish();
                break;
            case R.id.receiving_information_recipient_address_qu_text:
                // The lists are filled on the parsing thread, so the picker opens only after
                // MSG_LOAD_SUCCESS has set isLoaded.
                if (isLoaded) {
                    showPickerView();
                } else {
                    ToastUtil.ShowDialog("文件解析异常，请退出当前页面重新进入！");
                }
                break;
        }
    }
    /**
     * Reads the text as a JSON array and converts each element to a JsonCityBean with Gson,
     * keeping the array order.
     */
    public ArrayList<JsonCityBean> parseData(String result) {//Gson 解析
        ArrayList<JsonCityBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                // optJSONObject returns null for an element that is not an object, and the
                // toString call then throws, which ends the loop through the catch below.
                JsonCityBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonCityBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reports the failure through the handler and returns whatever entries were parsed
            // before the exception, or an empty list.
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }
}
