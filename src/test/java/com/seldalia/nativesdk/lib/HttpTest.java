/*
 * Checks that Http reports a response whose body ends before its announced Content-Length as a
 * failure, not a success. A local socket server sends a 200 header promising 100 bytes, writes
 * only a few, then closes the connection. A GET and then a JSON POST each go to it, and each
 * callback's valid flag must be false within ten seconds.
 */
package com.seldalia.nativesdk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    /** Answers each request with a body that stops short of its announced length. */
    private static String droppingServer() throws Exception {
        // Port 0 lets the system pick a free port, which getLocalPort reads back to build the URL.
        ServerSocket server = new ServerSocket(0);
        Thread thread = new Thread(() -> {
            // Serves exactly two connections, one for each request the test makes. Any exception
            // ends the thread.
            for (int i = 0; i < 2; i++) {
                try (Socket socket = server.accept()) {
                    // A single read only consumes the request, up to 8192 bytes; the reply never
                    // depends on it. Closing the socket at the end of the try block is what cuts
                    // the body short.
                    socket.getInputStream().read(new byte[8192]);
                    OutputStream out = socket.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"code\"".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (Exception e) {
                    return;
                }
            }
        });
        // A daemon thread, so a thread still blocked in accept does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    @Test
    public void aBodyCutShortReachesTheCallbackAsAFailure() throws Exception {
        String url = droppingServer();
        CompletableFuture<Boolean> get = new CompletableFuture<>();
        // The future carries valid back from the callback. get with a timeout turns a callback
        // that never comes into a failed test instead of a hang.
        Http.get(url, null, null, (valid, result) -> get.complete(valid));
        assertFalse(get.get(10, TimeUnit.SECONDS));

        CompletableFuture<Boolean> post = new CompletableFuture<>();
        Http.postJson(url, new JSONObject(), null, (valid, result) -> post.complete(valid));
        assertFalse(post.get(10, TimeUnit.SECONDS));
    }
}
