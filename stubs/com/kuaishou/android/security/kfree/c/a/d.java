/*
 * Stand-in for the security library's router-handler interface (com.kuaishou.android.security.kfree.c.a.d),
 * which the app implements (SecurityRouterHandler): it is bound to a net engine, then each handler
 * method fills a request header with the engine's answer.
 */
package com.kuaishou.android.security.kfree.c.a;

import com.kuaishou.android.security.kfree.c.i;
import com.kuaishou.android.security.ku.KSException;

public interface d {
    int a(com.kuaishou.android.security.kfree.b.d netEngine, Object[] objects);

    boolean a(i header, String param) throws KSException;

    boolean b(i header, String param) throws KSException;

    boolean c(i header, String param) throws KSException;

    boolean d(i header, String param) throws KSException;
}
