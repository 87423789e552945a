package com.zalvidor.wave512.thinclient.session;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its target only weakly and hands each message on to it. The tag names the
 * handler; {@link WaveSessionController} keeps at most one attached handler per tag.
 */
public class WtcWeakReferenceHandler extends Handler {

    /**
     * Receives the messages of a {@link WtcWeakReferenceHandler}.
     */
    public interface WeakReferenceHandlerTarget {
        void handleMessage(Message msg);
    }

    private final WeakReference<WeakReferenceHandlerTarget> mTarget;
    private final String mTag;

    /**
     * Bound to the looper of the thread that creates it.
     */
    public WtcWeakReferenceHandler(WeakReferenceHandlerTarget target, String tag) {
        super();
        mTarget = new WeakReference<>(target);
        mTag = tag;
    }

    public WtcWeakReferenceHandler(Looper looper, WeakReferenceHandlerTarget target, String tag) {
        super(looper);
        mTarget = new WeakReference<>(target);
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }

    /**
     * Once the target is gone, messages are dropped.
     */
    @Override
    public void handleMessage(Message msg) {
        WeakReferenceHandlerTarget target = mTarget.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}
