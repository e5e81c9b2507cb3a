package cn.evvitra.ad.inland.base.javabean;

/*
 * Stand-in for the Evvitra (Menta) ad SDK; no registry serves it. Its mediation loads the network
 * adapters (such as the QiMing one) that subclass these bases; the material of a loaded ad, as reported.
 */
public class EvvitraReportMaterialBean {
    private String s_price;
    private String title;
    private String descripition;
    private String img_url;

    public void setS_price(String s_price) {
        this.s_price = s_price;
    }

    public String getS_price() {
        return s_price;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescripition(String descripition) {
        this.descripition = descripition;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }
}
