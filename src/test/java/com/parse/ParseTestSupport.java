package com.parse;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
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

    private static URL online;

    /** Points the SDK at a port where nothing listens, as on a device that is offline, with quick retries. */
    public static void offline() throws MalformedURLException {
        online = ParseRESTCommand.server;
        ParseRequest.setDefaultInitialRetryDelay(1);
        ParseRESTCommand.server = new URL("http://localhost:1/parse/");
    }

    public static void online() {
        ParseRESTCommand.server = online;
    }

    public static void destroy() throws InterruptedException {
        ParseRequest.setDefaultInitialRetryDelay(ParseRequest.DEFAULT_INITIAL_RETRY_DELAY);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) bolts.Task.BACKGROUND_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        while (executor.getActiveCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(10);
        Parse.eventuallyQueue = null;
        Parse.destroy();
    }
}
