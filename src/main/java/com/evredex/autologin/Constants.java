package com.evredex.autologin;

public class Constants {

    /**
     * Retrofit requires the base URL to end in a slash. The system property autologin.baseUrl
     * points it elsewhere, such as at the stand-in API server on this machine.
     */
    public static final String BASE_URL = System.getProperty("autologin.baseUrl", "https://api.vendor.example/");
}
