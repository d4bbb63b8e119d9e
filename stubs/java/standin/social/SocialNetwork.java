/*
 * Stand-in for the social network SDKs and their services that the SDK's own wrappers
 * (SocialPlatformHelper, SocialShareHelper, PlatformShareManager) talk to: Facebook, Messenger,
 * Twitter, Kakao, LINE, NAVER and Huawei. None of these SDKs is served here. Each network is one
 * instance of this class, found by name with of(String). It keeps no canned answers:
 * - initialize(Context) must run first, as with the real SDKs; every other call refuses before it.
 * - sign-in returns an account computed from the user name the run gives (setUser, or the system
 *   property "standin.<network>.user", else "player") and the permissions asked for;
 * - a share returns a new post id made from the network, the user's id and a running count;
 * - friend lists hold the friends a test gave with addFriend, or a run in the environment variable
 *   SOCIAL_FRIENDS ("network:name:usesApp" entries separated by commas, e.g.
 *   "facebook:Ann:true,facebook:Bob:false") (invitable: those who do not play the
 *   game; taggable: those who do, known to the game by id); an invite returns a request id and the
 *   ids of the friends whose invite tokens were sent;
 * - an image upload returns a resource url computed from the image's uri;
 * - app events are kept in order (getLoggedEvents).
 * Dialogs (sign-in, share, invite) answer at once, so no activity result is ever theirs; while the
 * run or test says the user closes them (setUserCancels), each throws CancellationException.
 */
package standin.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicInteger;

public final class SocialNetwork {

    /** A signed-in account. */
    public static final class Account {
        public final String id;
        public final String name;
        public final String picture;
        public final String token;
        public final long expiration;
        public final List<String> permissions;

        Account(String id, String name, String picture, String token, long expiration, List<String> permissions) {
            this.id = id;
            this.name = name;
            this.picture = picture;
            this.token = token;
            this.expiration = expiration;
            this.permissions = permissions;
        }
    }

    /** A friend of the signed-in user, as a test gave it. */
    public static final class Friend {
        public final String id;
        public final String name;
        public final String picture;
        public final String inviteToken;
        public final boolean usesApp;

        Friend(String id, String name, String picture, String inviteToken, boolean usesApp) {
            this.id = id;
            this.name = name;
            this.picture = picture;
            this.inviteToken = inviteToken;
            this.usesApp = usesApp;
        }
    }

    /** The answer to an invite: the request id and the ids of the invited friends. */
    public static final class Invite {
        public final String requestId;
        public final List<String> friendIds;

        Invite(String requestId, List<String> friendIds) {
            this.requestId = requestId;
            this.friendIds = friendIds;
        }
    }

    /** Session lifetime handed out with each sign-in: 60 days, in seconds. */
    private static final long SESSION_SECONDS = 60L * 24 * 60 * 60;

    private static final Map<String, SocialNetwork> NETWORKS = new HashMap<>();

    static {
        for (String name : new String[]{"facebook", "messenger", "twitter", "kakao", "line", "naver", "huawei"}) {
            NETWORKS.put(name, new SocialNetwork(name));
        }
        String seed = System.getenv("SOCIAL_FRIENDS");
        if (seed != null) {
            for (String entry : seed.split(",")) {
                String[] parts = entry.trim().split(":");
                if (parts.length == 3 && of(parts[0]) != null) {
                    of(parts[0]).addFriend(parts[1], Boolean.parseBoolean(parts[2]));
                }
            }
        }
    }

    private final String name;
    private final AtomicInteger counter = new AtomicInteger();
    private final List<Friend> friends = new ArrayList<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private volatile String appId;
    private volatile String user;
    private volatile boolean userCancels;

    private SocialNetwork(String name) {
        this.name = name;
    }

    /** The network of that name (case ignored), or null when none is stood in for. */
    public static SocialNetwork of(String name) {
        return name == null ? null : NETWORKS.get(name.toLowerCase());
    }

    public String getName() {
        return name;
    }

    /** Starts the SDK for the app; the app's package name is its app id here. Repeat calls are no-ops. */
    public synchronized void initialize(Context context) {
        if (appId == null) {
            // The Facebook SDK reads a numeric app id from the manifest's meta-data, whereas here
            // the package name stands in as the app id for every network.
            appId = context.getApplicationContext().getPackageName();
        }
    }

    public boolean isInitialized() {
        return appId != null;
    }

    /** The person who signs in from now on (given by the run or a test). */
    public void setUser(String userName) {
        this.user = userName;
    }

    /** Adds a friend of the signed-in user; usesApp tells whether the friend plays the game. */
    public synchronized void addFriend(String friendName, boolean usesApp) {
        String id = numericId("friend:" + friendName);
        friends.add(new Friend(id, friendName, picture(id), "tok_" + id, usesApp));
    }

    public synchronized void clearFriends() {
        friends.clear();
    }

    /** Whether the user closes every dialog from now on instead of confirming it. */
    public void setUserCancels(boolean cancels) {
        this.userCancels = cancels;
    }

    /** Signs the current user in with the given permissions. */
    public Account signIn(String[] permissions) {
        checkInitialized();
        checkNotCancelled();
        String userName = currentUser();
        String id = numericId("user:" + userName);
        // Every permission asked for is granted, whereas the real login dialogs let the user
        // decline some of them.
        List<String> granted = Collections.unmodifiableList(Arrays.asList(permissions));
        String token = name + "_" + UUID.nameUUIDFromBytes((appId + ":" + id + ":" + granted + ":" + counter.incrementAndGet())
                .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        long expiration = System.currentTimeMillis() / 1000 + SESSION_SECONDS;
        return new Account(id, userName, picture(id), token, expiration, granted);
    }

    /** Posts a link share and returns the new post's id. */
    public String share(String title, String text, String link, String image) {
        checkInitialized();
        checkNotCancelled();
        // Title, text, link and image are ignored and nothing is posted; only the user and the
        // running count shape the id, so two shares of the same content still get different ids.
        return numericId("user:" + currentUser()) + "_" + counter.incrementAndGet();
    }

    /** Friends who do not play the game yet (those that can be invited). */
    public synchronized List<Friend> getInvitableFriends() {
        checkInitialized();
        List<Friend> list = new ArrayList<>();
        for (Friend friend : friends) {
            if (!friend.usesApp) {
                list.add(friend);
            }
        }
        return list;
    }

    /** Friends who play the game (known to it by id). */
    public synchronized List<Friend> getTaggableFriends() {
        checkInitialized();
        List<Friend> list = new ArrayList<>();
        for (Friend friend : friends) {
            if (friend.usesApp) {
                list.add(friend);
            }
        }
        return list;
    }

    /** Sends an invite to the friends holding the given tokens. */
    public synchronized Invite invite(String message, String title, String[] inviteTokens) {
        checkInitialized();
        checkNotCancelled();
        List<String> tokens = Arrays.asList(inviteTokens);
        List<String> ids = new ArrayList<>();
        for (Friend friend : friends) {
            if (tokens.contains(friend.inviteToken)) {
                ids.add(friend.id);
            }
        }
        return new Invite("req_" + counter.incrementAndGet(), ids);
    }

    /** Logs an app event (name, value to sum, parameters) and returns its number, counting from 1. */
    public synchronized int logEvent(String eventName, double valueToSum, Map<String, String> params) {
        checkInitialized();
        Map<String, String> event = new HashMap<>(params);
        event.put("eventName", eventName);
        event.put("valueToSum", String.valueOf(valueToSum));
        events.add(event);
        return events.size();
    }

    /** The app events logged so far, in order. */
    public synchronized List<Map<String, String>> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    /** Uploads an image and returns the url it is kept under. */
    public String uploadImage(Uri image) {
        checkInitialized();
        return "standin://" + name + "/images/" + numericId("image:" + image);
    }

    /** Dialogs here answer at once, so an activity result never belongs to this SDK. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private String currentUser() {
        if (user != null && !user.isEmpty()) {
            return user;
        }
        return System.getProperty("standin." + name + ".user", "player");
    }

    private void checkInitialized() {
        if (appId == null) {
            throw new IllegalStateException("The " + name + " SDK has not been initialized.");
        }
    }

    private void checkNotCancelled() {
        if (userCancels) {
            throw new CancellationException("The user closed the " + name + " dialog.");
        }
    }

    private String picture(String id) {
        return "standin://" + name + "/" + id + "/picture";
    }

    /** A 15-digit id computed from the network and the seed text. */
    private String numericId(String seed) {
        long bits = UUID.nameUUIDFromBytes((name + ":" + seed).getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
        // Every network gets a 15-digit id from the same recipe; for example the same user name
        // gives different ids on facebook and twitter, because the network name is part of the
        // hashed text.
        return String.valueOf(100000000000000L + Math.floorMod(bits, 900000000000000L));
    }
}
