/*
 * Holds the queues between WebRTC callbacks and reader threads for one session: status integers,
 * command byte arrays and one frame queue per channel. Writers add without blocking, and readers
 * poll with a timeout and get null or -1 when nothing arrives or the wait is interrupted. Outgoing
 * commands are split into chunks before they are handed to the peer.
 */
package com.brirolin.module.camera.webrtc;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class WebrtcBuffer {
    public final LinkedBlockingQueue commandQueue = new LinkedBlockingQueue();
    public final LinkedBlockingQueue statusQueue = new LinkedBlockingQueue();
    /**
     * Raw types: commandQueue holds byte arrays, statusQueue holds integers, and frameQueues maps
     * a channel number to a queue of byte arrays; the map is guarded by its own lock.
     */
    public final HashMap frameQueues = new HashMap();

    public WebrtcBuffer() {
    }

    public void clear() {
        this.statusQueue.clear();
        this.commandQueue.clear();
        // Each frame queue is emptied before the map is cleared, all under the map lock, so no
        // channel can be added partway through.
        synchronized (this.frameQueues) {
            try {
                this.frameQueues.forEach((i, v) -> {
                    ((LinkedBlockingQueue) v).clear();
                });
            } catch (Exception e) {
            }

            this.frameQueues.clear();
        }
    }

    public int getRtcStatus(long wait) {
        try {
            Integer status = (Integer) this.statusQueue.poll(wait, TimeUnit.MILLISECONDS);
            if (status != null) {
                return status;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // -1 is returned on both timeout and interrupt, the same value that is pushed when peer
        // creation fails.
        return -1;
    }

    public byte[] readCmd(int wait) {
        try {
            return (byte[]) this.commandQueue.poll((long) wait, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public byte[] readFrameData(int channel, int wait) {
        LinkedBlockingQueue queue;
        synchronized (this.frameQueues) {
            queue = (LinkedBlockingQueue) this.frameQueues.get(channel);
        }
        if (queue == null) {
            return null;
        } else {
            try {
                return (byte[]) queue.poll((long) wait, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public void revAVFrame(int channel, byte[] data) {
        LinkedBlockingQueue queue;
        synchronized (this.frameQueues) {
            // The channel's queue is created on first use even when data is null, so readFrameData
            // can start waiting on it; null data itself is not queued.
            queue = (LinkedBlockingQueue) this.frameQueues.get(channel);
            if (queue == null) {
                queue = new LinkedBlockingQueue();
                this.frameQueues.put(channel, queue);
            }
        }

        if (data == null) {
            return;
        }

        queue.add(data);
    }

    public void revCmdData(byte[] data) {
        if (data != null) {
            this.commandQueue.add(data);
        }
    }

    public int sendAudio(Peer peer, byte[] buffer) {
        if (peer != null) {
            return peer.sendAudio(buffer);
        } else {
            // -1 when there is no peer.
            return -1;
        }
    }

    public int sendCmd(Peer peer, byte[] buffer) {
        if (peer != null && buffer != null) {
            return sendCmd((bytesPart) -> {
                return peer.sendCmd(bytesPart);
            }, buffer, WebrtcConfiguration.getCommandChunkSize());
        } else {
            // -1 when either the peer or the buffer is missing.
            return -1;
        }
    }

    public void updateStatus(int status) {
        this.statusQueue.add(status);
    }

    public static int sendCmd(ByteArrayProcessor processor, byte[] buffer, int chunkSize) {
        int res;
        // With chunkSize -1, or a buffer that fits, one call sends it all. Otherwise, 2500 bytes
        // at 1000 gives (2500+999)/1000 = 3 chunks of 1000, 1000 and 500. The first nonzero result
        // stops the loop and is returned, and 0 means every chunk succeeded.
        if (chunkSize != -1 && buffer.length > chunkSize) {
            int chunkCount = (buffer.length + chunkSize - 1) / chunkSize;
            res = 0;

            for (int i = 0; i < chunkCount; ++i) {
                int start = i * chunkSize;
                int end = Math.min(start + chunkSize, buffer.length);
                int chunkLength = end - start;
                byte[] chunk = new byte[chunkLength];
                System.arraycopy(buffer, start, chunk, 0, chunkLength);
                res = processor.processBytes(chunk);
                if (res != 0) {
                    break;
                }
            }

            return res;
        } else {
            res = processor.processBytes(buffer);
            return res;
        }
    }
}
