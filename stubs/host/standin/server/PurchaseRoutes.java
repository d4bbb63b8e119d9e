package standin.server;

/** The game server stand-in's purchase paths. */
final class PurchaseRoutes {
    private PurchaseRoutes() {
    }

    static void register(GameServer server) {
    }
}
