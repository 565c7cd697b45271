package com.evritor.wifihackprotect;

import static com.evritor.wifihackprotect.TlsServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evritor.wifihackprotect.licenses.License;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WifiHackProtectActivityTest {
    /**
     * Issuer name of Test CA as getIssuerDN().getName() renders it; Check compares saved and live
     * issuers with equals, so a saved line must hold exactly this text.
     */
    private static final String ISSUER = "CN=Test CA,O=Test";

    /**
     * Bound before each activity is built and closed after each test; setReuseAddress lets the
     * next test bind port 53 again at once.
     */
    private ServerSocket probe;
    private WifiHackProtectActivity activity;

    @Before
    public void setUp() throws IOException {
        // isOnline's probe reaches this listener instead of the public DNS server.
        probe = new ServerSocket();
        probe.setReuseAddress(true);
        probe.bind(new InetSocketAddress("127.0.0.1", 53));
        // A system property stays set for the whole JVM, so later tests in the same run see it
        // too.
        System.setProperty("wifihackprotect.probe.host", "127.0.0.1");
        activity = Robolectric.buildActivity(WifiHackProtectActivity.class).setup().get();
    }

    @After
    public void tearDown() throws IOException {
        probe.close();
    }

    @Test
    public void launcherOpensMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Builds whatever activity the manifest's launcher intent names; the cast below fails if
        // that is not WifiHackProtectActivity.
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        WifiHackProtectActivity main = (WifiHackProtectActivity) Robolectric.buildActivity(launcherClass, launcher).setup().get();

        // isShown needs the view and all its ancestors visible and attached, so each button must
        // really be on screen.
        for (int id : new int[] {R.id.checkButton, R.id.update, R.id.sslDetails, R.id.checkOneOnly, R.id.licenses}) {
            assertTrue(main.findViewById(id).isShown());
        }
        ViewGroup adContainer = main.findViewById(R.id.ad_view_container);
        // The ad container's first child must be an AdView, so the banner is added to it.
        assertTrue(adContainer.getChildAt(0) instanceof AdView);
    }

    @Test
    public void licensesShowsEveryComponentAndTheApacheText() {
        activity.findViewById(R.id.licenses).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        for (String name : Arrays.asList("com.airbnb.android:lottie", "Roboto", "Loading", "Task Completed", "Launch Icon Generator")) {
            assertTrue(name, message.contains(name));
        }
        // The message must end with exactly the Apache notice text, after all the component
        // entries.
        assertTrue(message.endsWith(License.apache()));
    }

    @Test
    public void sslDetailsBeforeAnyScanOnlyToasts() {
        activity.findViewById(R.id.sslDetails).performClick();

        assertEquals("Please click check or update SSL list button first to get SSLs", ShadowToast.getTextOfLatestToast());
        // Before any scan no activity is started; the toast is the only result.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void updateSavesEachHostsIssuerAndSslDetailsListsThem() throws Exception {
        try (TlsServer server = new TlsServer("server-test.p12")) {
            activity.findViewById(R.id.update).performClick();
            waitUntil(() -> text(R.id.texView1).startsWith("SSL list updated"));
        }

        String[] hosts = activity.getResources().getStringArray(R.array.hosts);
        String[] lines = Files.readAllLines(hostsFile().toPath()).toArray(new String[0]);
        // Equal counts mean every host answered; lines are written in the array's order, so line i
        // belongs to host i.
        assertEquals(hosts.length, lines.length);
        for (int i = 0; i < hosts.length; i++) {
            assertEquals(hosts[i] + " : " + ISSUER, lines[i]);
        }

        activity.findViewById(R.id.sslDetails).performClick();
        // After an update, SSL details starts SslActivity; the started intent is reused to build
        // it, so its rows are the saved lines.
        Intent details = shadowOf(activity).getNextStartedActivity();
        SslActivity sslActivity = Robolectric.buildActivity(SslActivity.class, details).setup().get();
        ListView listView = sslActivity.findViewById(R.id.logListView);
        assertEquals(hosts.length, listView.getAdapter().getCount());
        assertEquals(lines[0], listView.getAdapter().getItem(0));
    }

    @Test
    public void checkSaysSafeThenNamesTheHostsWhoseIssuerChanged() throws Exception {
        setTransport(NetworkCapabilities.TRANSPORT_WIFI);
        // Both saved issuers match server-test, so the first Check finds nothing changed.
        saveHosts("google.com : " + ISSUER, "github.com : " + ISSUER);

        try (TlsServer server = new TlsServer("server-test.p12")) {
            check();
        }
        assertEquals("2 hosts checked", text(R.id.texView1));
        assertEquals("Your Wi-Fi looks safe", text(R.id.textView2));

        // Other CA is also trusted and its certificate names both hosts, so the handshakes pass
        // but each issuer differs from ISSUER; both hosts are warned, joined with ", " in saved
        // order.
        try (TlsServer server = new TlsServer("server-other.p12")) {
            check();
        }
        assertTrue(text(R.id.textView2).endsWith("google.com, github.com"));
    }

    @Test
    public void checkWarnsOfAnUntrustedCertificateAndSkipsAHostItCantReach() throws Exception {
        setTransport(NetworkCapabilities.TRANSPORT_WIFI);
        // closed.test can't be reached and is skipped without counting; google.com fails its
        // handshake on the untrusted certificate, so it counts and is warned: one host checked,
        // one warned.
        saveHosts("closed.test : " + ISSUER, "google.com : " + ISSUER);

        try (TlsServer server = new TlsServer("server-untrusted.p12")) {
            check();
        }
        assertEquals("1 hosts checked", text(R.id.texView1));
        assertTrue(text(R.id.textView2).endsWith("hosts: google.com"));
    }

    @Test
    public void checkWarnsOfACertificateFromTheSavedIssuerForAnotherHost() throws Exception {
        setTransport(NetworkCapabilities.TRANSPORT_WIFI);
        saveHosts("google.com : " + ISSUER);

        // The certificate comes from Test CA, the saved issuer, but names only elsewhere.test, so
        // the handshake fails and google.com is warned even though the issuer would match.
        try (TlsServer server = new TlsServer("server-elsewhere.p12")) {
            check();
        }
        assertTrue(text(R.id.textView2).endsWith("hosts: google.com"));
    }

    @Test
    public void checkWithoutSavedHostsAsksForAnUpdate() throws Exception {
        setTransport(NetworkCapabilities.TRANSPORT_WIFI);

        // No hosts.txt was saved, so Check finds no lines and asks for an update instead of
        // scanning.
        activity.findViewById(R.id.checkButton).performClick();
        waitUntil(() -> !text(R.id.texView1).isEmpty());

        assertEquals("Please click Update SSL list first", text(R.id.texView1));
    }

    @Test
    public void checkOffWifiToastsAndDoesNotScan() throws Exception {
        setTransport(NetworkCapabilities.TRANSPORT_CELLULAR);

        activity.findViewById(R.id.checkButton).performClick();
        // No text is awaited here, so a fixed pause gives any worker time to post before the
        // looper is run; an empty texView1 then shows that no scan posted anything.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("WIFI not connected", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.texView1));
    }

    private void check() throws InterruptedException {
        ((TextView) activity.findViewById(R.id.texView1)).setText("");
        activity.findViewById(R.id.checkButton).performClick();
        waitUntil(() -> text(R.id.texView1).endsWith("hosts checked"));
    }

    private void setTransport(int transport) {
        ConnectivityManager connectivityManager = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        // Replaces the active network's capabilities with ones holding only the given transport.
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities);
    }

    private void saveHosts(String... lines) throws IOException {
        try (FileWriter writer = new FileWriter(hostsFile())) {
            // FileWriter overwrites the file; the trailing newline is harmless because empty lines
            // are dropped when the list is read.
            writer.write(String.join("\n", lines) + "\n");
        }
    }

    private File hostsFile() {
        // The same file Update writes and Check reads, as the update test confirms by reading it
        // back.
        return new File(activity.getCacheDir(), "hosts.txt");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
