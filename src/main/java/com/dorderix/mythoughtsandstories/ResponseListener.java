package com.dorderix.mythoughtsandstories;

/**
 * Receives the body of a request made by HttpGetTask or HttpPostTask, with the request's URL as
 * the task, or "noserver" when the server couldn't be reached.
 */
public interface ResponseListener {
    /**
     * Called on the main thread, so the listener may touch views directly.
     */
    void onResponse(String response, String task);
}
