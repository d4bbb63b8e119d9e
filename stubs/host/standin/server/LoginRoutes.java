package standin.server;

/** The game server stand-in's login paths. */
final class LoginRoutes {
    private LoginRoutes() {
    }

    static void register(GameServer server) {
    }
}
