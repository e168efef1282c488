/*
 * Test helpers for reaching the shop server. One server is shared by every test in the JVM, and
 * the app is pointed at it, or at a refusing port, through the shop_url preference. waitFor polls
 * a condition while advancing the main looper.
 */
package com.jaldeza.prestashopgenericapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import shop.ShopServer;

/** The stub shop server, started once on loopback. */
final class StubShop {

    private static HttpServer server;

    /** Down: port 1 on loopback, which refuses connections. */
    static void use(Context context, boolean up) throws Exception {
        if (server == null) {
            server = ShopServer.start(0, "stubs/shop/catalog.tsv");
        }
        String shopUrl = "http://127.0.0.1:" + (up ? server.getAddress().getPort() : 1) + "/";
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("shop_url", shopUrl).commit();
    }

    /** Runs the main looper, where Volley and Picasso deliver. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This runs at most 500 rounds of 20 ms real sleep plus 50 ms of looper time. The final
        // assert fails if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }
}
