package com.evritor.wifihackprotect;

import static com.evritor.wifihackprotect.TlsServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckByHandTest {
    private CheckByHand activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CheckByHand.class).setup().get();
    }

    @Test
    public void emptyHostShowsTheFormatAndKeepsTheButton() {
        activity.findViewById(R.id.checkButton1).performClick();

        // An empty host only toasts the accepted formats, and the button staying enabled shows
        // that no lookup started.
        assertEquals("Format => http://google.com or https://google.com or google.com", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.checkButton1).isEnabled());
    }

    @Test
    public void showsTheHostsIssuerAndCopiesIt() throws Exception {
        TextView result = activity.findViewById(R.id.checkText2);
        try (TlsServer server = new TlsServer("server-test.p12")) {
            // The typed URL has a scheme, a path and capitals, yet the shown line starts with
            // wifi.test.
            lookUp("https://WiFi.test/some/path");
            // The wait sits inside the try, so the server keeps listening until the result
            // arrives.
            waitUntil(() -> result.length() > 0);
        }
        assertEquals("wifi.test : CN=Test CA,O=Test", result.getText().toString());

        // Tapping the result copies its text unchanged.
        result.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("wifi.test : CN=Test CA,O=Test", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void trustedCertificateForAnotherHostIsRefused() throws Exception {
        // server-elsewhere.p12 comes from the trusted Test CA but names only elsewhere.test, so
        // the host check refuses it: an IOError toast and no result.
        try (TlsServer server = new TlsServer("server-elsewhere.p12")) {
            lookUp("wifi.test");
            // The button is enabled again once the lookup has ended.
            waitUntil(() -> activity.findViewById(R.id.checkButton1).isEnabled());
        }

        assertEquals("IOError", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activity.findViewById(R.id.checkText2)).getText().toString());
    }

    @Test
    public void hostWithNothingOnPort443ToastsConnectionError() throws Exception {
        // No server is opened, so the connection fails before any TLS.
        lookUp("closed.test");
        waitUntil(() -> activity.findViewById(R.id.checkButton1).isEnabled());

        assertEquals("Connection Error", ShadowToast.getTextOfLatestToast());
    }

    private void lookUp(String host) {
        ((EditText) activity.findViewById(R.id.checkEdit1)).setText(host);
        activity.findViewById(R.id.checkButton1).performClick();
    }
}
