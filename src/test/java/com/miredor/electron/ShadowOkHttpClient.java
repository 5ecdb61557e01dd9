package com.miredor.electron;

import static org.robolectric.util.reflector.Reflector.reflector;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's network: each call that the app makes goes to the Google Form's stand-in at the
 * system property form.server (such as http://127.0.0.1:8080), keeping its path and body.
 * robolectric.properties registers it.
 */
@Implements(OkHttpClient.class)
public class ShadowOkHttpClient {

    @RealObject
    private OkHttpClient client;

    @Implementation
    protected Call newCall(Request request) {
        HttpUrl server = HttpUrl.get(System.getProperty("form.server"));
        HttpUrl url = request.url().newBuilder()
                .scheme(server.scheme()).host(server.host()).port(server.port()).build();
        return reflector(Client.class, client).newCall(request.newBuilder().url(url).build());
    }

    @ForType(OkHttpClient.class)
    interface Client {
        @Direct
        Call newCall(Request request);
    }
}
