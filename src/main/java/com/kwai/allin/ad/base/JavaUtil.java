/*
 * Reflection helpers that load or create classes by name and return null instead of throwing, plus
 * a helper that turns a throwable's stack trace into a string.
 */
package com.kwai.allin.ad.base;

import java.io.PrintWriter;
import java.io.StringWriter;

public class JavaUtil {

    public static Class getClasses(String clazzName) {
        Class clz = null;
        try {
            // Catches Throwable, so linkage errors such as a class failing to initialize also give
            // null.
            clz = Class.forName(clazzName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return clz;
    }

    public static <T> T getInstance(String clazzName, Class<T> clz) {
        try {
            // Needs an accessible no-argument constructor; a missing class, no access or a failed
            // instantiation gives null.
            Class res = Class.forName(clazzName);
            return clz.cast(res.newInstance());
        } catch (ClassNotFoundException e) {
            Log.e("ClassNotFoundException", clazzName);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String getStackTrace(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        try {
            // The trace is printed into an in-memory writer, which is closed in finally whatever
            // happens.
            throwable.printStackTrace(pw);
            return sw.toString();
        } catch (Exception ignore) {
        } finally {
            pw.close();
        }
        return "";
    }

}
