package com.lanrato.riversdk.matchgame;

import android.content.Context;

/**
 * Match-game business tied to web pages: whether a page belongs to it, and releasing it when the
 * page's screen closes.
 */
public class MatchGameManager {

    private static volatile MatchGameManager instance;

    private MatchGameManager() {
    }

    public static MatchGameManager getInstance() {
        if (instance == null) {
            synchronized (MatchGameManager.class) {
                if (instance == null) {
                    instance = new MatchGameManager();
                }
            }
        }
        return instance;
    }

    /**
     * Whether url belongs to match-game business.
     */
    public boolean hasCorrelativeBiz(Context context, String url) {
        throw new UnsupportedOperationException("pending");
    }

    /**
     * Releases the match-game business started for a page.
     */
    public void release(Context context) {
        throw new UnsupportedOperationException("pending");
    }
}
