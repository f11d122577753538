/*
 * Runs URLFetcher against an in-process HttpServer on a free local port, created fresh for each
 * test. setUp loads the native library and registers three handlers: a GET that can answer in
 * gzip, a POST echo that upper-cases the body, and a fixed 404. run installs a status callback
 * that copies the onComplete arguments, the calling thread and the response text, then starts the
 * fetch and waits for the callback. It then checks that the callback ran on the main looper's
 * thread and that the fetcher no longer holds a response. The tests cover success, gzip in both
 * directions, an HTTP error and a refused connection.
 */
package com.ucweb.net;

import static com.ucweb.master.fileclean.CleanPages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.chromium.base.library_loader.LibraryLoader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class URLFetcherTest {
    private HttpServer server;
    private String base;

    /** What one fetch reported: the onComplete arguments, its thread and the body read then. */
    static final class Result {
        Boolean success;
        int status, error;
        Thread thread;
        String body;
    }

    @Before
    public void setUp() throws Exception {
        // The fetcher goes through the native library, so the library is loaded before any fetcher
        // is built.
        LibraryLoader.ensureInitialized(RuntimeEnvironment.getApplication(), new String[] {"ralrelin"});
        // Port 0 lets the system pick any free port; base is built later from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // GET /hello answers gzip when asked; POST /echo answers the plain request body in upper case.
        server.createContext("/hello", exchange -> {
            // String.valueOf turns a missing header into the text null, so contains is never
            // called on null.
            boolean gzip = String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding"))
                    .contains("gzip");
            // The body repeats the query, so /hello?a=1 answers hello a=1.
            byte[] body = ("hello " + exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            if (gzip) {
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                body = gzip(body);
            }
            reply(exchange, 200, body);
        });
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            // A gzipped upload is recognised by its Content-Encoding and unzipped, so the POST
            // test can read back its original text.
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            // Any method but POST gets 405, so the test's 201 also proves setPost took effect. The
            // reply is the Content-Type, a space and the upper-cased body.
            reply(exchange, "POST".equals(exchange.getRequestMethod()) ? 201 : 405,
                    (type + " " + text.toUpperCase()).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/missing", exchange -> reply(exchange, 404, "gone".getBytes()));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(out)) {
            z.write(data);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        // A length of 0 makes HttpServer send the body chunked, with no Content-Length; closing
        // the stream ends the exchange.
        exchange.sendResponseHeaders(status, 0); // chunked
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Blocks until the fetcher reports completion and returns what it reported; the callback is
     * installed before start, so even a fast reply reaches it.
     */
    private static Result run(final URLFetcher fetcher) throws InterruptedException {
        final Result result = new Result();
        fetcher.setStatusCallback((success, status, error) -> {
            result.success = success;
            result.status = status;
            result.error = error;
            result.thread = Thread.currentThread();
            // The body is read inside the callback, because after it returns the fetcher no longer
            // has it, as the check after the wait shows.
            result.body = fetcher.getResponseText();
        });
        fetcher.start();
        waitUntil(() -> result.success != null);
        assertNotNull("onComplete was not called", result.success);
        // Completion must be reported on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), result.thread);
        // onNativeDestroyed followed: the fetcher holds no native fetch any more.
        assertEquals("", fetcher.getResponseText());
        return result;
    }

    @Test
    public void getAndGzipPostReachTheirCallbacksOnTheMainLooper() throws Exception {
        Result get = run(URLFetcher.newFetcher().setUrl(base + "/hello?a=1").enableGzip());
        assertTrue(get.success);
        assertEquals(200, get.status);
        // The GET asked for gzip, so the body came back compressed; it reads as plain text only
        // because the fetcher decoded it.
        assertEquals("hello a=1", get.body);

        // The POST is the test's gzip case: the echo handler unzips the body, and the non-ASCII é
        // checks that UTF-8 survives compression and upper-casing into É.
        Result post = run(URLFetcher.newFetcher(base + "/echo", null).setPost()
                .setUploadText("application/json", "{\"k\":\"\u00e9t\u00e9\"}", true));
        assertTrue(post.success);
        assertEquals(201, post.status);
        assertEquals("application/json {\"K\":\"\u00c9T\u00c9\"}", post.body);
    }

    @Test
    public void failuresReportStatusOrNetError() throws Exception {
        // A 404 is a completed exchange, so status and body are filled in while success is false.
        Result missing = run(URLFetcher.newFetcher().setUrl(base + "/missing"));
        assertFalse(missing.success);
        assertEquals(404, missing.status);
        assertEquals("gone", missing.body);

        // With the server stopped the connection is refused, so no status arrives (0) and the
        // failure is reported only through the network error code.
        server.stop(0);
        Result refused = run(URLFetcher.newFetcher().setUrl(base + "/hello"));
        assertFalse(refused.success);
        assertEquals(0, refused.status);
        assertEquals(-102, refused.error);
    }
}
