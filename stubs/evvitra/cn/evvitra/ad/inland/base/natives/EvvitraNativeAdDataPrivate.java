package cn.evvitra.ad.inland.base.natives;

import android.graphics.Bitmap;

import java.util.List;

/*
 * Stand-in for the Evvitra (Menta) ad SDK; no registry serves it. Its mediation loads the network
 * adapters (such as the QiMing one) that subclass these bases; the material of a native ad as the media sees it.
 */
public class EvvitraNativeAdDataPrivate {
    private int price;
    private String title;
    private String description;
    private List<String> imgList;
    private Bitmap logoBitmap;
    private String adType;
    /** 1 image, 4 video. */
    private int evvitraNativeType;

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void setLogoBitmap(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setEvvitraNativeType(int evvitraNativeType) {
        this.evvitraNativeType = evvitraNativeType;
    }

    public int getEvvitraNativeType() {
        return evvitraNativeType;
    }
}
