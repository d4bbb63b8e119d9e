package standin.server;

/** The game server stand-in's share paths. */
final class ShareRoutes {
    private ShareRoutes() {
    }

    static void register(GameServer server) {
    }
}
