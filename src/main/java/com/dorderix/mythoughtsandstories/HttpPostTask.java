package com.dorderix.mythoughtsandstories;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs the parameters as a form to the URL off the main thread and hands the body and the URL to
 * the listener on the main thread, or "noserver" when the server can't be reached.
 */
public class HttpPostTask extends AsyncTask<String, Void, String> {
    ResponseListener listener;
    HashMap<String, String> params;
    // false: an unreachable server is not passed on to the listener
    boolean reportNoServer;
    String url;

    public HttpPostTask(ResponseListener listener, HashMap<String, String> params) {
        this(listener, params, true);
    }

    public HttpPostTask(ResponseListener listener, HashMap<String, String> params, boolean reportNoServer) {
        this.listener = listener;
        // Copied, so changes the caller makes to its map after this don't reach the request.
        this.params = new HashMap<>(params);
        this.reportNoServer = reportNoServer;
    }

    @Override
    protected String doInBackground(String... urls) {
        url = urls[0];
        try {
            StringBuilder form = new StringBuilder();
            // HashMap order is not fixed, so the field order in the form can vary; each key and
            // value is UTF-8 percent-encoded.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Closing the stream ends the request body before the reply is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // Same reply handling as a GET: a reply other than 200 becomes "noserver", and the
            // connection is closed.
            return HttpGetTask.read(connection);
        } catch (IOException e) {
            return "noserver";
        }
    }

    @Override
    protected void onPostExecute(String response) {
        // response is never null here, since doInBackground returns either a body or "noserver".
        if (reportNoServer || !response.equals("noserver")) {
            listener.onResponse(response, url);
        }
    }
}
