/*
 * Mutable holder for a response body, an etag, four long values and two header collections; it has
 * no logic of its own.
 */
package app.remotecamera.net;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class CacheEntry {

    public byte[] data;

    public String etag;

    public long serverDate;

    public long lastModified;

    public long ttl;

    public long softTtl;

    /**
     * Starts as an empty immutable map, while allResponseHeaders starts as null.
     */
    public Map responseHeaders = Collections.emptyMap();

    public List allResponseHeaders;
}
