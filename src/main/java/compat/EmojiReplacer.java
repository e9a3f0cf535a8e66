package compat;

import java.lang.reflect.Method;

/**
 * Reflection helpers for platform methods that only some SDK levels have.
 */
public final class EmojiReplacer {

    /** The public method, or null when the class does not have it. */
    public static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        if (type == null || name == null) {
            return null;
        }
        try {
            return type.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException | SecurityException e) {
            return null;
        }
    }

    /** Calls method on receiver; defaultValue when the method is missing or the call fails. */
    public static Object invoke(Object receiver, Object defaultValue, Method method, Object... args) {
        if (method == null) {
            return defaultValue;
        }
        try {
            return method.invoke(receiver, args);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
