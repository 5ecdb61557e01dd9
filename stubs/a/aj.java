// Stand-in for the HTTP client's media type: hands on to okhttp3.MediaType.
package a;

import okhttp3.MediaType;

public final class aj {

    final MediaType mediaType;

    private aj(MediaType mediaTypeIn) {
        mediaType = mediaTypeIn;
    }

    public static aj a(String type) {
        return new aj(MediaType.parse(type));
    }
}
