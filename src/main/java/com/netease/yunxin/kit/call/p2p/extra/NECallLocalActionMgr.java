/*
 * Process-wide registry that passes each local call action, with its call type and channel type,
 * to every registered observer in registration order.
 */
package com.netease.yunxin.kit.call.p2p.extra;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells every registered observer of a local action.
 */
public final class NECallLocalActionMgr {

    private static final NECallLocalActionMgr INSTANCE = new NECallLocalActionMgr();

    /**
     * A CopyOnWriteArrayList lets an observer be added or removed, even from inside onLocalAction,
     * while a notification loop keeps running over its snapshot.
     */
    private final CopyOnWriteArrayList<NECallLocalActionObserver> observers = new CopyOnWriteArrayList<>();

    public static NECallLocalActionMgr getInstance() {
        return INSTANCE;
    }

    public void addCallback(NECallLocalActionObserver observer) {
        // addIfAbsent keeps an observer registered only once, so it is never notified twice for
        // one action.
        observers.addIfAbsent(observer);
    }

    public void removeCallback(NECallLocalActionObserver observer) {
        observers.remove(observer);
    }

    public void notifyLocalAction(int flag, int callType, Object channelType) {
        for (NECallLocalActionObserver observer : observers) {
            observer.onLocalAction(flag, callType, channelType);
        }
    }
}
