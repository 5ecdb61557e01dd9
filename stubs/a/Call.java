// Stand-in for the HTTP client's call: hands on to okhttp3.Call.
package a;

import java.io.IOException;

public final class Call {

    private final okhttp3.Call call;

    Call(okhttp3.Call callIn) {
        call = callIn;
    }

    public void a() throws IOException {
        call.execute().close();
    }
}
