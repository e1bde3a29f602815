/*
 * Stand-in for the security library's net engine (com.kuaishou.android.security.kfree.b.d): it
 * gives handlers its router.
 */
package com.kuaishou.android.security.kfree.b;

public class d {
    private final Router router = new Router();

    public Router getRouter() {
        return router;
    }
}
