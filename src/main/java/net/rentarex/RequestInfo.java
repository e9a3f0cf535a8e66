/*
 * Read-only view of a request that HttpClient.execute turns into an OkHttp call.
 */
package net.rentarex;

import java.util.Map;

interface RequestInfo {

    String getPath();

    String getBaseUrl();

    HttpMethod getMethod();

    Map<String, String> getHeaders();

    Map<String, Object> getParams();
}
