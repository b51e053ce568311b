/*
 * Downloads the whole body at a URL into memory with HttpURLConnection, using 10-second connect
 * and read timeouts.
 */
package com.alibaba.weex.commons.adapter;

import com.taobao.weex.adapter.IWXHttpAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches what the engine loads over http(s); a reply other than 2xx is an error.
 */
public class HttpAdapter implements IWXHttpAdapter {
    @Override
    public byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            // Only 200 to 299 pass; for example, 204 returns an empty array, while 304 or 404
            // throw with the code and URL in the message.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            // Runs on success and on failure, including the non-2xx throw.
            connection.disconnect();
        }
    }
}
