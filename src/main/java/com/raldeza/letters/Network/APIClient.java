package com.raldeza.letters.Network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {

    // Where the IP-check stand-in listens; read on every call.
    public static String BASE_URL = "http://localhost:8089/";

    public static Retrofit getClient() {
        return build();
    }

    public static Retrofit getIPClient() {
        return build();
    }

    private static Retrofit build() {
        // Callbacks are posted to the main looper, so they reach the activity on its thread.
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
