package cn.ixsarex.bean;

/**
 * One row of the consumption history (order/consumptionHistory), parsed with fastjson.
 * content is the evidence kind: "1" photo, "2" video, "3" audio, "4" web page, "5" screen
 * recording. All values are text.
 */
public class RecordsConsumptionBean {
    private String content;
    private String timeLength;
    private String count;
    private String date;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(String timeLength) {
        this.timeLength = timeLength;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
