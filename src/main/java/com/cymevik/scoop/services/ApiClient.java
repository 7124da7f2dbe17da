/*
 * Builds a Retrofit client that uses RxJava2 call adapters and Gson parsing over an OkHttp client
 * with 60-second connect, read and write timeouts. Each request passes through an Instabug
 * interceptor, then a body-level logger, then an interceptor that adds Accept and Content-Type
 * headers and tags Stripe URLs with a live-mode query parameter. Each call to getRetrofit builds a
 * new client.
 */
package com.cymevik.scoop.services;

import android.util.Log;

import com.instabug.library.okhttplogger.InstabugOkhttpInterceptor;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static Retrofit getRetrofit(){
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder().addInterceptor(new InstabugOkhttpInterceptor())
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);

        // It is added before the header interceptor, so as an application interceptor it logs each
        // request before those headers and the api_mode parameter are added.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = builder.addInterceptor(logging)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Request.Builder builder = request.newBuilder()
                                .addHeader("Accept", "application/json")
                                .addHeader("Content-Type", "text/xml; charset=utf-8");
                        String url = request.url().toString();
                        // Stripe endpoints are always called in live mode
                        if (url.contains("/api/stripe/")) {
                            // The check looks at the whole URL string: .../api/stripe/pay becomes
                            // .../pay?api_mode=LIVE, while .../pay?x=1 becomes
                            // .../pay?x=1&api_mode=LIVE.
                            if (url.contains("?")) {
                                builder.url(url+"&api_mode=LIVE");
                            } else {
                                builder.url(url+"?api_mode=LIVE");
                            }
                        }
                        Request newRequest = builder.build();
                        Log.d(ApiClient.class.getName(), "API Call to " + newRequest.url().toString());
                        return chain.proceed(newRequest);
                    }
                }).build();


        // The scoop.stripe.backend.url system property can override this base URL, and Retrofit
        // rejects a base URL that does not end in a slash.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("scoop.stripe.backend.url", "https://driver.app.example/api/stripe/"))
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();

    }
}
