package com.brirolin.module.camera.webrtc;

import org.webrtc.DataChannel;

import java.nio.ByteBuffer;

/**
 * Hands what one data channel receives to its peer: channel 0 carries commands, the others media
 * frames; channel 0 opening means the command path is up.
 */
public class DataChannelObserver implements DataChannel.Observer {
    private final Peer peer;
    /** Set by TGDataChannel when the channel is created. */
    int channel = -1;

    public DataChannelObserver(Peer peer) {
        this.peer = peer;
    }

    @Override
    public void onBufferedAmountChange(long previousAmount) {
    }

    @Override
    public void onStateChange() {
        DataChannel dc = peer.channels.get(channel);
        if (channel == 0 && dc != null && dc.state() == DataChannel.State.OPEN) {
            peer.listener.onCmdConnected();
        }
    }

    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        ByteBuffer data = buffer.data;
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        if (channel == 0) {
            peer.bufferCallback.onRevCmdData(bytes);
        } else {
            peer.bufferCallback.OnRevAVFrame(channel, bytes);
        }
    }
}
