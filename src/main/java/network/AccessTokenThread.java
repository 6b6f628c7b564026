package network;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a WeChat OAuth URL on its own thread and hands the reply text to the handler: a
 * message whose what is the request type and whose obj is the reply, or null when the request
 * failed.
 */
public final class AccessTokenThread extends Thread {
    public Handler handler;
    public String url;
    public int requestType;

    @Override
    public void run() {
        String reply = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                reply = out.toString("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, requestType, reply));
        }
    }
}
