/*
 * Builds a Retrofit RestAdapter on Urls.BASE_URL and returns a proxy that implements the Urls.urls
 * interface.
 */
package com.obvador.draw3d.WebService;

import com.obvador.draw3d.Share.Urls;

import retrofit.RestAdapter;

public class SimpleService {

    /**
     * The drawings API on Urls.BASE_URL; Retrofit's Gson converter reads the ImageObject.
     */
    public static Urls.urls get() {
        // Nothing is cached; every call builds a new adapter and proxy.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Urls.BASE_URL)
                .build();
        return restAdapter.create(Urls.urls.class);
    }
}
