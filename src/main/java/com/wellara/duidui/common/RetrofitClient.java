/*
 * Keeps one lazily created RetrofitClient whose buildRetrofit makes the Retrofit used for API
 * calls. That Retrofit uses Gson conversion, 60-second timeouts, BASIC logging, and an interceptor
 * that adds user and device identifiers to every request URL. Callers take getInstance and then
 * call buildRetrofit. baseUrl and the two static builders are shared by every call.
 */
package com.wellara.duidui.common;

import android.os.Build;

import com.wellara.duidui.DuiduiApplication;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static RetrofitClient instance;
    /**
     * These are read once, when the static httpClient builder below is initialized, so assigning
     * new values later changes no client.
     */
    public static int connectTimeout = 60;
    public static int readTimeout = 60;
    public static int writeTimeout = 60;
    /**
     * The backend's base URL, read each time buildRetrofit runs.
     */
    public static String baseUrl = "https://server.example/";
    private static OkHttpClient.Builder httpClient =
            new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.SECONDS);
    /**
     * Shared builder: each buildRetrofit call sets baseUrl and client on it again before building.
     */
    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create());
    private Retrofit retrofit;

    public static RetrofitClient getInstance() {
        if (instance == null) {

            instance = new RetrofitClient();
        }
        return instance;
    }

    /**
     * Each call builds a new client and Retrofit from the shared static builders and keeps the
     * result in retrofit. The interceptors go on a copy of the client builder, so each client has
     * them once however often this runs.
     */
    public Retrofit buildRetrofit() {

        // BASIC logs the request line and the response status and size, without headers or bodies.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client =
                httpClient.build().newBuilder()
                        .addInterceptor(logging)
                        .addInterceptor(new Interceptor() {
                               @Override
                               public Response intercept(Interceptor.Chain chain) throws IOException {
                                   // Values are read from DuiduiApplication on each request, so a
                                   // new uid or sid applies to the next call without a rebuild.
                                   // addQueryParameter appends, so any parameters the call already
                                   // had stay in place.
                                   Request original = chain.request();
                                   // append client info to the request url
                                   HttpUrl.Builder urlBuilder = original.url().newBuilder()
                                           .addQueryParameter("uid", DuiduiApplication.getInstance().getUserInfo().uid)
                                           .addQueryParameter("sid", DuiduiApplication.getInstance().getUserInfo().sid)
                                           .addQueryParameter("imei", DuiduiApplication.getInstance().getDeviceIds()[0])
                                           .addQueryParameter("imsi", DuiduiApplication.getInstance().getDeviceIds()[1])
                                           .addQueryParameter("proto", DuiduiApplication.getInstance().getProto())
                                           .addQueryParameter("cv", "DD" + DuiduiApplication.getInstance().getVersion() + "_Android")
                                           .addQueryParameter("ua", Build.MODEL)
                                           .addQueryParameter("osversion", "Android_" + Build.VERSION.RELEASE);
                                   Request.Builder requestBuilder = original.newBuilder()
                                           .url(urlBuilder.build());
                                   Response response = chain.proceed(requestBuilder.build());
                                   return response;
                               }
                           }
                        )
                        .build();
        // The new instance replaces whatever retrofit held before.
        retrofit = builder.baseUrl(baseUrl).client(client).build();
        return retrofit;

    }

}
