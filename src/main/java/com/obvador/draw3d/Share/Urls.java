/*
 * Holds the base and store URLs and the Retrofit interface that fetches drawings.
 */
package com.obvador.draw3d.Share;

import com.obvador.draw3d.Model.ImageObject;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public class Urls {

    public static String DRAW_MORE_URL = "https://play.google.com/store";
    public static String BASE_URL = "http://admin.artworks.example/art_work";
    public static interface urls {

        /**
         * Asynchronous Retrofit call: the page number fills {page}, and the parsed ImageObject
         * arrives through the callback rather than as a return value.
         */
        @GET("/H5I3DD1/api/apps/{page}")
        void getDrawings(@Path("page") int page, Callback<ImageObject> callback);
    }
}
