/*
 * Holds one banner item: either a remote image URL with a title, or a local resource id, each
 * tagged with a viewType. Static helpers supply sample items and random #RRGGBB colour strings.
 */
package cn.ixsarex.bean;

import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DataBean {

    public String imageUrl;
    public String title;
    public Integer imageRes;
    public int viewType;

    public DataBean(String imageUrl, String title, int viewType) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.viewType = viewType;

    }

    public DataBean(Integer imageRes, int viewType) {
        this.imageRes = imageRes;
        this.viewType = viewType;
    }

    /**
     * Builds a new two-item list of local-resource beans on each call, so callers can change it
     * freely.
     */
    public static List<DataBean> getData() {
        List<DataBean> dataBeans = new ArrayList<>();
        dataBeans.add(new DataBean(R.mipmap.home_app_share_one, 3));
        dataBeans.add(new DataBean(R.mipmap.home_share_app_url, 1));
        return dataBeans;
    }

    public static List<String> getColors(int size) {
        List<String> colors = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            colors.add(getRandColor());
        }
        return colors;
    }

    /**
     * 获取随机颜色值
     *
     * @return 形如 #RRGGBB 的颜色字符串
     */
    public static String getRandColor() {

        // getRandColor makes a new Random on every call; each channel is drawn from 0 to 255.
        Random random = new Random();
        String r = Integer.toHexString(random.nextInt(256)).toUpperCase();
        String g = Integer.toHexString(random.nextInt(256)).toUpperCase();
        String b = Integer.toHexString(random.nextInt(256)).toUpperCase();

        // toHexString drops leading zeros, so 10 becomes "a", then "A" after upper-casing, and
        // "0A" after padding, which keeps every channel two digits wide.
        r = r.length() == 1 ? "0" + r : r;
        g = g.length() == 1 ? "0" + g : g;
        b = b.length() == 1 ? "0" + b : b;

        return "#" + r + g + b;
    }
}
