/*
 * Starts one shared MockWebServer when the class loads and points autologin.baseUrl at it. It then
 * serves canned answers by path and records request bodies. Tests call reset in @Before, register
 * answers by path, and use idleUntil to pump the Robolectric main looper while OkHttp threads
 * deliver the responses.
 */
package com.evredex.autologin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The API for the tests: one MockWebServer on 127.0.0.1 that answers by path, since
 * Constants.BASE_URL is read once, from autologin.baseUrl, before the first screen opens.
 */
final class MockApi {
    /**
     * Keyed by request path, including the leading slash. It is a ConcurrentHashMap because the
     * server thread reads it while the test thread writes.
     */
    static final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    /** The form body of the latest request to each path. */
    static final Map<String, String> bodies = new ConcurrentHashMap<>();
    static final MockWebServer server = new MockWebServer();

    static {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The body is recorded before the lookup, so even a path with no answer, such as
                // an image URL, shows up in bodies.
                bodies.put(request.getPath(), request.getBody().readUtf8());
                MockResponse answer = answers.get(request.getPath());
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        try {
            // Port 0 lets the system pick a free port.
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("autologin.baseUrl", server.url("/").toString());
    }

    static void reset() {
        answers.clear();
        bodies.clear();
    }

    static void answer(String path, String json) {
        answers.put(path, new MockResponse().setBody(json));
    }

    /** Runs the main looper until done holds, while OkHttp's threads answer. */
    static void idleUntil(BooleanSupplier done) {
        // It runs at most 500 rounds of 20 ms, about ten seconds, then returns without failing, so
        // callers must assert afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Sleeping lets the network threads finish. idleFor then runs the callbacks they
            // posted to the main looper and advances its clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
