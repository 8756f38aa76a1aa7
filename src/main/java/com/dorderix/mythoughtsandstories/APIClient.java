/*
 * Builds a new Retrofit instance on every call. The base URL comes from a system property or a
 * built-in default, and Gson parses the bodies.
 */
package com.dorderix.mythoughtsandstories;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {

    static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("backend.url", "https://www.app-backend.example/mtsnew/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }


}
