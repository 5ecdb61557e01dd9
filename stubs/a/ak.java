// Stand-in for the HTTP client: hands on to okhttp3.OkHttpClient. When the system property
// form.server (such as http://127.0.0.1:8080) is set, each request goes to that server instead,
// keeping its path and body.
package a;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class ak {

    private final OkHttpClient client = new OkHttpClient();

    public Call a(aq request) {
        Request sent = request.request;
        String server = System.getProperty("form.server");
        if (server != null) {
            HttpUrl target = HttpUrl.get(server);
            sent = sent.newBuilder().url(sent.url().newBuilder()
                    .scheme(target.scheme()).host(target.host()).port(target.port()).build()).build();
        }
        return new Call(client.newCall(sent));
    }
}
