package cn.ixsarex.bean;

/**
 * One banner of the older home page's carousel (GET_BANNER "model"): the picture's address and the page a tap opens.
 */
public class ImageBean {
    private String imgUrl;
    private String link;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
