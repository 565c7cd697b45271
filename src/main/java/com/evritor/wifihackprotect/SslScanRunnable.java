package com.evritor.wifihackprotect;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * run() is the Check: it asks every host saved in dest for its certificate again and warns when a
 * certificate is not trusted, not issued for its host, or its issuer is not the saved one.
 * updateHosts(dest) is the Update SSL list: it asks the hosts of R.array.hosts and saves
 * "host : issuer" lines in dest.
 * The network work runs on the caller's thread; views and the shared list change only through the
 * handler, on the UI thread.
 */
public class SslScanRunnable implements Runnable {
    private static final String SEPARATOR = " : ";

    private final Context context;
    private final Handler handler;
    private final TextView textView1;
    private final LottieAnimationView lottieAnimationView;
    private final TextView textView2;
    private final File dest;
    private final ArrayList<String> sslsArrayList;

    public SslScanRunnable(Context context, Handler handler, TextView textView1, LottieAnimationView lottieAnimationView,
                           TextView textView2, File dest, ArrayList<String> sslsArrayList) {
        this.context = context;
        this.handler = handler;
        this.textView1 = textView1;
        this.lottieAnimationView = lottieAnimationView;
        this.textView2 = textView2;
        this.dest = dest;
        this.sslsArrayList = sslsArrayList;
    }

    @Override
    public void run() {
        // Starts empty so that a read failure leaves an empty list and falls into the prompt
        // below.
        ArrayList<String> saved = new ArrayList<>();
        try {
            saved = readLines(dest);
        } catch (IOException e) {
            // An unreadable list counts as empty.
            e.printStackTrace();
        }
        // Returns before any animation starts, so the views keep what they showed.
        if (saved.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    textView1.setText("Please click Update SSL list first");
                }
            });
            return;
        }

        SSLSocketFactory factory;
        try {
            factory = socketFactory();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return;
        }

        // Posted ahead of the per-host adds; posts run in order, so the list empties before this
        // scan's rows arrive.
        play(R.raw.loading, LottieDrawable.INFINITE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                sslsArrayList.clear();
            }
        });

        // Counts hosts that answered, even with a refused certificate; unreachable ones are not
        // counted. Saved "closed.test" unreachable and "google.com" untrusted give "1 hosts
        // checked".
        int checked = 0;
        // Filled only on this thread; the last post, which reads it, comes after the loop.
        final ArrayList<String> warned = new ArrayList<>();
        for (String line : saved) {
            // Splits at the first " : ": "a.com : CN=A" gives host "a.com", issuer "CN=A". Lines
            // without it are skipped.
            int index = line.indexOf(SEPARATOR);
            if (index < 0) {
                continue;
            }
            String host = line.substring(0, index);
            String savedIssuer = line.substring(index + SEPARATOR.length());
            try {
                final String issuer = getIssuer(factory, host);
                checked++;
                // Exact text match with the issuer as getIssuer formats it.
                if (!issuer.equals(savedIssuer)) {
                    warned.add(host);
                }
                final String result = host + SEPARATOR + issuer;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sslsArrayList.add(result);
                    }
                });
            } catch (SSLHandshakeException e) {
                // The host answered, but its certificate is not trusted or not issued for it.
                e.printStackTrace();
                checked++;
                warned.add(host);
            } catch (IOException e) {
                // A host that can't be reached is only skipped.
                e.printStackTrace();
            }
        }

        final int finalChecked = checked;
        handler.post(new Runnable() {
            @Override
            public void run() {
                textView1.setText(finalChecked + " hosts checked");
                if (warned.isEmpty()) {
                    textView2.setText("Your Wi-Fi looks safe");
                } else {
                    textView2.setText("Your Wi-Fi may be intercepting HTTPS. Check these hosts: " + TextUtils.join(", ", warned));
                }
            }
        });
        // Posted after the result text, ending the loading loop.
        play(R.raw.task_completed, 0);
    }

    /**
     * Asks each host of R.array.hosts for its certificate issuer and rewrites dest with one
     * "host : issuer" line per host that answered. The shared list then holds those lines.
     *
     * @throws IOException when dest can't be written.
     */
    public void updateHosts(File dest) throws IOException, GeneralSecurityException {
        // Made before the loading animation, so a GeneralSecurityException leaves the views
        // untouched.
        SSLSocketFactory factory = socketFactory();
        play(R.raw.loading, LottieDrawable.INFINITE);
        try {
            final ArrayList<String> lines = new ArrayList<>();
            for (String host : context.getResources().getStringArray(R.array.hosts)) {
                try {
                    // IOException here also takes SSLHandshakeException, so an untrusted or
                    // misnamed host is left out like an unreachable one.
                    lines.add(host + SEPARATOR + getIssuer(factory, host));
                } catch (IOException e) {
                    // A host that fails is left out of the list.
                    e.printStackTrace();
                }
            }

            // false truncates, so dest holds this run's lines in R.array.hosts order; none
            // answering leaves an empty file.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(dest, false), StandardCharsets.UTF_8)) {
                for (String line : lines) {
                    writer.write(line + "\n");
                }
            }

            // Posted only once the file is written; a write failure leaves the shared list as it
            // was.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sslsArrayList.clear();
                    sslsArrayList.addAll(lines);
                    textView1.setText("SSL list updated: " + lines.size() + " hosts");
                }
            });
        } finally {
            // Also runs when writing fails, ending the loading loop.
            play(R.raw.task_completed, 0);
        }
    }

    // Made as CheckByHand makes it: TLSv1.3 from API 29 (Q) on and TLSv1.2 below, with the
    // platform's default trust store.
    private static SSLSocketFactory socketFactory() throws GeneralSecurityException {
        SSLContext sslContext;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            sslContext = SSLContext.getInstance("TLSv1.3");
        } else {
            sslContext = SSLContext.getInstance("TLSv1.2");
        }
        sslContext.init(null, null, null);
        return sslContext.getSocketFactory();
    }

    // The issuer name of the certificate that the host presents on port 443, waiting at most five
    // seconds to connect and for each read.
    private static String getIssuer(SSLSocketFactory factory, String host) throws IOException {
        Socket plain = new Socket();
        try {
            // Connecting separately gives the five-second connect limit.
            plain.connect(new InetSocketAddress(host, 443), 5000);
            plain.setSoTimeout(5000);
            // autoClose closes plain with it; host is the name the HTTPS check matches.
            try (SSLSocket socket = (SSLSocket) factory.createSocket(plain, host, 443, true)) {
                handshakeForHost(socket, host);
                // Element 0 is the host's own certificate, so this is the issuer that signed it.
                X509Certificate cert = (X509Certificate) socket.getSession().getPeerCertificates()[0];
                return cert.getIssuerDN().getName();
            }
        } finally {
            // Covers a failure before the SSL socket exists.
            plain.close();
        }
    }

    // Runs the handshake and fails it with SSLHandshakeException when the certificate is not issued
    // for host, as for HTTPS: from N on the handshake checks it, below N the platform's hostname
    // verifier does.
    static void handshakeForHost(SSLSocket socket, String host) throws IOException {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // Must be set before startHandshake, or this handshake runs without the host check.
            SSLParameters sslParameters = socket.getSSLParameters();
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            socket.setSSLParameters(sslParameters);
        }
        socket.startHandshake();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N
                && !HttpsURLConnection.getDefaultHostnameVerifier().verify(host, socket.getSession())) {
            // Thrown as SSLHandshakeException so run() counts and warns the host as for an
            // untrusted certificate.
            throw new SSLHandshakeException("Certificate is not for " + host);
        }
    }

    private static ArrayList<String> readLines(File file) throws IOException {
        ArrayList<String> lines = new ArrayList<>();
        if (!file.isFile()) {
            return lines;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    /**
     * Posted, so callable from the worker; INFINITE loops, 0 plays once.
     */
    private void play(final int rawRes, final int repeatCount) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                lottieAnimationView.setAnimation(rawRes);
                lottieAnimationView.setRepeatCount(repeatCount);
                lottieAnimationView.playAnimation();
            }
        });
    }
}
