// Stand-in for the HTTP client's request: hands on to okhttp3.Request.
package a;

import okhttp3.Request;

public final class aq {

    final Request request;

    aq(Request requestIn) {
        request = requestIn;
    }
}
