package com.kwai.common.internal.net;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One shared OkHttp client for the SDK's requests. Clients asked for with extra headers share its
 * connection pool and add those headers to every request they send.
 */
public class OkHttpManager {
    private static final long TIMEOUT_SECONDS = 15;

    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build();

    /** A request builder with the headers every SDK request carries. */
    public static Request.Builder getDefaultRequestBuild() {
        return new Request.Builder().header("Accept", "application/json");
    }

    /** The shared client; with headers (null or empty for none) every request also carries them. */
    public static OkHttpClient getOkHttpClient(Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) {
            return sClient;
        }
        final Map<String, String> extra = new HashMap<>(headers);
        return sClient.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                for (Map.Entry<String, String> entry : extra.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        builder.header(entry.getKey(), entry.getValue());
                    }
                }
                return chain.proceed(builder.build());
            }
        }).build();
    }
}
