package com.seldetra.proxyserver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.net.ConnectivityManager;
import android.net.wifi.*;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.security.KeyStore;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import standin.StandInServer;

@RunWith(AppTestRunner.class)
public class DdnsTest {
    /**
     * The hostname the URL template yields for hostname h, user bob and password p w.
     * StandInServer records the sent IP under this key.
     */
    static final String KEY = "h.bob.p w";
    Application app = RuntimeEnvironment.getApplication();
    ServerEntry e;
    RunningServer r;

    @Before public void setUp() throws Exception {
        TestHost.standIn();
        // Clears StandInServer's recorded hosts and auth so assertions see only this test's
        // requests. The main screen is then opened so TestHost.service exists.
        StandInServer.hosts.clear();
        StandInServer.lastAuth = null;
        TestHost.open(new Intent());
        // A plain-http dydns1 entry named D with interval 1, logging on and every other flag off.
        // Tests flip fields on e before calling run().
        e = new ServerEntry("d", "D", "dydns1", false, "", "h", url("http", 80), 0, "bob", "p w", 1,
                false, true, false, false, false, false, false, false);
    }

    @After public void tearDown() {
        if (r != null) r.stop();
    }

    static String url(String scheme, int port) {
        return scheme + "://127.0.0.1:" + port + "/nic/update?hostname=%hostname%.%username%.%password%&myip=%ip%";
    }

    void run() {
        // The first call creates r and adds it to the service's runningServers, so networkReceiver
        // reaches it. Later calls reuse the same r.
        if (r == null) TestHost.service.runningServers.add(r = new RunningServer(TestHost.service, e));
        // The log is cleared between stop and start, so what follows comes from the new run.
        r.stop();
        TestHost.service.clearLog();
        r.start();
    }

    /** Waits up to 5 s for s in the log or in v. */
    static boolean see(String s, TextView... v) throws InterruptedException {
        // Polls 100 times, 50 ms apart, for about 5 s in total, calling TestHost.idle on each
        // pass.
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            TestHost.idle();
            // With a view it searches the view's text; otherwise it searches the service's log
            // lines joined by newlines.
            if ((v.length > 0 ? v[0].getText().toString() : String.join("\n", TestHost.service.logEntries)).contains(s)) return true;
        }
        return false;
    }

    /** At start the looked-up public IP is sent, URL filled in, with basic auth; the reply is logged. */
    @Test public void update() throws Exception {
        run();
        assertTrue(see("IP: 127.0.0.1"));
        assertTrue(see("HTTP 200: good 127.0.0.1"));
        assertEquals("127.0.0.1", StandInServer.hosts.get(KEY));
        // lastAuth must equal the fixed Basic header expected for the entry's user and password.
        assertEquals("Basic Ym9iOnAgdw==", StandInServer.lastAuth);
    }

    /** Local IP is the device's; an unchanged IP sends nothing unless the box is ticked. */
    @Test public void localAndUnchanged() throws Exception {
        WifiInfo w = ShadowWifiInfo.newInstance();
        shadowOf(w).setInetAddress(InetAddress.getByName("127.0.0.9"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(w);
        e.useLocalIp = true;
        run();
        assertTrue(see("good 127.0.0.9"));
        // Clearing hosts lets assertNull prove that the second run, which found the same IP, sent
        // nothing.
        StandInServer.hosts.clear();
        run();
        assertTrue(see("IP unchanged, no update sent"));
        assertNull(StandInServer.hosts.get(KEY));
        e.sendEvenIfUnchanged = true;
        run();
        assertTrue(see("good 127.0.0.9"));
    }

    /** With "Update when connectivity changes" a connectivity change sends at once; without it, nothing. */
    @Test public void connectivity() throws Exception {
        // sendEvenIfUnchanged makes every restart send a request, and 'HTTP 200' marks each one.
        e.sendEvenIfUnchanged = true;
        for (int k = 0; k < 2; k++) {
            // k 0 has connectivity on and k 1 has it off. Only k 0 should log a fresh 'HTTP 200'
            // after the broadcast, so for k 1 see waits its full 5 s before returning false.
            e.connectivity = k == 0;
            run();
            assertTrue(see("HTTP 200"));
            TestHost.service.clearLog();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertEquals(k == 0, see("HTTP 200"));
        }
    }

    /** SSL verification off accepts a self-signed https provider; on, the update fails as an error. */
    @Test public void ssl() throws Exception {
        // Loads a PKCS12 key store from the test resources and serves https on port 0, which the
        // system replaces with a free port.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(getClass().getResourceAsStream("/standin.p12"), "secret".toCharArray());
        HttpServer s = StandInServer.startHttps(0, ks, "secret".toCharArray());
        try {
            e.url = url("https", s.getAddress().getPort());
            e.sendEvenIfUnchanged = true;
            run();
            assertTrue(see("HTTP 200: good 127.0.0.1"));
            // With errorLogOnly only non-info records are kept, so the handshake failure shows as
            // an error line.
            e.sslVerify = e.errorLogOnly = true;
            run();
            assertTrue(see("Update failed: javax.net.ssl.SSLHandshakeException"));
        } finally {
            // stop(0) closes the server at once without waiting for open exchanges.
            s.stop(0);
        }
    }

    /**
     * Opens a DDNS editor for a new entry, marked by an empty _server_uniqueid. It fills the form
     * with the same host, user and password as e, then presses Test.
     */
    viewServerDyDNS test(String url) {
        viewServerDyDNS d = Robolectric.buildActivity(viewServerDyDNS.class,
                new Intent(app, viewServerDyDNS.class).putExtra("_server_uniqueid", "")).setup().get();
        d.nameInput.setText("T");
        d.urlInput.setText(url);
        d.hostnameInput.setText("h");
        d.usernameInput.setText("bob");
        d.passwordInput.setText("p w");
        // 0 exercises TestClickListener's raise to 1.
        d.intervalInput.setText("0");
        TestHost.click(d.rootLayout, "Test");
        return d;
    }

    /**
     * Checks by identity whether x is among the application's registered receivers.
     */
    boolean registered(BroadcastReceiver x) {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) if (w.broadcastReceiver == x) return true;
        return false;
    }

    /** Test runs the form as "TEST T", 0 minutes as 1, records newest first; 关闭 stops it, unregisters; nothing saved. */
    @Test public void testDialog() throws Exception {
        viewServerDyDNS d = test(url("http", 80));
        RunningServer t = d.serverTask;
        assertTrue(see("good", d.testLog));
        // The pause gives any extra update time to show up before the text is checked.
        Thread.sleep(500);
        TestHost.idle();
        String l = d.testLog.getText().toString();
        // Newest first: the reply line, then the IP line, then 'Starting test...' as the oldest
        // line. (?s) lets . cross newlines, and exactly one 'IP: ' proves a single update.
        assertTrue(l, l.matches(
                "(?s).*\\[TEST T\\] - HTTP 200: good 127.0.0.1\n.*\\[TEST T\\] - IP: 127.0.0.1\nStarting test\\.\\.\\."));
        assertEquals(l, 1, l.split("IP: ").length - 1);
        assertEquals("127.0.0.1", StandInServer.hosts.get(KEY));
        // The dialog's receiver stays registered while the dialog shows.
        assertTrue(registered(d.testReceiver));
        // 关闭 must close the dialog, end the test server's thread within 3 s and unregister the
        // receiver. The server list stays empty because Test saves nothing.
        TestHost.click(TestHost.dialog().getWindow().getDecorView(), "关闭");
        assertFalse(TestHost.dialog().isShowing());
        t.thread.join(3000);
        assertFalse(t.thread.isAlive());
        assertFalse(registered(d.testReceiver));
        assertTrue(AppUtils.loadServerList(app).entries.isEmpty());
    }

    /** The dialog shows a failed run's error, and no records of other servers. */
    @Test public void testDialogError() throws Exception {
        // The test entry targets a port from ProxyTest.free(), so its update fails, while e runs
        // alongside. The dialog must show the failure but none of D's records.
        viewServerDyDNS d = test(url("http", ProxyTest.free()));
        run();
        assertTrue(see("Update failed", d.testLog));
        assertTrue(see("[D] - HTTP 200"));
        assertFalse(d.testLog.getText().toString().contains("[D]"));
    }

    /** Stopping one server, all, or exiting ends the updater. */
    @Test public void stop() throws Exception {
        // k selects the stop path passed to ProxyTest.halt. Each time, a running updater's thread
        // must end within 3 s.
        for (int k = 0; k < 3; k++) {
            viewStart s = ProxyTest.start(e);
            RunningServer u = TestHost.service.runningServers.get(0);
            assertTrue(see("HTTP 200"));
            assertTrue(u.thread.isAlive());
            ProxyTest.halt(s, k);
            u.thread.join(3000);
            assertFalse(u.thread.isAlive());
        }
    }
}
