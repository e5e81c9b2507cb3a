/*
 * Drains the camera's ioCtrlQueue on a dedicated loop and sends each command over the session with
 * camera.sendIOCtrl. Commands that must wait for password authentication are moved to a local
 * list. Once Camera.isPasswordAuthDone reports true, that list is emptied oldest first, before
 * anything new is taken from the queue. The loop sleeps one second at a time while there is no
 * session. It ends when isRunningSendIOCtrlThread is cleared, and any commands still held are
 * discarded because the list is local.
 */
package com.tg.app.camera;

import android.os.SystemClock;

import com.brirolin.core.camera.base.tookit.InstructionsStatistic;
import com.brirolin.iot.core.data.statistics.Statistics;
import com.tg.appcommon.android.TGLog;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public final class IOCtrlSendThread implements Runnable {
    public final Camera camera;

    public IOCtrlSendThread(Camera camera) {
        this.camera = camera;
    }

    @Override
    public final void run() {
        // Commands held back until password authentication completes
        LinkedList<IOCtrlMsg> pwdHeldCmds = new LinkedList<>();
        TGLog.i(camera.getTag(), camera.getTag() + " sendIOCtrlFromMsgThread start ......%s", camera.deviceName);
        Statistics.INSTANCE.create("client_device_connect", "数据线程状态").deviceId(camera.uid).ext("发送指令的线程启动了, 线程：" + Thread.currentThread().getId()).enqueue();
        while (camera.isRunningSendIOCtrlThread) {
            IOCtrlMsg msg;
            // With no session (negative id), the loop polls once a second rather than taking from
            // the queue, so queued commands stay queued until a session exists.
            if (camera.sessionID < 0) {
                SystemClock.sleep(1000);
                continue;
            }
            synchronized (this) {
                // Held commands go before new queue items, in arrival order, and only once
                // authentication is done; one command is released per pass of the loop.
                if (!pwdHeldCmds.isEmpty() && Camera.isPasswordAuthDone(camera)) {
                    msg = pwdHeldCmds.removeFirst();
                    TGLog.i(camera.getTag(), camera.getTag() + " " + camera.uid + " sendIOCtrlFromMsgThread flush pending before password auth, " + "ioType = %x, pending = %d", msg.ioType, pwdHeldCmds.size());
                } else {
                    try {
                        // The loop blocks indefinitely only when nothing is held and no
                        // authentication gate applies. Otherwise it polls for 100 ms, so it wakes
                        // regularly to recheck the authentication state even with an empty queue.
                        if (pwdHeldCmds.isEmpty() && !camera.requirePasswordAuthBeforeInstructions()) {
                            TGLog.i(camera.getTag(), camera.getTag() + " " + camera.uid + " sendIOCtrlFromMsgThread wait for msg ... " + camera.ioCtrlQueue.size());
                            msg = camera.ioCtrlQueue.take();
                        } else {
                            msg = camera.ioCtrlQueue.poll(100L, TimeUnit.MILLISECONDS);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt only skips this pass; the loop continues as long as the
                        // running flag stays set.
                        msg = null;
                        try {
                            TGLog.i(camera.getTag(), camera.getTag() + " " + camera.uid + " sendIOCtrlFromMsgThread interrupt ! ioCtrlQueue.size = " + camera.ioCtrlQueue.size());
                        } catch (Throwable e2) {
                            TGLog.i(camera.getTag(), camera.getTag() + " " + camera.uid + " sendIOCtrlFromMsgThread interrupt error 2: " + e2);
                        }
                        e.printStackTrace();
                    }
                }
                // A null message from a timed-out poll or an interrupt, or a message without a
                // buffer, is dropped without being sent.
                if (msg == null) continue;
                if (msg.ioCtrlBuf == null) {
                    continue;
                }
                // A released held command passes through this check again, so it is sent only if
                // the check now lets it through; otherwise it goes back to the end of the held
                // list.
                if (Camera.shouldHoldBeforePasswordAuth(camera, msg)) {
                    pwdHeldCmds.add(msg);
                    TGLog.i(camera.getTag(), camera.getTag() + " " + camera.uid + " sendIOCtrlFromMsgThread hold before password auth, " + "ioType = %x, pending = %d", msg.ioType, pwdHeldCmds.size());
                    continue;
                }
                try {
                    // Recording statistics is best effort; a failure there must not stop the
                    // command from being sent.
                    InstructionsStatistic.sent(camera.uid, msg.ioType, msg.ioCtrlBuf);
                } catch (Throwable throwable) {
                    // ignore
                }

                int i = camera.sendIOCtrl(msg);
                // A negative result counts as a send failure. It is reported with the command type
                // as four hex digits, e.g. ioType 0x1A gives "0x001A", and the command is not
                // retried.
                if (i < 0) {
                    Statistics.INSTANCE.create("client_command", "指令发送异常").ext(String.format("0x%04X", msg.ioType)).deviceId(camera.uid).enqueue();
                }
                TGLog.i(camera.getTag(), camera.uid + " sendIOCtrlFromMsgThread ioctrlType: %s [%x]  rect:%d SID[%d] size:%d ", camera.getCmdInfo(msg), msg.ioType, i, camera.sessionID, msg.ioCtrlBuf.length);
                TGLog.i(camera.getTag(), camera.uid + " sendIOCtrlFromMsgThread after send: ioCtrlQueue.size = " + camera.ioCtrlQueue.size());
            }
        }
        TGLog.i(camera.getTag(), camera.getTag() + " sendIOCtrlFromMsgThread finish ......%s", camera.deviceName);
        Statistics.INSTANCE.create("client_device_connect", "数据线程状态").deviceId(camera.uid).ext("发送指令的线程退出了, 线程：" + Thread.currentThread().getId()).enqueue();
    }
}
