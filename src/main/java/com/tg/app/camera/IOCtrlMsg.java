package com.tg.app.camera;

/**
 * One command for the device: its type and body. The send thread takes these from the camera's
 * queue; sendIOCtrlPacket frames them behind an IOCtrlHeaderMsg.
 */
public class IOCtrlMsg {
    public final int ioType;
    public final byte[] ioCtrlBuf;
    public final int ioCtrlBufSize;

    public IOCtrlMsg(int ioType, byte[] ioCtrlBuf) {
        this.ioType = ioType;
        this.ioCtrlBuf = ioCtrlBuf;
        this.ioCtrlBufSize = ioCtrlBuf == null ? 0 : ioCtrlBuf.length;
    }
}
