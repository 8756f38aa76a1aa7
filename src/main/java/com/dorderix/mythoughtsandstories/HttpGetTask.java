package com.dorderix.mythoughtsandstories;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the URL off the main thread and hands the body and the URL to the listener on the main
 * thread, or "noserver" when the server can't be reached.
 */
public class HttpGetTask extends AsyncTask<String, Void, String> {
    ResponseListener listener;
    String url;

    public HttpGetTask(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only the first URL is fetched; it is kept so onPostExecute can pass it back as the task.
        url = urls[0];
        try {
            return read((HttpURLConnection) new URL(url).openConnection());
        } catch (IOException e) {
            return "noserver";
        }
    }

    /**
     * The body of a reply; a reply other than 200 counts as the server not being reached.
     */
    static String read(HttpURLConnection connection) throws IOException {
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            // Surrounding whitespace is dropped, so a trailing newline doesn't change the text
            // callers compare.
            return body.toString("UTF-8").trim();
        } finally {
            // Runs on every path, including the throw for a reply other than 200.
            connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String response) {
        listener.onResponse(response, url);
    }
}
