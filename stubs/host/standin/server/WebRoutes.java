package standin.server;

/** The game server stand-in's web paths. */
final class WebRoutes {
    private WebRoutes() {
    }

    static void register(GameServer server) {
    }
}
