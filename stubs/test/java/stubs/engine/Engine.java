package stubs.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native game engine's side of the JNI callbacks (libJavaToNative_Android_10 is
 * not rebuilt). The engine shadows call {@link #receive}: each call is printed as
 * {@code engine <- Name(args)} and kept, so that a run or a test can read what reached the engine.
 */
public final class Engine {
    private static final List<String> calls = new ArrayList<>();

    private Engine() {
    }

    public static synchronized void receive(String name, Object... args) {
        String call = name + "(" + format(args) + ")";
        System.out.println("engine <- " + call);
        calls.add(call);
        Engine.class.notifyAll();
    }

    /** The calls received so far, as {@code Name(arg, arg)}. */
    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }

    /** Waits up to {@code millis} for a call whose text starts with {@code prefix}; returns it or null. */
    public static synchronized String await(String prefix, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        for (;;) {
            for (String call : calls) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            Engine.class.wait(left);
        }
    }

    private static String format(Object[] args) {
        StringBuilder text = new StringBuilder();
        for (Object arg : args) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : String.valueOf(arg));
        }
        return text.toString();
    }
}
