/*
 * Decides whether a web page url belongs to match-game business and remembers the last matching
 * url until its screen closes. hasCorrelativeBiz both answers and records, so release is the call
 * that clears what it stored; both go through one lazily created instance.
 */
package com.lanrato.riversdk.matchgame;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Match-game business tied to web pages: whether a page belongs to it, and releasing it when the
 * page's screen closes. A page belongs to it when its url names the match-game page; the open
 * match-game page is kept until released.
 */
public class MatchGameManager {
    private static final String TAG = "MatchGameManager";
    private static final String MATCH_GAME_PAGE = "matchGame";

    /**
     * Volatile so the double-checked creation in getInstance gives other threads a fully built
     * instance.
     */
    private static volatile MatchGameManager instance;

    private volatile String openPage;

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
        // A plain substring test, so any url containing the page name matches, e.g. one that only
        // names it in a query parameter.
        boolean correlative = url != null && url.contains(MATCH_GAME_PAGE);
        if (correlative) {
            openPage = url;
        }
        return correlative;
    }

    /**
     * Releases the match-game business started for a page.
     */
    public void release(Context context) {
        LogHelper.d(TAG, "release match game page " + openPage);
        openPage = null;
    }
}
