// Stand-in for the HTTP client's request builder: hands on to okhttp3.Request.Builder.
package a;

import okhttp3.Request;

public final class as {

    private final Request.Builder builder = new Request.Builder();

    public as a(String url) {
        builder.url(url);
        return this;
    }

    public as a(at body) {
        builder.post(body.body);
        return this;
    }

    public aq a() {
        return new aq(builder.build());
    }
}
