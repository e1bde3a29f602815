/*
 * Runs processMessage on a dedicated background thread. The constructor starts a HandlerThread and
 * binds a Handler to its looper, and each message posted through that handler reaches the
 * subclass's processMessage. Once destroy clears the handler, obtainMessage returns null and
 * sending or removing messages does nothing.
 */
package com.kwai.opensdk.allin.cloudgame;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

abstract class CustomHandlerThread {
    private HandlerThread mHandlerThread;
    protected Handler mHandler;

    public CustomHandlerThread(String name, int priority) {
        HandlerThread handlerThread = new HandlerThread(name, priority);
        this.mHandlerThread = handlerThread;
        handlerThread.start();
        this.mHandler = new Handler(this.mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                CustomHandlerThread.this.processMessage(message);
            }
        };
    }

    public void destroy() {
        try {
            // quitSafely only exists from API 18, so older releases fall back to quit, which drops
            // every pending message; quitSafely lets messages that are already due run first.
            if (Build.VERSION.SDK_INT <= 17) {
                this.mHandlerThread.quit();
            } else {
                this.mHandlerThread.quitSafely();
            }
        } catch (Exception e) {
        }
        // Clearing the handler is what makes the other methods become no-ops after destroy.
        this.mHandler = null;
    }

    public boolean isAlive() {
        return this.mHandlerThread.isAlive();
    }

    public Message obtainMessage() {
        Handler handler = this.mHandler;
        if (handler != null) {
            return handler.obtainMessage();
        }
        return null;
    }

    protected abstract void processMessage(Message message);

    public void removeMessage(int what) {
        Handler handler = this.mHandler;
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    public void sendMessageDelayed(Message message, long delayMillis) {
        Handler handler = this.mHandler;
        if (handler != null) {
            handler.sendMessageDelayed(message, delayMillis);
        }
    }
}
