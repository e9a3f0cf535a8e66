/*
 * Receives the finished Response; HttpClient.enqueue calls it on the thread that ran the request.
 */
package net.rentarex;

public interface ResponseCallback<T> {

    void onResult(Response<T> response);

}
