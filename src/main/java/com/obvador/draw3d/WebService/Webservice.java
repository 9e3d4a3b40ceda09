/*
 * Fetches a URL with HttpURLConnection and returns the response body as one string.
 */
package com.obvador.draw3d.WebService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Webservice {

    /**
     * A plain HTTP GET; returns the body as text, or throws on a failed request.
     */
    public static String GET(String url) throws IOException {
        // An error status makes getInputStream throw an IOException, which reaches the caller.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The body is always decoded as UTF-8, whatever charset the response declares.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line breaks, so lines are joined with no separator, e.g.
                // "a\nb" comes back as "ab".
                builder.append(line);
            }
            reader.close();
            return builder.toString();
        } finally {
            // disconnect runs after both success and failure.
            connection.disconnect();
        }
    }
}
