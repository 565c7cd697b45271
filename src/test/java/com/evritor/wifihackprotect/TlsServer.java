package com.evritor.wifihackprotect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

/**
 * Serves TLS on 127.0.0.1:443, where the test hosts file sends the app's hosts, with a key and
 * certificate from src/test/resources/tls. truststore.p12 there trusts Test CA and Other CA.
 * server-test.p12 (Test CA) and server-other.p12 (Other CA) name wifi.test and the app's hosts;
 * server-elsewhere.p12 (Test CA) names only elsewhere.test.
 */
final class TlsServer implements Closeable {
    private final SSLServerSocket serverSocket;

    TlsServer(String keyStoreName) throws Exception {
        // All the test key stores use this password.
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = TlsServer.class.getResourceAsStream("/tls/" + keyStoreName)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Only the key is needed; the server does not ask the client for a certificate.
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        serverSocket = (SSLServerSocket) sslContext.getServerSocketFactory().createServerSocket();
        // Set before bind so a test can bind port 443 again right after the last server closed.
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress("127.0.0.1", 443));
        Thread thread = new Thread(() -> {
            // Each connection gets one handshake and is closed; after close() accept throws and
            // the loop ends.
            while (!serverSocket.isClosed()) {
                try (SSLSocket socket = (SSLSocket) serverSocket.accept()) {
                    socket.startHandshake();
                } catch (IOException ignored) {
                    // A client that refuses the certificate ends its handshake early.
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    /** Runs the main looper until done holds, as the UI thread would while workers post to it. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Fails the test after 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Gives the worker time between runs of the posted tasks.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
