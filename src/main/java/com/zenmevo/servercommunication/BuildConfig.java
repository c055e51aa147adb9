package com.zenmevo.servercommunication;

import java.util.Arrays;

public final class BuildConfig {
    public static final String[] pinHashes = pins(
            "4e80d829ef8cba48689ec1cab89bea42c3697460",
            "7e3d633455e75ae00be1d89553429176eb66f26f",
            "5cf0b6e6ddd8d71d85102aad50c809753c781af2");

    public static final String[] apiUrls = {backend("https://api.shop-pay.example/")};
    public static final String[] webUrls = {
            web("http://www.shop-pay.example"),
            web("https://www.shop-pay.example"),
            web("https://shop-pay.example/r")};

    /**
     * The system property paij.server (e.g. https://127.0.0.1:8443) takes the place of the host of
     * every fixed API URL, which points the app at another server; unset, the URL stays.
     */
    public static String backend(String url) {
        return replaceHost(url, System.getProperty("paij.server"));
    }

    /**
     * The system property paij.web (another name of that server, e.g. https://localhost:8443)
     * takes the place of the host of the fixed web URLs, which keeps them apart from the API's.
     */
    private static String web(String url) {
        return replaceHost(url, System.getProperty("paij.web"));
    }

    private static String replaceHost(String url, String server) {
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    /** The given pins and, when set, the system property paij.pin (the other server's pin). */
    private static String[] pins(String... given) {
        String pin = System.getProperty("paij.pin");
        if (pin == null) return given;
        String[] all = Arrays.copyOf(given, given.length + 1);
        all[given.length] = pin;
        return all;
    }
}
