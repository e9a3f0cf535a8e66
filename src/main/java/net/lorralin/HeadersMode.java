package net.lorralin;

/**
 * Which kind of frame carried a header block.
 */
public enum HeadersMode {
    SPDY_SYN_STREAM,
    SPDY_REPLY,
    SPDY_HEADERS,
    HTTP_20_HEADERS
}
