// Stand-in for the HTTP client's request body: hands on to okhttp3.RequestBody.
package a;

import okhttp3.RequestBody;

public final class at {

    final RequestBody body;

    private at(RequestBody bodyIn) {
        body = bodyIn;
    }

    public static at a(aj mediaType, String content) {
        return new at(RequestBody.create(mediaType.mediaType, content));
    }
}
