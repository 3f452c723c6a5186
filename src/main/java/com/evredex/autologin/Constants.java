package com.evredex.autologin;

public class Constants {

    /**
     * Retrofit requires the base URL to end in a slash.
     */
    public static final String BASE_URL = "https://api.vendor.example/";
}
