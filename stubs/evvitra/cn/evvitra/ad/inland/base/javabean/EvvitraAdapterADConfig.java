package cn.evvitra.ad.inland.base.javabean;

/*
 * Stand-in for the Evvitra (Menta) ad SDK; no registry serves it. Its mediation loads the network
 * adapters (such as the QiMing one) that subclass these bases; one slot's settings handed to an adapter.
 */
public class EvvitraAdapterADConfig {
    private String slotId;
    private int videoVoice;
    private float widthPx;
    private float heightPx;
    private String adTitle;
    private String adnMaterialUrl;
    private EvvitraReportMaterialBean reportMaterialBean;

    public EvvitraAdapterADConfig(String slotId) {
        this.slotId = slotId;
    }

    public String getSlotId() {
        return slotId;
    }

    /** 0 mutes video ads. */
    public int getVideoVoice() {
        return videoVoice;
    }

    public void setVideoVoice(int videoVoice) {
        this.videoVoice = videoVoice;
    }

    public float getWidthPx() {
        return widthPx;
    }

    public float getHeightPx() {
        return heightPx;
    }

    public void setSize(float widthPx, float heightPx) {
        this.widthPx = widthPx;
        this.heightPx = heightPx;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public void setAdnMaterialUrl(String adnMaterialUrl) {
        this.adnMaterialUrl = adnMaterialUrl;
    }

    public void setEvvitraReportMaterialBean(EvvitraReportMaterialBean bean) {
        this.reportMaterialBean = bean;
    }

    public EvvitraReportMaterialBean getEvvitraReportMaterialBean() {
        return reportMaterialBean;
    }
}
