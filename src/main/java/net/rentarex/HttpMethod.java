/*
 * Chooses how HttpClient.execute sends params: URL query, form body, or multipart parts.
 */
package net.rentarex;

enum HttpMethod {

    GET,

    POST,

    MULTIPART_POST
}
