/*
 * Forwards security requests through the engine's router and writes the string answer back into
 * the header it was given. The constructor stores the engine through a(...), and each of the four
 * handler methods then uses that engine. Each handler sends its own fixed command code together
 * with the appkey and context from l.h().k() and the header's c() and a() values. Three of the
 * handlers send the trimmed text of header.j(); d sends an empty string. A non-empty result is
 * stored back through header.c(byte[]) as UTF-8 and the handler returns true, while router and
 * encoding failures become KSException(613).
 */
package com.kuaishou.android.security.a.a;

import com.kuaishou.android.security.kfree.c.a.d;
import com.kuaishou.android.security.kfree.c.i;
import com.kuaishou.android.security.ku.KSException;
import com.kuaishou.android.security.matrix.l;

import java.io.UnsupportedEncodingException;

public class SecurityRouterHandler implements d {
    /**
     * Set only by a(...) from the constructor, and dereferenced by every handler. A null engine
     * surfaces as a NullPointerException at the first call, which the handlers do not catch.
     */
    private com.kuaishou.android.security.kfree.b.d engine = null;

    public SecurityRouterHandler(com.kuaishou.android.security.kfree.b.d netEngine) {
        // Routes the assignment through the interface method so the engine is stored in one place.
        // The empty array is passed because a ignores it.
        this.a(netEngine, new Object[0]);
    }

    @Override
    public int a(com.kuaishou.android.security.kfree.b.d netEngine, Object[] objects) {
        this.engine = netEngine;
        return 0;
    }

    @Override
    public boolean a(i header, String param) throws KSException 
    {
        try {
            if (header != null && header.j() != null && header.j().length != 0) {
                // The bytes are decoded with the platform default charset, then trimmed. For
                // example, bytes of "abc\n" are sent as "abc". A payload of only spaces passes the
                // byte-length check but is sent as an empty string.
                String data = new String(header.j()).trim();

                // The result is cast to String, so any other non-null return type throws
                // ClassCastException, which is not caught here.
                String result = (String) engine.getRouter().a(10405, new String[]{data}, l.h().k().appkey(), -1, false, l.h().k().context(), null, header.c(), header.a());
                if (result != null && result.length() != 0) {
                    // The header is overwritten only when the result is non-empty, so a false
                    // return leaves it unchanged.
                    header.c(result.getBytes("UTF-8"));
                    return true;
                }
                return false;
            } else {
                return false;
            }
        } catch (KSException e) {
            e.printStackTrace();
            // Router errors and encoding errors both collapse into code 613, so callers cannot
            // tell them apart. The stack trace is printed, but the cause is not chained into the
            // new exception.
            throw new KSException(613);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new KSException(613);
        }
    }

    @Override
    public boolean b(i header, String param) throws KSException
    {
        try {
            if (header != null && header.j() != null && header.j().length != 0) {
                String data = new String(header.j()).trim();

                String result = (String) engine.getRouter().a(10418, new String[]{data}, l.h().k().appkey(), -1, false, l.h().k().context(), null, header.c(), header.a());
                if (result != null && result.length() != 0) {
                    header.c(result.getBytes("UTF-8"));
                    return true;
                }
                return false;
            } else {
                return false;
            }
        } catch (KSException e) {
            e.printStackTrace();
            throw new KSException(613);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new KSException(613);
        }
    }

    @Override
    public boolean c(i header, String param) throws KSException
    {
        try {
            if (header != null && header.j() != null && header.j().length != 0) {
                String data = new String(header.j()).trim();

                String result = (String) engine.getRouter().a(10417, new String[]{data}, l.h().k().appkey(), -1, false, l.h().k().context(), null, header.c(), header.a());
                if (result != null && result.length() != 0) {
                    header.c(result.getBytes("UTF-8"));
                    return true;
                }
                return false;
            } else {
                return false;
            }
        } catch (KSException e) {
            e.printStackTrace();
            throw new KSException(613);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new KSException(613);
        }
    }

    @Override
    public boolean d(i header, String param) throws KSException 
    {
        if (header == null) {
            return false;
        } else {
            try {
                String result = (String) engine.getRouter().a(10419, new String[]{""}, l.h().k().appkey(), -1, false, l.h().k().context(), null, header.c(), header.a());
                if (result != null && result.length() != 0) {
                    header.c(result.getBytes("UTF-8"));
                    return true;
                }
                return false;
            } catch (KSException e) {
                e.printStackTrace();
                throw new KSException(613);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                throw new KSException(613);
            }
        }
    }
}
