package com.tg.app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tg.data.bean.DeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A listed device gets one P2P camera on the first of its P2P ids, kept by its uuid; a device without a P2P id gets none. */
@RunWith(RobolectricTestRunner.class)
public class P2pCameraJobTest {

    @Test
    public void aDeviceGetsOneP2pCameraOnItsFirstP2pId() {
        DeviceItem hall = new DeviceItem();
        hall.id = 99;
        hall.uuid = "CAM000000099";
        hall.name = "Hall";
        hall.device_type = "wifi";
        hall.p2p_id = "P2P-A,P2P-B";

        Camera camera = CameraMgr.getInstance().createCamera(hall);
        assertTrue(camera instanceof Cs2Camera);
        assertEquals("P2P-A", camera.p2pid);
        assertSame(camera, CameraMgr.getInstance().createCamera(hall));
        assertSame(camera, CameraMgr.getInstance().getCameraByUID("CAM000000099"));

        DeviceItem noP2p = new DeviceItem();
        noP2p.uuid = "CAM000000100";
        noP2p.p2p_id = ",P2P-C";
        assertNull(CameraMgr.getInstance().createCamera(noP2p));

        CameraMgr.getInstance().removeCameraByUID("CAM000000099");
        assertNull(CameraMgr.getInstance().getCameraByUID("CAM000000099"));
    }

    /** A listed device whose record has no P2P id at all, or a lone comma, gets no camera and leaves a known camera's id as it was. */
    @Test
    public void aDeviceWithoutAP2pIdGetsNoCamera() {
        DeviceItem bare = new DeviceItem();
        bare.uuid = "CAM000000101";
        assertNull(CameraMgr.getInstance().createCamera(bare));
        bare.p2p_id = ",";
        assertNull(CameraMgr.getInstance().createCamera(bare));

        DeviceItem porch = new DeviceItem();
        porch.uuid = "CAM000000102";
        porch.p2p_id = "P2P-D";
        Camera camera = CameraMgr.getInstance().createCamera(porch);
        porch.p2p_id = null;
        CameraMgr.getInstance().updateCamera(porch);
        assertEquals("P2P-D", camera.p2pid);
        CameraMgr.getInstance().removeCameraByUID("CAM000000102");
    }

    /**
     * A command header read out of step (the first bytes of a JSON body) names a body of about 975 MB: the
     * camera reads no body for it (each read allocates the size it asks), while a real command's body is read.
     */
    @Test
    public void aCorruptCommandHeaderAsksNoBodyOfItsLength() {
        List<Integer> asked = new ArrayList<>();
        byte[][] header = {"{\"code\":".getBytes(StandardCharsets.US_ASCII)};
        Cs2Camera camera = new Cs2Camera("CAM000000103") {
            @Override
            public byte[] readP2PData(byte channel, int size) {
                asked.add(size);
                return size == IOCtrlHeaderMsg.SIZE ? header[0] : null;
            }
        };
        camera.isRunningRecvIOCtrlThread = true;

        assertEquals(0, camera.recvIOCtrlFromDeviceHandle());
        assertEquals(List.of(IOCtrlHeaderMsg.SIZE), asked);

        asked.clear();
        header[0] = IOCtrlHeaderMsg.parseContent(0x0301, 16);
        camera.recvIOCtrlFromDeviceHandle();
        assertEquals(List.of(IOCtrlHeaderMsg.SIZE, 16), asked);
    }
}
