package com.kwai.common.utils;

import com.kwai.common.internal.log.Flog;

import java.lang.reflect.Method;

/**
 * Reflective calls by method name.
 */
public class JavaCalls {

    private static final String TAG = "JavaCalls";

    /**
     * Calls the method of that name on target (declared in its class or a superclass, any access)
     * whose parameters take args, and returns its result. When there is no such method or the call
     * throws, this logs and returns null.
     */
    public static Object callMethod(Object target, String methodName, Object[] args) {
        if (target == null || methodName == null) {
            return null;
        }
        Object[] arguments = args == null ? new Object[0] : args;
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), arguments)) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(target, arguments);
                    } catch (Exception e) {
                        Flog.e(TAG, "call " + methodName + " failed: " + e);
                        return null;
                    }
                }
            }
        }
        Flog.e(TAG, "no method " + methodName + " on " + target.getClass().getName());
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = wrap(types[i]);
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return type;
    }
}
