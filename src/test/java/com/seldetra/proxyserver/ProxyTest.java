/*
 * Runs RunningServer against real loopback sockets: two JDK HttpServer backends that answer with
 * their own port, path and request body, and a raw TCP echo server for CONNECT and forward-all.
 * The first setUp starts these, and later tests share them through static ports. Each test then
 * gets a fresh ServerEntry on a free port, changes its fields, and starts it with run() or through
 * the main screen with start(). It checks reply tails such as at(a) to see which backend was
 * reached, and tearDown stops what run() started.
 */
package com.seldetra.proxyserver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.os.Vibrator;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.util.ArrayList;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class ProxyTest {
    /**
     * Ports of the two HTTP backends and the echo server; echo stays 0 until the first setUp
     * starts them, so later tests reuse the same ones.
     */
    static int a, b, echo;
    ServerEntry e;
    RunningServer r;

    /**
     * Port 0 lets the OS pick the port. A GET for /x with no body on port 5000 is answered
     * "at5000/x", the same text at(5000) builds.
     */
    static int web() throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            byte[] t = ("at" + x.getLocalAddress().getPort() + x.getRequestURI() + new String(x.getRequestBody().readAllBytes())).getBytes();
            x.sendResponseHeaders(200, t.length);
            x.getResponseBody().write(t);
            x.close();
        });
        s.start();
        return s.getAddress().getPort();
    }

    @Before public void setUp() throws IOException {
        if (echo == 0) {
            a = web();
            b = web();
            ServerSocket ss = new ServerSocket(0, 9, InetAddress.getLoopbackAddress());
            echo = ss.getLocalPort();
            // Each accepted socket gets its own thread that copies input back to output until EOF;
            // an error just ends that thread.
            new Thread(() -> { try { for (;;) { Socket s = ss.accept(); new Thread(() -> { try {
                s.getInputStream().transferTo(s.getOutputStream()); } catch (IOException x) { } }).start(); } } catch (IOException x) { } }).start();
        }
        e = new ServerEntry("u", "P", "proxy1", false, "", free(), true, false, false, false,
                false, true, true, 2, false, "127.0.0.1", echo, new ArrayList<>(), new ArrayList<>(), false);
        TestHost.open(new Intent());
    }

    @After public void tearDown() {
        if (r != null) r.stop();
    }

    static int free() throws IOException {
        ServerSocket s = new ServerSocket(0);
        s.close();
        return s.getLocalPort();
    }

    /**
     * r is assigned in the same expression that starts the server, so tearDown can stop it even if
     * a later assertion fails.
     */
    void run() {
        (r = new RunningServer(TestHost.service, e)).start();
    }

    Socket open() throws IOException {
        Socket s = new Socket("127.0.0.1", e.port);
        s.setSoTimeout(4000);
        return s;
    }

    /** Reads until end, EOF, an error or 4 s. */
    static String ask(Socket s, String req, String end) {
        // Reads byte by byte and stops as soon as the text ends with end, leaving the stream ready
        // for the next request on a kept-alive connection. Passing "\0", which these replies don't
        // end with, reads on to EOF or the 4 s timeout, and a timeout or reset returns the partial
        // text, e.g. "" when the proxy closed at once.
        StringBuilder t = new StringBuilder();
        try {
            s.getOutputStream().write(req.getBytes());
            for (int c; !t.toString().endsWith(end) && (c = s.getInputStream().read()) >= 0; ) t.append((char) c);
        } catch (IOException x) { }
        return t.toString();
    }

    static String get(Object host) {
        return "GET http://" + host + "/x HTTP/1.1\r\nHost: " + host + "\r\n\r\n";
    }

    static String at(int port) {
        return "at" + port + "/x";
    }

    String fetch(Object host) throws IOException {
        return ask(open(), get(host), "/x");
    }

    static String logs() {
        return String.join("\n", TestHost.service.logEntries);
    }

    /** Saves e alone, opens the main screen, starts e from its row. */
    static viewStart start(ServerEntry e) {
        ServerList l = new ServerList();
        l.entries.add(e);
        AppUtils.saveServerList(RuntimeEnvironment.getApplication(), l);
        viewStart s = TestHost.open(new Intent());
        toggle(s);
        return s;
    }

    /**
     * Clicking row 0 opens its popup menu; the click then goes to the parent of the "开启/关闭" label
     * view.
     */
    static void toggle(viewStart s) {
        s.serverList.performItemClick(s.serverList.getAdapter().getView(0, null, s.serverList), 0, 0);
        ((View) TestHost.find(s.serverMenu.popup.getContentView(), "开启/关闭").getParent()).performClick();
        TestHost.idle();
    }

    /** Stops by k: 0 the row menu, 1 关闭, 2 退出. */
    static void halt(viewStart s, int k) {
        if (k == 0) toggle(s);
        else {
            TestHost.click(s.buttonBar, k == 1 ? "关闭" : "退出");
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestHost.idle();
        }
    }

    /** A request goes to the host asked for, a chunked body with it; with 保持连接 the connection serves more. */
    @Test public void http() throws Exception {
        run();
        Socket c = open();
        // All three requests share c, which only works because setUp's entry keeps connections
        // alive.
        assertTrue(ask(c, get("127.0.0.1:" + a), "/x").endsWith("\r\n\r\n" + at(a)));
        String post = get("127.0.0.1:" + a).replace("GET", "POST").replace("\r\n\r\n", "\r\nTransfer-Encoding: chunked\r\n\r\n");
        // A 2-byte chunk "hi", then the zero-size chunk that ends the body; the backend echoes the
        // body, so the reply ends at<a>/xhi.
        assertTrue(ask(c, post + "2\r\nhi\r\n0\r\n\r\n", "hi").endsWith(at(a) + "hi"));
        assertTrue(ask(c, get("127.0.0.1:" + b), "/x").endsWith(at(b)));
    }

    /** Without 保持连接 the connection closes after the reply; the timeout ends an idle connection. */
    @Test public void closeAndTimeout() throws Exception {
        e.keepAlive = false;
        run();
        Socket c = open();
        assertTrue(ask(c, get("127.0.0.1:" + a), "/x").endsWith(at(a)));
        assertEquals(-1, c.getInputStream().read());
        long t = System.currentTimeMillis();
        // This connection sends nothing, so only the idle timeout can close it; the 1.8 to 3.5 s
        // window brackets the timeout of 2 from setUp.
        assertEquals(-1, open().getInputStream().read());
        t = System.currentTimeMillis() - t;
        assertTrue("" + t, t > 1800 && t < 3500);
    }

    /** CONNECT tunnels both ways while 允许HTTPS请求 is on, and is refused while off. */
    @Test public void https() throws Exception {
        run();
        Socket c = open();
        String req = "CONNECT 127.0.0.1:" + echo + " HTTP/1.1\r\n\r\n";
        assertEquals("HTTP/1.1 200 Connection established\r\n\r\n", ask(c, req, "\r\n\r\n"));
        assertEquals("ping", ask(c, "ping", "ping"));
        // Changed while the server runs; the 403 on a new connection shows the running server
        // reads the entry's current value.
        e.allowHttps = false;
        assertTrue(ask(open(), req, "\0").startsWith("HTTP/1.1 403"));
    }

    /** With 只允许设置中添加的IP: an unlisted or Disallow-listed client is refused, a listed one served. */
    @Test public void allowList() throws Exception {
        e.allowedIpsOnly = true;
        e.allowedIps.add(new AllowedIpEntry("1", "127.0.0.2", false));
        run();
        assertEquals("", fetch("127.0.0.1:" + a));
        e.allowedIps.add(new AllowedIpEntry("2", "127.0.0.1", true));
        assertEquals("", fetch("127.0.0.1:" + a));
        e.allowedIps.add(new AllowedIpEntry("3", "127.0.0.1", false));
        // A non-disallowed listing of the same address is served despite the disallowed one.
        assertTrue(fetch("127.0.0.1:" + a).endsWith(at(a)));
    }

    /** A blocking rule refuses (any case), a forwarding rule redirects, no rule goes where asked. */
    @Test public void rules() throws Exception {
        e.rules.add(new ProxyRule("1", "blocked.example", false, true, "", 0));
        e.rules.add(new ProxyRule("2", "fwd.example", false, false, "127.0.0.1", b));
        run();
        // The rule's host is lower case and the request's is not, so this 403 shows host matching
        // ignores case.
        assertTrue(ask(open(), get("Blocked.Example"), "\0").startsWith("HTTP/1.1 403"));
        // A reply from b shows the rule sent the request to its forward host and port.
        assertTrue(fetch("fwd.example").endsWith(at(b)));
        assertTrue(fetch("127.0.0.1:" + a).endsWith(at(a)));
    }

    /** Forward-all pipes any protocol as it is to the forward host and port. */
    @Test public void forwardAll() throws Exception {
        e.forwardAll = true;
        run();
        assertEquals("HELO x\r\n", ask(open(), "HELO x\r\n", "\r\n"));
    }

    /** Logs a request line and an error; error-only keeps errors, off none; 有新连接时抖动 vibrates. */
    @Test public void log() throws Exception {
        e.keepAlive = false;
        run();
        Vibrator v = (Vibrator) TestHost.service.getSystemService(Context.VIBRATOR_SERVICE);
        // Each round keeps the settings the previous one left: k 0 logs everything without
        // vibrating, k 1 keeps errors only and vibrates, k 2 logs nothing.
        for (int k = 0; k < 3; k++) {
            TestHost.service.clearLog();
            ask(open(), get("127.0.0.1:" + a), "\0");
            // The port free() just released has no listener, so this request ends in the
            // ConnectException checked below.
            ask(open(), get("127.0.0.1:" + free()), "\0");
            String l = logs();
            assertEquals(l, k < 2, l.contains("] - 127.0.0.1 - java.net.ConnectException"));
            assertEquals(l, k == 0, l.contains("[P] - 127.0.0.1 - GET http://127.0.0.1:" + a + "/x HTTP/1.1"));
            // The shadow reports the length of the last vibration, so it stays 200 from k 1 on.
            assertEquals(k == 0 ? 0 : 200, shadowOf(v).getMilliseconds());
            e.errorLogOnly = e.vibrateOnConnect = true;
            e.logEnabled = k == 0;
        }
    }

    /** Stopping one server, all, or exiting closes the listener and open connections; the editor finds the port free. */
    @Test public void stop() throws Exception {
        for (int k = 0; k < 3; k++) {
            e.port = free();
            // A long timeout keeps the idle timeout from closing c, so the -1 read below can only
            // come from halt.
            e.timeout = 30;
            viewStart s = start(e);
            Socket c = open();
            assertTrue(ask(c, get("127.0.0.1:" + a), "/x").endsWith(at(a)));
            halt(s, k);
            assertTrue(TestHost.service.runningServers.isEmpty());
            assertEquals(-1, c.getInputStream().read());
            assertTrue(AppUtils.isPortAvailable(e.port));
        }
    }

    /** A port another program holds: error_stop is logged and the main screen drops the server. */
    @Test public void portHeld() throws Exception {
        try (ServerSocket h = new ServerSocket(0)) {
            // h holds the port until the try block ends, so the proxy's bind fails.
            e.port = h.getLocalPort();
            start(e);
            assertTrue(TestHost.service.runningServers.isEmpty());
            assertTrue(logs(), logs().contains("Port " + e.port));
        }
    }
}
