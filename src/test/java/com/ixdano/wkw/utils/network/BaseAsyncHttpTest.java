/*
 * Calls BaseAsyncHttp.getReq with a book path and an HttpResponseHandler, then polls until one of
 * the handler's JSON callbacks has stored the outcome, and checks which callback ran and what it
 * got. The static block starts the local server once, when the class loads, before either test
 * sends a request.
 */
package com.ixdano.wkw.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.RequestParams;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The ISBN lookup of the book database, as the book screen makes it, against the loopback
 * stand-in (its books.json): a known ISBN reaches jsonSuccess with the book, an unknown one jsonFail.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseAsyncHttpTest {

    static {
        StandInServer.ensureStarted();
    }

    /** "ok" or "fail", and the JSON handed over. */
    private static Object[] lookUp(String isbn) throws InterruptedException {
        // Written by whichever callback runs and read by the polling loop; the AtomicReference
        // makes that write visible across threads, and null means no reply yet.
        AtomicReference<Object[]> out = new AtomicReference<>();
        BaseAsyncHttp.getReq("/v2/book/isbn/" + isbn, new RequestParams(), new HttpResponseHandler() {
            @Override
            public void jsonSuccess(JSONObject resp) {
                out.set(new Object[] {"ok", resp});
            }

            @Override
            public void jsonFail(JSONObject resp) {
                out.set(new Object[] {"fail", resp});
            }
        });
        // Each pass idles Robolectric's main looper so a reply posted to it is handled on this
        // thread, then sleeps 10 ms; after 20000 ms the loop stops and the assertion below fails.
        long end = System.currentTimeMillis() + 20000;
        while (out.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no reply within 20 s", out.get());
        return out.get();
    }

    @Test
    public void knownIsbnGivesTheBook() throws Exception {
        Object[] r = lookUp("9787200000010");
        assertEquals("ok", r[0]);
        JSONObject book = (JSONObject) r[1];
        assertEquals("9787200000010", book.optString("isbn13"));
        assertEquals(8.6, book.optJSONObject("rating").optDouble("average"), 0.001);
        assertEquals(1, book.optJSONArray("author").length());
    }

    @Test
    public void unknownIsbnFails() throws Exception {
        assertEquals("fail", lookUp("9780000000000")[0]);
    }
}
