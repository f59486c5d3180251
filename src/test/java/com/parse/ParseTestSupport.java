package com.parse;

import org.json.JSONObject;

import java.util.concurrent.ThreadPoolExecutor;

/** Test helper: reads the SDK's settings and resets it between tests (Robolectric makes a new Application each time). */
public final class ParseTestSupport {

    public static String applicationId() {
        return ParsePlugins.get().applicationId();
    }

    public static String clientKey() {
        return ParsePlugins.get().clientKey();
    }

    public static String server() {
        return ParseRESTCommand.server.toString();
    }

    /** An object as a query would hand it over from the server. */
    public static ParseObject fromServer(String className, JSONObject json) {
        return ParseObject.fromJSON(json, className, true);
    }

    public static void destroy() throws InterruptedException {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) bolts.Task.BACKGROUND_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        while (executor.getActiveCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(10);
        Parse.eventuallyQueue = null;
        Parse.destroy();
    }
}
