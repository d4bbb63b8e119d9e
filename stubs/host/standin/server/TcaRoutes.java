package standin.server;

/** The game server stand-in's tca paths. */
final class TcaRoutes {
    private TcaRoutes() {
    }

    static void register(GameServer server) {
    }
}
