package standin.server;

/** The game server stand-in's track paths. */
final class TrackRoutes {
    private TrackRoutes() {
    }

    static void register(GameServer server) {
    }
}
