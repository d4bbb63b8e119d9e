package standin.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The game server stand-in's login paths (the passport domain). Accounts live in memory for the
 * server's life: registered accounts (login account and password), one guest account per device
 * (direct_login) and one account per platform account id (&lt;platform&gt;/sdk_login), which also
 * binds and unbinds platform accounts to a logged-in user. Every request is signed with
 * md5(gameCode + device + timeStamp + SECRETKEY); each login issues a session (GAME_TOKEN,
 * LOGIN_TOKEN) derived from the user, the request time and the device, and
 * auto_login_v2/sdk_login accepts only the user's latest GAME_TOKEN.
 */
final class LoginRoutes {
    /** The game's secret key, which the server shares with the game (its manifest's SECRETKEY). */
    private static final String SECRET_KEY = "demo-secret-key";

    /** One platform: path segment, key in the bind fields, name key, origin user type code. */
    private static final String[][] PLATFORMS = {
            {"google", "GP", "GP_NAME", "2"},
            {"facebook", "FB", "FB_NAME", "1"},
            {"twitter", "TW", "TW_NAME", "5"},
            {"line", "LINE", "LINE_NAME", "6"},
            {"naver", "NAVER", "NAVER_NAME", "7"},
            {"hw_login", "HW", "HUAWEI_NAME", "9"},
    };
    private static final int NORMAL = 0;
    private static final int GUEST = 4;

    private static final class Account {
        final String uid;
        final String loginAccount;
        final String password;
        final int userType;
        final String displayName;
        /** Bind key (GP, FB...) -> {platform account id, name}. */
        final Map<String, String[]> binds = new LinkedHashMap<>();
        String gameToken = "";
        String loginToken = "";
        String timeStamp = "";

        Account(String uid, String loginAccount, String password, int userType, String displayName) {
            this.uid = uid;
            this.loginAccount = loginAccount;
            this.password = password;
            this.userType = userType;
            this.displayName = displayName;
        }
    }

    private final AtomicInteger uidCounter = new AtomicInteger(100000);
    private final Map<String, Account> byUid = new ConcurrentHashMap<>();
    private final Map<String, Account> byLoginAccount = new ConcurrentHashMap<>();
    private final Map<String, Account> byDevice = new ConcurrentHashMap<>();
    /** "GP:platform id" -> account. */
    private final Map<String, Account> byPlatformId = new ConcurrentHashMap<>();

    private LoginRoutes() {
    }

    static void register(GameServer server) {
        LoginRoutes routes = new LoginRoutes();
        server.handle("register/sdk_register", signed(routes::register));
        server.handle("login/sdk_login", signed(routes::login));
        server.handle("direct_login", signed(routes::guestLogin));
        server.handle("auto_login_v2/sdk_login", signed(routes::autoLogin));
        for (String[] platform : PLATFORMS) {
            server.handle(platform[0] + "/sdk_login", signed(call -> routes.platformLogin(call, platform)));
            server.handle(platform[0] + "/sdk_bind", signed(call -> routes.bind(call, platform)));
            server.handle(platform[0] + "/sdk_unbind", signed(call -> routes.unbind(call, platform)));
        }
    }

    private static GameServer.Handler signed(GameServer.Handler handler) {
        return call -> {
            String expected = md5(call.param("gameCode") + call.param("device") + call.param("timeStamp") + SECRET_KEY);
            if (call.param("timeStamp").isEmpty() || !expected.equals(call.param("sign"))) {
                return GameServer.Reply.fail(1001, "sign error");
            }
            return handler.handle(call);
        };
    }

    private synchronized GameServer.Reply register(GameServer.Call call) {
        String name = call.param("loginAccount");
        if (name.isEmpty() || call.param("password").isEmpty()) {
            return GameServer.Reply.fail(1004, "account and password are required");
        }
        if (byLoginAccount.containsKey(name)) {
            return GameServer.Reply.fail(1005, "account already exists");
        }
        Account account = create(name, call.param("password"), NORMAL, name);
        byLoginAccount.put(name, account);
        return session(account, call);
    }

    private synchronized GameServer.Reply login(GameServer.Call call) {
        Account account = byLoginAccount.get(call.param("loginAccount"));
        if (account == null) {
            return GameServer.Reply.fail(1002, "account does not exist");
        }
        if (!account.password.equals(call.param("password"))) {
            return GameServer.Reply.fail(1003, "wrong password");
        }
        return session(account, call);
    }

    private synchronized GameServer.Reply guestLogin(GameServer.Call call) {
        String device = call.param("device");
        if (device.isEmpty()) {
            return GameServer.Reply.fail(1006, "device is required");
        }
        Account account = byDevice.get(device);
        if (account == null) {
            String uid = String.valueOf(uidCounter.incrementAndGet());
            account = new Account(uid, "guest_" + uid, "", GUEST, "Guest " + uid);
            byUid.put(uid, account);
            byDevice.put(device, account);
        }
        return session(account, call);
    }

    private synchronized GameServer.Reply autoLogin(GameServer.Call call) {
        Account account = byUid.get(call.param("userId"));
        if (account == null || account.gameToken.isEmpty() || !account.gameToken.equals(call.param("gameToken"))) {
            return GameServer.Reply.fail(1008, "login expired, please log in again");
        }
        return session(account, call);
    }

    private synchronized GameServer.Reply platformLogin(GameServer.Call call, String[] platform) {
        String id = call.param("thirdId");
        if (id.isEmpty() || call.param("thirdToken").isEmpty()) {
            return GameServer.Reply.fail(1007, "platform account is missing");
        }
        Account account = byPlatformId.get(platform[1] + ":" + id);
        if (account == null) {
            account = create(platform[0] + "_" + id, "", Integer.parseInt(platform[3]), call.param("thirdName"));
            account.binds.put(platform[1], new String[]{id, call.param("thirdName")});
            byPlatformId.put(platform[1] + ":" + id, account);
        }
        return session(account, call);
    }

    private synchronized GameServer.Reply bind(GameServer.Call call, String[] platform) {
        Account account = loggedIn(call);
        if (account == null) {
            return GameServer.Reply.fail(1013, "please log in first");
        }
        String id = call.param("thirdId");
        if (id.isEmpty() || call.param("thirdToken").isEmpty()) {
            return GameServer.Reply.fail(1007, "platform account is missing");
        }
        Account owner = byPlatformId.get(platform[1] + ":" + id);
        if (owner != null && owner != account) {
            return GameServer.Reply.fail(1009, "this account is bound to another user");
        }
        if (account.binds.containsKey(platform[1]) && owner == null) {
            return GameServer.Reply.fail(1010, "another account of this platform is bound already");
        }
        account.binds.put(platform[1], new String[]{id, call.param("thirdName")});
        byPlatformId.put(platform[1] + ":" + id, account);
        return GameServer.Reply.ok(user(account, call));
    }

    private synchronized GameServer.Reply unbind(GameServer.Call call, String[] platform) {
        Account account = loggedIn(call);
        if (account == null) {
            return GameServer.Reply.fail(1013, "please log in first");
        }
        String[] bound = account.binds.get(platform[1]);
        if (bound == null) {
            return GameServer.Reply.fail(1011, "no account of this platform is bound");
        }
        if (account.userType == Integer.parseInt(platform[3])) {
            return GameServer.Reply.fail(1012, "the account was created with this platform");
        }
        account.binds.remove(platform[1]);
        byPlatformId.remove(platform[1] + ":" + bound[0]);
        return GameServer.Reply.ok(user(account, call));
    }

    private Account create(String loginAccount, String password, int userType, String displayName) {
        String uid = String.valueOf(uidCounter.incrementAndGet());
        Account account = new Account(uid, loginAccount, password, userType, displayName);
        byUid.put(uid, account);
        return account;
    }

    private Account loggedIn(GameServer.Call call) {
        Account account = byUid.get(call.param("userId"));
        return account != null && !account.gameToken.isEmpty() && account.gameToken.equals(call.param("gameToken")) ? account : null;
    }

    /** A new session for the account. */
    private GameServer.Reply session(Account account, GameServer.Call call) {
        account.timeStamp = call.param("timeStamp");
        account.gameToken = md5("game:" + account.uid + ":" + account.timeStamp + ":" + call.param("device"));
        account.loginToken = md5("login:" + account.uid + ":" + account.timeStamp + ":" + call.param("gameCode"));
        return GameServer.Reply.ok(user(account, call));
    }

    /**
     * The user data: the user, the session, and the bind state of every platform. A guest with a
     * bound platform account is shown by that account (IS_BINDING, BINDING_USER) and counts as
     * upgraded.
     */
    private Map<String, Object> user(Account account, GameServer.Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        String bindingUser = "";
        if (account.userType == GUEST && !account.binds.isEmpty()) {
            bindingUser = account.binds.values().iterator().next()[1];
        }
        data.put("ID", account.uid);
        data.put("UID", account.uid);
        data.put("LOGIN_ACCOUNT", account.loginAccount);
        data.put("USER_TYPE", account.userType);
        data.put("DISPLAY_NAME", account.displayName);
        data.put("IS_BINDING", bindingUser.isEmpty() ? 0 : 1);
        data.put("BINDING_USER", bindingUser);
        data.put("IS_UPGRADE", bindingUser.isEmpty() ? "0" : "1");
        data.put("UPGRADE_NAME", bindingUser);
        data.put("GAME_TOKEN", account.gameToken);
        data.put("LOGIN_TOKEN", account.loginToken);
        data.put("TIMESTAMP", account.timeStamp);
        data.put("PID", call.param("gameId"));
        for (String[] platform : PLATFORMS) {
            String[] bound = account.binds.get(platform[1]);
            data.put("IS_BIND_" + platform[1], bound == null ? "0" : "1");
            data.put(platform[2], bound == null ? "" : bound[1]);
            data.put(platform[2].replace("_NAME", "_ACCOUNT"), bound == null ? "" : bound[0]);
        }
        return data;
    }

    private static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
