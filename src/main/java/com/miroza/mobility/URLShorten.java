package com.miroza.mobility;

import com.google.gson.annotations.SerializedName;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Shortens urls through a YOURLS api
 */
public class URLShorten {

    /**
     * Builds a new client on every call and delivers the short URL asynchronously through the
     * listener. When the server refuses or can't be reached, the listener gets the long URL and the
     * stack trace of a failure is printed. The system property urlshorten.base_url points it at
     * another YOURLS server.
     */
    public static void create(final String url, final OnShortenURLCreate onShortenURLCreate) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("urlshorten.base_url", "https://shortener.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        CreateService service = retrofit.create(CreateService.class);
        // YOURLS expects action "shorturl" and format "json". The JSON reply is mapped onto
        // ParsedResponse by Gson.
        Call<ParsedResponse> create = service.create("YOURLS_USERNAME", "YOURLS_PASSWORD", "shorturl", "json", url);
        create.enqueue(new Callback<ParsedResponse>() {
            @Override
            public void onResponse(Response<ParsedResponse> response, Retrofit retrofit) {
                onShortenURLCreate.onCreate(response.isSuccess() ? response.body().shorturl : url);
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                onShortenURLCreate.onCreate(url);
            }
        });
    }

    private interface CreateService {
        @GET("yourls-api.php")
        Call<ParsedResponse> create(@Query("username") String username, @Query("password") String password, @Query("action") String action, @Query("format") String format, @Query("url") String url);
    }

    private class ParsedResponse {
        /**
         * This must match the key in the YOURLS JSON reply, or shorturl stays null.
         */
        @SerializedName("shorturl")
        private String shorturl;
    }

    public interface OnShortenURLCreate {
        void onCreate(String urlShortened);
    }
}
