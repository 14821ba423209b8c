/*
 * Description of one HTTP call: URL, method, optional headers and body, a timeout in milliseconds
 * and an authorization flag. Only the constructors set the fields. The two shorter constructors
 * chain to the full one, filling in 15 seconds and false. NetworkService reads it through the
 * getters, and an empty body Optional stops it opening an output stream.
 */
package ir.jalsatia.school.network;

import com.annimon.stream.Optional;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Request {

    private String path;
    private String method;
    /**
     * Optional.empty means no caller headers; passing null instead would fail when NetworkService
     * calls isPresent.
     */
    private Optional<Map<String, String>> headers;
    private Optional<String> body;
    /**
     * Milliseconds, narrowed with intValue in NetworkService and used for both the connect and
     * read timeouts; a null fails on unboxing.
     */
    private Long timeout;
    private Boolean shouldHaveAuthorizationHeaders;

    /**
     * Default timeout: TimeUnit.SECONDS.toMillis(15) gives 15000 ms, and the authorization flag is
     * false.
     */
    public Request(String path, String method, Optional<Map<String, String>> headers, Optional<String> body) {
        this(path,
                method,
                headers,
                body,
                TimeUnit.SECONDS.toMillis(15),
                false
        );
    }

    /**
     * Custom millisecond timeout, still with the authorization flag set to false.
     */
    public Request(String path, String method, Optional<Map<String, String>> headers, Optional<String> body, Long timeout) {
        this(path,
                method,
                headers,
                body,
                timeout,
                false
        );
    }

    public Request(String path, String method, Optional<Map<String, String>> headers, Optional<String> body, Long timeout, Boolean shouldHaveAuthorizationHeaders) {
        this.path = path;
        this.method = method;
        this.headers = headers;
        this.body = body;
        this.timeout = timeout;
        this.shouldHaveAuthorizationHeaders = shouldHaveAuthorizationHeaders;
    }

    public String getPath() {
        return path;
    }

    public String getMethod() {
        return method;
    }

    public Optional<Map<String, String>> getHeaders() {
        return headers;
    }

    public Optional<String> getBody() {
        return body;
    }

    public Long getTimeOut() {
        return timeout;
    }

    public Boolean getShouldHaveAuthorizationHeaders() {
        return shouldHaveAuthorizationHeaders;
    }
}
