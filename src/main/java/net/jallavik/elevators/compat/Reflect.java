package net.jallavik.elevators.compat;

import java.lang.reflect.Method;

/** Lookups for API that only some servers offer; a missing member gives null, never an error. */
public final class Reflect {
    private Reflect() {}

    public static Method method(Class<?> owner, String name, Class<?>... parameters) {
        try { return owner.getMethod(name, parameters); }
        catch (ReflectiveOperationException | SecurityException | LinkageError missing) { return null; }
    }

    public static Class<?> type(String name) {
        try { return Class.forName(name); }
        catch (ReflectiveOperationException | LinkageError missing) { return null; }
    }
}
