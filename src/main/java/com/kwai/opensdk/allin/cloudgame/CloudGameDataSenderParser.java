package com.kwai.opensdk.allin.cloudgame;

import android.os.Message;
import android.os.Process;
import android.util.Pair;

import com.kwai.common.internal.log.Flog;

import java.util.HashMap;
import java.util.Map;

/**
 * Frames the SDK's cmd/data pairs for a cloud-game provider's data channel and parses what the
 * provider sends down (layout in CloudGameDataBytesUtils). Subclasses move the bytes.
 *
 * A send that needs an ack counts as acknowledged when the provider sends down a frame with the
 * same cmd. Until then it is sent again every timeout milliseconds, at most retry times. One send
 * per cmd waits at a time: a newer send of the same cmd replaces the waiting one.
 */
public abstract class CloudGameDataSenderParser {
    private static final String TAG = "CloudGameDataSenderParser";

    /**
     * Sends waiting for their ack, by cmd. Guarded by locking on the map itself.
     */
    private final Map<String, PendingAck> pendingAcks = new HashMap<>();
    private AckThread ackThread;
    private int lastAckId;

    /**
     * Hands one frame to the provider; true when it was delivered.
     */
    public abstract boolean send(byte[] bytes);

    /**
     * Null when the bytes are no valid frame. A frame whose cmd has a send waiting for its ack
     * acknowledges that send.
     */
    protected Pair<String, String> parse(byte[] data) {
        Pair<String, String> pair = CloudGameDataBytesUtils.pareseDownBytes(data);
        if (pair != null && pair.first != null) {
            synchronized (pendingAcks) {
                PendingAck pending = pendingAcks.remove(pair.first);
                if (pending != null) {
                    Flog.d(TAG, "ack received cmd=" + pair.first);
                    if (ackThread != null) {
                        ackThread.removeMessage(pending.id);
                    }
                }
            }
        }
        return pair;
    }

    /**
     * False for an empty cmd (no frame can be built) or when the frame is not delivered.
     */
    public boolean sendData(String cmd, String bizData) {
        byte[] bytes = CloudGameDataBytesUtils.toUpBytes(cmd, bizData);
        if (bytes == null) {
            Flog.e(TAG, "sendData no frame for cmd=" + cmd);
            return false;
        }
        return send(bytes);
    }

    /**
     * Returns whether the first send was delivered. Only a delivered send waits for its ack; with
     * a timeout of 0 or less nothing waits.
     */
    public boolean sendDataWithNeedAck(String cmd, String bizData, int timeout, int retry) {
        byte[] bytes = CloudGameDataBytesUtils.toUpBytes(cmd, bizData);
        if (bytes == null) {
            Flog.e(TAG, "sendDataWithNeedAck no frame for cmd=" + cmd);
            return false;
        }
        if (timeout <= 0) {
            return send(bytes);
        }

        // Registered before sending, so an answer that comes back during send is not missed.
        PendingAck pending;
        synchronized (pendingAcks) {
            pending = new PendingAck(++lastAckId, cmd, bytes, timeout, Math.max(retry, 0));
            PendingAck replaced = pendingAcks.put(cmd, pending);
            if (replaced != null && ackThread != null) {
                ackThread.removeMessage(replaced.id);
            }
        }

        boolean sent = send(bytes);
        synchronized (pendingAcks) {
            if (pendingAcks.get(cmd) == pending) {
                if (sent) {
                    scheduleAckTimeout(pending);
                } else {
                    pendingAcks.remove(cmd);
                }
            }
        }
        return sent;
    }

    /**
     * Caller holds the pendingAcks lock.
     */
    private void scheduleAckTimeout(PendingAck pending) {
        if (ackThread == null) {
            ackThread = new AckThread();
        }
        Message message = ackThread.obtainMessage();
        if (message != null) {
            message.what = pending.id;
            message.obj = pending;
            ackThread.sendMessageDelayed(message, pending.timeout);
        }
    }

    private void onAckTimeout(PendingAck pending) {
        synchronized (pendingAcks) {
            if (pendingAcks.get(pending.cmd) != pending) {
                return;
            }
            if (pending.retriesLeft <= 0) {
                pendingAcks.remove(pending.cmd);
                Flog.w(TAG, "no ack for cmd=" + pending.cmd + ", giving up");
                return;
            }
            pending.retriesLeft--;
        }

        Flog.d(TAG, "no ack for cmd=" + pending.cmd + ", sending again, retries left=" + pending.retriesLeft);
        send(pending.bytes);

        synchronized (pendingAcks) {
            if (pendingAcks.get(pending.cmd) == pending) {
                scheduleAckTimeout(pending);
            }
        }
    }

    private static class PendingAck {
        final int id;
        final String cmd;
        final byte[] bytes;
        final int timeout;
        int retriesLeft;

        PendingAck(int id, String cmd, byte[] bytes, int timeout, int retriesLeft) {
            this.id = id;
            this.cmd = cmd;
            this.bytes = bytes;
            this.timeout = timeout;
            this.retriesLeft = retriesLeft;
        }
    }

    /**
     * Resends run here, off the caller's thread, since a send can block while the provider's
     * service is being bound.
     */
    private class AckThread extends CustomHandlerThread {
        AckThread() {
            super("CloudGameAck", Process.THREAD_PRIORITY_BACKGROUND);
        }

        @Override
        protected void processMessage(Message message) {
            if (message.obj instanceof PendingAck) {
                onAckTimeout((PendingAck) message.obj);
            }
        }
    }
}
