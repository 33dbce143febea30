// Part of the local server stand-in: the routes, one registering class per area.
package com.quavafen.server;

/** Registers every area's endpoints on a new server. */
final class Endpoints {

    private Endpoints() {
    }

    static void registerAll(LocalServer server) {
        AppEndpoints.register(server);
        PushEndpoints.register(server);
        WebEndpoints.register(server);
        MiscEndpoints.register(server);
        MainEndpoints.register(server);
        AccountEndpoints.register(server);
        GiftEndpoints.register(server);
        MineEndpoints.register(server);
    }
}
