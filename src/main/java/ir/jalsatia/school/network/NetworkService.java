/*
 * Sends the HTTP call described by a Request and returns the response body as a UTF-8 string.
 * makeService records the request in a shared set for the length of the call. getServiceConnection
 * then opens an HttpURLConnection, applies the method, timeouts and fixed and caller headers,
 * writes any body and reads the reply. Only status 200 gives a result; other codes raise
 * IOException, while unreachable hosts and timeouts become ConnectionException and
 * ConnectionTimeOutException.
 */
package ir.jalsatia.school.network;

import android.util.Log;

import ir.jalsatia.school.exeptions.ConnectionException;
import ir.jalsatia.school.exeptions.ConnectionTimeOutException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NetworkService {

    private static final String TAG = NetworkService.class.getSimpleName();

    private static NetworkService instance;

    /**
     * Request does not override equals, so membership is by identity. The same Request object sent
     * twice at once takes one entry, which is removed when the first call ends.
     */
    private final Set<Request> connections = new HashSet<>();

    /**
     * Synchronized so two first callers cannot create separate instances with separate connection
     * sets.
     */
    public static synchronized NetworkService getInstance() {
        if (instance == null)
            instance = new NetworkService();
        return instance;
    }

    /**
     * The request sits in connections only while its call runs, whether it returns or throws.
     */
    public String makeService(Request request) throws IOException {
        synchronized (connections) {
            connections.add(request);
        }
        String response;
        try {
            response = getServiceConnection(request);
        } finally {
            synchronized (connections) {
                connections.remove(request);
            }
        }

        return response;
    }

    private String getServiceConnection(Request request) throws IOException {
        // A malformed path throws MalformedURLException, itself an IOException, before any
        // connection is opened.
        URL url = new URL(request.getPath());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(request.getMethod());
        // Output is enabled only for a body; on Android it would turn a GET into a POST.
        connection.setDoOutput(request.getBody().isPresent());
        // One millisecond value bounds both connecting and each read; with the default that is
        // 15000 ms.
        connection.setConnectTimeout(request.getTimeOut().intValue());
        connection.setReadTimeout(request.getTimeOut().intValue());
        connection.setRequestProperty("User-Agent", "Jalsatia-School-Android");
        connection.setRequestProperty("Connection", "close");
        Log.w(TAG, "Opening URL: " + request.getPath());

        // Caller headers are set after the fixed ones and setRequestProperty replaces values, so a
        // caller can override User-Agent or Connection.
        if (request.getHeaders().isPresent()) {
            for (Map.Entry<String, String> entry : request.getHeaders().get().entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        try {
            if (request.getBody().isPresent()) {
                OutputStream out = new BufferedOutputStream(connection.getOutputStream());
                // getBytes() uses the platform default charset, while the reply below is decoded
                // as UTF-8.
                out.write(request.getBody().get().getBytes());
                out.flush();
                out.close();
            }

            // Any status but 200, including 201 or 204, becomes a plain IOException with the code
            // and message. It is neither catch type below, so it passes through them unchanged.
            Integer statusCode = connection.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Error code: " + statusCode + ", " + connection.getResponseMessage());
            }

            // Reads until -1, with buffering so each read is not a system call; the whole body is
            // held in memory.
            InputStream in = new BufferedInputStream(connection.getInputStream());
            ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1)
                responseBytes.write(b);

            return responseBytes.toString("UTF-8");
        } catch (UnknownHostException | ConnectException e) {
            throw new ConnectionException("Can't connect to service. check your connections.");
        } catch (SocketTimeoutException e) {
            // Covers both the connect and the read timeout set above.
            throw new ConnectionTimeOutException("Timed out. try again");
        } finally {
            // Runs for success, HTTP error and mapped failures alike once the try block is
            // entered.
            connection.disconnect();
        }
    }
}
