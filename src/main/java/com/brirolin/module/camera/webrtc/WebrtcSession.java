/*
 * Owns one peer and its buffer for a session, and counts holders of the peer so it is closed only
 * after the session is closed and every holder has released it. Closing runs on the executor given
 * to the constructor. Channels close first, then the PeerConnection, and runtime failures are
 * logged, not thrown.
 */
package com.brirolin.module.camera.webrtc;

import com.tg.appcommon.android.TGLog;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.PeerConnection;

public final class WebrtcSession {
    public final String sessionId;
    public final Long offerId;
    public final WebrtcBuffer buffer = new WebrtcBuffer();
    public final Executor executor;
    public volatile boolean closed;
    public Peer peer;
    // Number of callers currently holding the peer via acquirePeer()
    public int refCount;
    public static final ExecutorService closeExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "webrtc_peer_close");
        thread.setDaemon(true);
        return thread;
    });

    public WebrtcSession(String sessionId, Long offerId, ExecutorService executor) {
        this.sessionId = sessionId;
        this.offerId = offerId;
        this.executor = executor;
    }

    /**
     * A caller that gets a non-null peer must call releasePeer once, and a null result needs no
     * release. Example: two acquires give refCount 2, close() leaves the peer open, and the second
     * releasePeer closes it.
     */
    public synchronized Peer acquirePeer() {
        if (closed || peer == null) {
            return null;
        }
        refCount++;
        return peer;
    }

    // Closes the peer once the session is closed and the last holder has released it
    public synchronized void releasePeer() {
        refCount--;
        if (closed && refCount == 0) {
            Peer p = peer;
            if (p != null) {
                peer = null;
                closePeerAsync(p);
            }
        }
    }

    /**
     * Returns the peer without counting a hold, so it does not delay closing.
     */
    public synchronized Peer getPeer() {
        return closed ? null : peer;
    }

    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        // Status -1 is set on the buffer even while holders keep the peer open.
        buffer.updateStatus(-1);
        if (closed && refCount == 0) {
            Peer p = peer;
            if (p != null) {
                peer = null;
                closePeerAsync(p);
            }
        }
    }

    /**
     * Closes a peer that this session did not keep.
     */
    public void discardPeer(Peer peer) {
        closePeerAsync(peer);
    }

    public void closePeerAsync(Peer peer) {
        executor.execute(() -> this.closePeer(peer));
    }

    public final void closePeer(Peer peer) {
        // The connection is read before the channels close, so it is still closed if closeChannel
        // throws.
        PeerConnection pc = peer.getPeerConnection();
        try {
            peer.closeChannel();
        } catch (RuntimeException e) {
            TGLog.e("WebrtcSession", "close channels failed: " + e);
        } finally {
            if (pc != null) {
                try {
                    pc.close();
                } catch (RuntimeException e) {
                    TGLog.e("WebrtcSession", "close peer failed: " + e);
                }
            }
            TGLog.i("WebrtcSession", "[peer-close-complete] id=" + sessionId);
        }
    }
}
