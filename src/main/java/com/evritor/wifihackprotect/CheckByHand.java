/*
 * Lets the user type a host or URL, reduces it to a bare host name, opens a TLS socket to port 443
 * on a background thread and shows the issuer name of the server's certificate in a text view. The
 * SSL context and socket factory are built once in onCreate and shared by every click. The click
 * handler disables the button, trims the text with getWithoutSlashAndParams and validates it with
 * checkUrl. Each branch then re-enables the button on the UI thread. Tapping the result text
 * copies it to the clipboard.
 */
package com.evritor.wifihackprotect;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evritor.wifihackprotect.toastlib.ToastLib;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class CheckByHand extends AppCompatActivity {
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_by_hand);

        Button button = findViewById(R.id.checkButton1);
        EditText editText = findViewById(R.id.checkEdit1);
        TextView textView = findViewById(R.id.checkText2);

        // API level 29 (Q) and up asks for a TLSv1.3 context and older devices ask for TLSv1.2. If
        // the provider lacks the protocol, the exception is only logged and the context stays
        // null.
        SSLContext tmpSslContext = null;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                tmpSslContext = SSLContext.getInstance("TLSv1.3");
            } else {
                tmpSslContext = SSLContext.getInstance("TLSv1.2");
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (tmpSslContext != null) {
            try {
                // Null key managers, trust managers and random source make init fall back to the
                // platform defaults, so the server chain is checked against the device's default
                // trust store.
                tmpSslContext.init(null, null, null);
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        }

        // Set only when a context exists, so it is non-null exactly when finalSslContext is; the
        // worker thread tests the context before using the factory and relies on this.
        SSLSocketFactory tmpNoSSLv3Factory = null;
        if (tmpSslContext != null) {
            tmpNoSSLv3Factory = tmpSslContext.getSocketFactory();
        }

        // Final copies are needed because the anonymous listener and thread capture these values.
        final SSLContext finalSslContext = tmpSslContext;
        final SSLSocketFactory finalNoSSLv3Factory = tmpNoSSLv3Factory;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled so a second tap cannot start another check while one runs; every
                // outcome below turns it back on.
                button.setEnabled(false);

                // Lower-casing with a fixed English locale keeps the result independent of the
                // device locale, which matters because the suffix part of the checkUrl pattern
                // accepts only lower-case letters.
                String url = editText.getText().toString().toLowerCase(Locale.ENGLISH);
                String tmpUrl = getWithoutSlashAndParams(url);
                if (!tmpUrl.isEmpty() && (!tmpUrl.startsWith("http://") || !tmpUrl.startsWith("https://"))) {
                    tmpUrl = "http://" + tmpUrl;
                }

                if (checkUrl(tmpUrl)) {
                    if (tmpUrl.contains("http")) {
                        tmpUrl = tmpUrl.replace("http://", "");
                    }

                    if (tmpUrl.contains("https")) {
                        tmpUrl = tmpUrl.replace("https://", "");
                    }

                    final String finalHost = tmpUrl;

                    // Network work runs off the UI thread
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Declared outside the try so the finally block can close it whatever
                            // the outcome.
                            SSLSocket tmpSocket = null;
                            try {

                                if (finalSslContext != null) {
                                    // createSocket(host, port) resolves and connects at once, so a
                                    // refused connection surfaces here as ConnectException. The
                                    // 5000 ms timeout set next applies to blocking reads such as
                                    // the handshake, not to this connect.
                                    tmpSocket = (SSLSocket) finalNoSSLv3Factory.createSocket(finalHost, 443);
                                    tmpSocket.setSoTimeout(5000);
                                    // The handshake fails when the certificate is not issued for
                                    // the typed host.
                                    SslScanRunnable.handshakeForHost(tmpSocket, finalHost);
                                    // getSession returns the negotiated session. Index 0 of
                                    // getPeerCertificates is the server's own certificate, and
                                    // getIssuerDN gives the distinguished name of the authority
                                    // that signed it.
                                    SSLSession sslSession = tmpSocket.getSession();
                                    X509Certificate cert = (X509Certificate) sslSession.getPeerCertificates()[0];
                                    final String issuer = cert.getIssuerDN().getName();

                                    // Views may only be touched on the main thread, so the result
                                    // and the re-enabled button are posted through runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            textView.setText(finalHost + " : " + issuer);

                                            button.setEnabled(true);
                                        }
                                    });
                                } else {
                                    // No context was created at startup, so no connection is
                                    // attempted and the user is told so.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {


                                            button.setEnabled(true);
                                            // On API 25 (N_MR1) a plain Toast is shown, and on
                                            // every other level ToastLib.infoToast is used; the
                                            // same split repeats for each message below.
                                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                                                Toast.makeText(getApplicationContext(), "Empty SSLContext", Toast.LENGTH_SHORT).show();
                                            } else {
                                                ToastLib.infoToast(getApplicationContext(), "Empty SSLContext");
                                            }

                                        }
                                    });
                                }

                            } catch (ConnectException e) {
                                // Catch order matters here. ConnectException and
                                // SocketTimeoutException are both subclasses of IOException, so
                                // they must come first to get their own messages. Exception then
                                // covers the rest, such as a failed host check or a runtime error.
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        button.setEnabled(true);
                                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                                            Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_SHORT).show();
                                        } else {
                                            ToastLib.infoToast(getApplicationContext(), "Connection Error");
                                        }

                                    }
                                });
                            } catch (SocketTimeoutException e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        button.setEnabled(true);
                                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                                            Toast.makeText(getApplicationContext(), "Socket timeout Error", Toast.LENGTH_SHORT).show();
                                        } else {
                                            ToastLib.infoToast(getApplicationContext(), "Socket timeout Error");
                                        }

                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        button.setEnabled(true);
                                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                                            Toast.makeText(getApplicationContext(), "IOError", Toast.LENGTH_SHORT).show();
                                        } else {
                                            ToastLib.infoToast(getApplicationContext(), "IOError");
                                        }

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        button.setEnabled(true);
                                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                                            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                                        } else {
                                            ToastLib.infoToast(getApplicationContext(), "Error");
                                        }

                                    }
                                });
                            } finally {
                                // Runs after success and after every failure, including a failed
                                // handshake; a failure while closing is only logged.
                                if (tmpSocket != null) {
                                    try {
                                        tmpSocket.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).start();

                } else {
                    // Input that fails checkUrl is rejected with a format hint; empty input always
                    // lands here because it never gets a scheme. The button is re-enabled at once
                    // since no thread was started.
                    if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N_MR1) {
                        Toast.makeText(getApplicationContext(), "Format => http://google.com or https://google.com or google.com", Toast.LENGTH_SHORT).show();
                    } else {
                        ToastLib.infoToast(getApplicationContext(), "Format => http://google.com or https://google.com or google.com");
                    }
                    button.setEnabled(true);
                }
            }
        });

        // Tapping the result copies whatever text is shown and echoes it in a toast.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setClipboard(getApplicationContext(), textView.getText().toString());
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N_MR1) {
                    Toast.makeText(getApplicationContext(), textView.getText().toString() + " Copied", Toast.LENGTH_LONG).show();
                } else {
                    ToastLib.infoToast(getApplicationContext(), textView.getText().toString() + " Copied");
                }
            }
        });
    }

    /**
     * Replaces the primary clip with a plain-text clip labelled "Copied Text"; the label is not
     * part of the copied text.
     */
    private void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
    }

    private boolean checkUrl(String url) {
        String urlRegex = "((http|https)://)(www.)?[a-zA-Z0-9@:%._\\+~#?&//=]{2,256}\\.[a-z]{2,6}\\b([-a-zA-Z0-9@:%._\\+~#?&//=]*)";

        return url.matches(urlRegex);
    }

    /**
     * Cuts the input down to scheme plus host. Empty input returns empty. Otherwise one trailing
     * slash is removed and everything from the first "/" after the scheme is dropped.
     */
    private String getWithoutSlashAndParams(String url) {
        String result = "";

        if (url.isEmpty()) {
            return result;
        }

        result = url;

        // A trailing "/" is dropped first, then the path is cut, so "a.com/b/" yields "a.com".
        if (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        if (result.contains("http://") && result.length() > 7) {
            int tmpIndex = result.indexOf("/", 7);
            if (tmpIndex > 0) {
                result = result.substring(0, tmpIndex);
            }
        } else if (result.contains("https://") && result.length() > 8) {
            int tmpIndex = result.indexOf("/", 8);
            if (tmpIndex > 0) {
                result = result.substring(0, tmpIndex);
            }
        } else {
            // Without a scheme the first slash ends the host, e.g. "a.com/b?c" gives "a.com". A
            // slash at index 0 is left alone because only positive indexes cut.
            int tmpIndex = result.indexOf("/");
            if (tmpIndex > 0) {
                result = result.substring(0, tmpIndex);
            }
        }

        return result;
    }
}
