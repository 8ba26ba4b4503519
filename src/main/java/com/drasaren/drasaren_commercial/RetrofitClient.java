package com.drasaren.drasaren_commercial;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;

/**
 * The one Retrofit client of the mail API. Its base URL and key are settings, read once when the
 * client is first built: the Java system properties drasaren.mailApi.base (the API's URL for the
 * sending domain, ending in "/") and drasaren.mailApi.key. No key ships with the app; without one
 * the server refuses the mails. Every request carries the key as HTTP basic auth with user "api".
 */
public class RetrofitClient {

    private static final String DEFAULT_BASE_URL = "https://api.mailgun.net/v3/mail.example/";

    private static RetrofitClient instance;
    private final MailGunApi api;

    private RetrofitClient() {
        String baseUrl = System.getProperty("drasaren.mailApi.base", DEFAULT_BASE_URL);
        final String authorization = Credentials.basic("api", System.getProperty("drasaren.mailApi.key", ""));

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request().newBuilder()
                                .header("Authorization", authorization)
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                // Callbacks on the main thread, as Retrofit gives them on Android devices.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        new Handler(Looper.getMainLooper()).post(command);
                    }
                })
                .build();
        api = retrofit.create(MailGunApi.class);
    }

    public static synchronized RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public MailGunApi getApi() {
        return api;
    }
}
