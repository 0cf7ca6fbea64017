package com.ralsadex.wink.util;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Holds the one OkHttpClient the app shares. When the system property "gotube.server" names a
 * server (for example "http://host:port"), every request is sent to that server instead, with the
 * host it was meant for in the "Host" and "X-Original-Host" headers.
 */
public class HttpClientHolder {

    private static final OkHttpClient client = createClient();

    public static OkHttpClient getInstance() {
        return client;
    }

    private static OkHttpClient createClient() {
        OkHttpClient client = new OkHttpClient();
        String server = System.getProperty("gotube.server");
        if (server != null && !server.isEmpty()) {
            final HttpUrl target = HttpUrl.parse(server);
            if (target == null) {
                throw new IllegalArgumentException("gotube.server is not a URL: " + server);
            }
            client.interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    HttpUrl url = request.httpUrl();
                    String host = url.port() == HttpUrl.defaultPort(url.scheme())
                            ? url.host() : url.host() + ":" + url.port();
                    HttpUrl redirected = url.newBuilder()
                            .scheme(target.scheme())
                            .host(target.host())
                            .port(target.port())
                            .build();
                    Request rewritten = request.newBuilder()
                            .url(redirected)
                            .header("Host", host)
                            .header("X-Original-Host", host)
                            .build();
                    return chain.proceed(rewritten);
                }
            });
        }
        return client;
    }
}
