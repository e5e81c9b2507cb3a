package com.tg.app.camera;

/**
 * Stream commands of one camera.
 */
public class CameraCMDHelper {
    /** set stream quality (resolution) of a channel */
    public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 0x320;

    private final Camera camera;

    public CameraCMDHelper(Camera camera) {
        this.camera = camera;
    }

    /** Asks the device to send the channel's stream in the given quality. */
    public void setStreamCtrlCMD(int channel, int quality) {
        if (camera == null) {
            return;
        }
        camera.sendIOCtrl(IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ,
                AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(channel, (byte) quality));
    }
}
