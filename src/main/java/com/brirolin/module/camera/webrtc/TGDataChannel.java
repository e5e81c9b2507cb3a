package com.brirolin.module.camera.webrtc;

import org.webrtc.DataChannel;
import org.webrtc.PeerConnection;

/**
 * One numbered data channel of a peer (label and negotiated id are the index), with its observer.
 */
public class TGDataChannel {
    private final DataChannel channel;

    public TGDataChannel(int index, PeerConnection peerConnection, DataChannelObserver observer) {
        DataChannel.Init init = new DataChannel.Init();
        init.ordered = true;
        init.negotiated = true;
        init.id = index;
        observer.channel = index;
        channel = peerConnection.createDataChannel(String.valueOf(index), init);
        if (channel != null) {
            channel.registerObserver(observer);
        }
    }

    public DataChannel Channel() {
        return channel;
    }
}
