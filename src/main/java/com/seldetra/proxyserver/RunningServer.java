/*
 * Runs one stored entry on background threads. A DDNS entry gets a loop that looks up the device's
 * IP and calls the update URL; any other entry becomes an HTTP proxy listening on entry.port.
 * start() binds the socket and starts an accept thread, which spawns one serve thread per client.
 * serve either tunnels raw bytes (forward-all or CONNECT) or rewrites each HTTP request and relays
 * the reply. Every open socket is kept in the shared sockets set, so stop() can close them all
 * from another thread; results go to the owning service's log, tagged with the entry.
 */
package com.seldetra.proxyserver;

import android.content.Context;
import android.os.Vibrator;
import android.util.Base64;

import cn.bingly.R;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

/** A started entry: an HTTP proxy ("proxy1") or a dynamic DNS updater ("dydns1"). */
public class RunningServer {
    /**
     * Canned reply written before returning for refused CONNECTs and blocked hosts; Content-Length
     * 0 and close let the client finish cleanly.
     */
    static final byte[] FORBIDDEN = "HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes();
    final serviceAll service;
    ServerEntry entry;
    ServerSocket serverSocket;
    Thread thread;
    /**
     * IP sent in the last update that got a status below 400; update() compares against it to skip
     * unchanged IPs.
     */
    String lastIp;
    // every open client and upstream socket, closed by stop()
    final Set<Socket> sockets = Collections.synchronizedSet(new HashSet<Socket>());

    public RunningServer(serviceAll service, ServerEntry entry) {
        this.service = service;
        this.entry = entry;
    }

    void log(String ip, String type, String message) {
        service.log(entry, ip, type, message);
    }

    public void start() {
        if (entry.type.equals("dydns1")) {
            (thread = new Thread(this::dydns)).start();
            return;
        }
        ServerSocket ss = null;
        try {
            ss = new ServerSocket();
            // Reuse is set before bind, where it takes effect, so a restart can rebind a port
            // whose old connections are still in TIME_WAIT.
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(entry.port));
        } catch (IOException e) {
            // On failure the partly set-up socket is closed and serverSocket stays null, so stop()
            // skips the join.
            close(ss);
            log("", "error_stop", "Port " + entry.port + " is in use or can't be opened: " + e.getMessage());
            return;
        }
        final ServerSocket server = serverSocket = ss;
        (thread = new Thread(() -> accept(server))).start();
        log("", "info", "Started on port " + entry.port);
    }

    public void stop() {
        // Closing the server socket makes the blocked accept() throw; isClosed() is then true, so
        // the accept loop ends.
        close(serverSocket);
        if (thread != null) thread.interrupt();
        // Iterates over a copy because serve threads remove sockets from the set while this runs.
        for (Socket s : sockets.toArray(new Socket[0])) close(s);
        // the port is free only once the accept thread has left accept()
        if (serverSocket != null) try {
            // The join is bounded to one second, so stop() can return before the accept thread has
            // finished.
            thread.join(1000);
        } catch (InterruptedException e) {
        }
    }

    void accept(ServerSocket ss) {
        // Ends only once the socket is closed; accept errors while it is still open are logged and
        // the loop goes on.
        while (!ss.isClosed()) try {
            Socket c = ss.accept();
            // Registered before its thread starts, so stop() can close it even while serve is
            // blocked reading.
            sockets.add(c);
            new Thread(() -> serve(c)).start();
        } catch (IOException e) {
            if (!ss.isClosed()) log("", "error", e.toString());
        }
    }

    void serve(Socket c) {
        String ip = c.getInetAddress().getHostAddress();
        Socket up = null;
        try {
            // Refused clients get no reply; the finally block just closes the socket.
            if (entry.allowedIpsOnly && !allowed(ip)) {
                log(ip, "error", "Refused: IP not allowed");
                return;
            }
            if (entry.vibrateOnConnect)
                ((Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
            // timeout is in seconds (30 gives 30000 ms); 0 means reads never time out.
            c.setSoTimeout(entry.timeout * 1000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            // forwardAll skips HTTP parsing entirely: every byte is piped to the fixed
            // forwardHost:forwardPort.
            if (entry.forwardAll) {
                log(ip, "info", "Forward to " + entry.forwardHost + ":" + entry.forwardPort);
                tunnel(c, in, up = open(entry.forwardHost, entry.forwardPort));
                return;
            }
            // Each pass handles one request on the client connection; keep is set from the reply
            // and decides whether another request is read.
            for (boolean keep = true; keep; ) {
                String line = readLine(in);
                // A missing or blank request line, such as from a client closing an idle
                // kept-alive connection, ends the session.
                if (line == null || line.isEmpty()) return;
                log(ip, "info", line);
                String[] p = line.split(" ");
                String a = null, conn = "";
                long len = 0;
                StringBuilder head = new StringBuilder();
                // Connection and Proxy-Connection values are gathered lowercase into conn and not
                // forwarded, and Keep-Alive is dropped. All other headers are kept in their
                // original case.
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                    String k = h.toLowerCase();
                    String v = k.substring(k.indexOf(':') + 1).trim();
                    if (k.startsWith("connection:") || k.startsWith("proxy-connection:")) conn += v;
                    else if (!k.startsWith("keep-alive:")) head.append(h).append("\r\n");
                    // Host is taken from the original-case line; substring(5) skips "host:".
                    if (k.startsWith("host:")) a = h.substring(5).trim();
                    if (k.startsWith("content-length:")) len = Long.parseLong(v);
                    // Chunked transfer sets len to -1 so the body is copied chunk by chunk; if
                    // Content-Length also appears, whichever header comes last decides.
                    if (k.startsWith("transfer-encoding:") && v.contains("chunked")) len = -1;
                }
                // CONNECT carries "host:port" as its target, with the port defaulting to 443; the
                // tunnel then owns the connection until either end closes.
                if (p[0].equals("CONNECT")) {
                    if (!entry.allowHttps) {
                        out.write(FORBIDDEN);
                        log(ip, "error", "HTTPS not allowed");
                        return;
                    }
                    up = open(host(p[1]), port(p[1], 443));
                    // The 200 is sent only after the upstream connect succeeds; a failed connect
                    // throws to the catch, and the client gets no reply.
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                    tunnel(c, in, up);
                    return;
                }
                String path = p[1];
                if (path.regionMatches(true, 0, "http://", 0, 7)) {
                    int i = path.indexOf('/', 7);
                    String u = path.substring(7, i < 0 ? path.length() : i);
                    if (a == null) head.append("Host: ").append(u).append("\r\n");
                    a = u;
                    path = i < 0 ? "/" : path.substring(i);
                }
                // A request with no absolute URL and no Host header can't be routed and ends the
                // session via the catch.
                if (a == null) throw new IOException("No host in request");
                String host = host(a);
                int port = port(a, 80);
                // The first matching rule wins: lowercaseOnly compares exactly, otherwise case is
                // ignored; a match either blocks the request or replaces both host and port.
                for (ProxyRule r : entry.rules) {
                    if (r.lowercaseOnly ? r.host.equals(host) : r.host.equalsIgnoreCase(host)) {
                        if (r.blockRequests) {
                            out.write(FORBIDDEN);
                            log(ip, "info", "Blocked: " + host);
                            return;
                        }
                        host = r.forwardHost;
                        port = r.forwardPort;
                        break;
                    }
                }
                up = open(host, port);
                OutputStream uo = up.getOutputStream();
                // Rebuilds the request line (HTTP/1.0 if the client gave no version), adds the
                // kept headers and forces Connection: close so upstream ends its reply at EOF.
                // ISO-8859-1 maps each char back to the byte readLine read.
                uo.write((p[0] + " " + path + " " + (p.length > 2 ? p[2] : "HTTP/1.0") + "\r\n" + head
                        + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                // With neither a length nor chunked header, len stays 0 and no body is sent.
                if (len < 0) copyChunked(in, uo);
                else copy(in, uo, len);
                // the reply: its head without connection headers, then the rest to EOF
                InputStream ui = new BufferedInputStream(up.getInputStream());
                String st = readLine(ui);
                if (st == null) throw new IOException("No reply from " + host + ":" + port);
                // The status code is chars 9 to 11 of a line like "HTTP/1.1 200 OK"; a shorter
                // line gives an empty code.
                String code = st.length() >= 12 ? st.substring(9, 12) : "";
                // framed tells whether the client can find the reply's end without EOF. HEAD, 1xx,
                // 204 and 304 replies have no body, and a length or transfer-encoding header sets
                // it below.
                boolean framed = p[0].equals("HEAD") || code.startsWith("1") || code.equals("204") || code.equals("304");
                StringBuilder reply = new StringBuilder(st).append("\r\n");
                for (String h; (h = readLine(ui)) != null && !h.isEmpty(); ) {
                    String k = h.toLowerCase();
                    if (k.startsWith("connection:") || k.startsWith("proxy-connection:") || k.startsWith("keep-alive:")) continue;
                    if (k.startsWith("content-length:") || k.startsWith("transfer-encoding:")) framed = true;
                    reply.append(h).append("\r\n");
                }
                // Keep-alive needs a framed reply, the entry's keepAlive option and no close from
                // the client, plus HTTP/1.1 or an explicit keep-alive; "GET / HTTP/1.0" without
                // keep-alive closes after the reply.
                keep = framed && entry.keepAlive && !conn.contains("close") && (line.endsWith("1.1") || conn.contains("keep-alive"));
                out.write(reply.append(keep ? "Connection: keep-alive\r\n\r\n" : "Connection: close\r\n\r\n")
                        .toString().getBytes(StandardCharsets.ISO_8859_1));
                // Upstream was told to close, so the body is copied up to EOF whatever the framing
                // says.
                copy(ui, out, Long.MAX_VALUE);
                // The upstream socket is dropped after each request; the next kept-alive request
                // opens a fresh one.
                drop(up);
            }
        } catch (Exception e) {
            // Errors on sockets that are already closed, as after stop() or a finished tunnel, are
            // not logged.
            if (!c.isClosed()) log(ip, "error", e.toString());
        } finally {
            drop(c);
            drop(up);
        }
    }

    boolean allowed(String ip) {
        // Only exact string matches on entries not marked disallowed pass; an empty list refuses
        // everyone.
        for (AllowedIpEntry a : entry.allowedIps)
            if (!a.disallowed && a.ip.equals(ip)) return true;
        return false;
    }

    Socket open(String host, int port) throws IOException {
        // Registered before connect so stop() can close it even during the connect; the same
        // timeout bounds the connect and each read.
        Socket s = new Socket();
        sockets.add(s);
        s.connect(new InetSocketAddress(host, port), entry.timeout * 1000);
        s.setSoTimeout(entry.timeout * 1000);
        return s;
    }

    // pipes both ways until either side ends, then closes both
    void tunnel(Socket c, InputStream in, Socket up) throws IOException {
        // The client-to-upstream direction runs on a helper thread, which closes both sockets when
        // it ends and so also ends the copy below. If upstream ends first, that copy returns and
        // serve's finally closes both.
        new Thread(() -> {
            try {
                copy(in, up.getOutputStream(), Long.MAX_VALUE);
            } catch (IOException e) {
            }
            drop(c);
            drop(up);
        }).start();
        copy(up.getInputStream(), c.getOutputStream(), Long.MAX_VALUE);
    }

    void drop(Socket s) {
        close(s);
        sockets.remove(s);
    }

    static void close(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException e) {
        }
    }

    static void copy(InputStream in, OutputStream out, long n) throws IOException {
        byte[] b = new byte[8192];
        // n caps the bytes copied: each read asks for at most what remains, so copy(in, out, 10)
        // stops after 10 bytes, and Long.MAX_VALUE means until EOF.
        for (int r; n > 0 && (r = in.read(b, 0, (int) Math.min(b.length, n))) > 0; n -= r) out.write(b, 0, r);
    }

    // a chunked body as it is: each size line and its data, the last (zero) chunk, trailers to the blank line
    static void copyChunked(InputStream in, OutputStream out) throws IOException {
        for (String l; (l = readLine(in)) != null; ) {
            out.write((l + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            // The size is hex with any ";ext" part stripped: "1a;x" gives 26, and 28 bytes are
            // copied to include the chunk's closing CRLF.
            long n = Long.parseLong(l.split(";")[0].trim(), 16);
            if (n > 0) copy(in, out, n + 2);
            else for (String t; (t = readLine(in)) != null; ) {
                out.write((t + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                if (t.isEmpty()) return;
            }
        }
    }

    /**
     * Reads byte by byte so nothing past the line is consumed, since the same stream then carries
     * the body. CR is dropped and each byte becomes one char; at EOF it returns null if nothing
     * was read, else the partial line.
     */
    static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) return sb.length() == 0 ? null : sb.toString();
            if (b != '\r') sb.append((char) b);
        }
        return sb.toString();
    }

    // "host:port" / "[v6]:port" / "host"
    static String host(String a) {
        int i = a.lastIndexOf(':');
        // A colon counts as a port separator only after any ']': "[::1]:8080" gives "[::1]",
        // "[::1]" stays whole, and "example.com:81" gives "example.com".
        return i > a.lastIndexOf(']') ? a.substring(0, i) : a;
    }

    static int port(String a, int def) {
        int i = a.lastIndexOf(':');
        return i > a.lastIndexOf(']') ? Integer.parseInt(a.substring(i + 1)) : def;
    }

    void dydns() {
        try {
            // Runs until stop() interrupts it, which makes sleep throw; timeoutMinutes 5 sleeps
            // 300000 ms, and the long literal keeps the product from overflowing int.
            while (!Thread.currentThread().isInterrupted()) {
                update();
                Thread.sleep(entry.timeoutMinutes * 60000L);
            }
        } catch (InterruptedException e) {
        }
    }

    void update() {
        try {
            String ip = entry.useLocalIp ? localIp() : publicIp();
            log("", "info", "IP: " + ip);
            // lastIp starts null, so the first update is always sent.
            if (!entry.sendEvenIfUnchanged && ip.equals(lastIp)) {
                log("", "info", "IP unchanged, no update sent");
                return;
            }
            // Each value is URL-encoded before it is put in, so a space becomes '+' and '@'
            // becomes %40; a null value throws and is logged by the catch.
            HttpURLConnection c = (HttpURLConnection) new URL(entry.url.trim().replace("%hostname%", enc(entry.hostname))
                    .replace("%ip%", enc(ip)).replace("%username%", enc(entry.username))
                    .replace("%password%", enc(entry.password))).openConnection();
            // With sslVerify off, an HTTPS update URL accepts any certificate and any host name.
            if (!entry.sslVerify && c instanceof HttpsURLConnection) {
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(null, new TrustManager[]{new X509TrustManager() {
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }}, null);
                ((HttpsURLConnection) c).setSSLSocketFactory(ctx.getSocketFactory());
                ((HttpsURLConnection) c).setHostnameVerifier((name, session) -> true);
            }
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            // The credentials also go in a Basic Authorization header: base64 of
            // "username:password" without line breaks.
            c.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
                    (entry.username + ":" + entry.password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            int code = c.getResponseCode();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Error replies carry their body in the error stream, which can be null; the body is
            // logged either way.
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            if (in != null) copy(in, body, Long.MAX_VALUE);
            c.disconnect();
            // Only a status below 400 records the IP, so after a failed update the same IP is sent
            // again on the next pass.
            if (code < 400) lastIp = ip;
            log("", code < 400 ? "info" : "error", "HTTP " + code + ": " + body.toString("UTF-8").trim());
        } catch (Exception e) {
            log("", "error", "Update failed: " + e);
        }
    }

    static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    String localIp() throws Exception {
        // Prefers the address AppUtils reports for Wi-Fi, then falls back to the first
        // non-loopback IPv4 address of any interface.
        InetAddress a = AppUtils.getWifiAddress(service);
        if (a != null) return a.getHostAddress();
        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
            for (InetAddress i : Collections.list(n.getInetAddresses()))
                if (!i.isLoopbackAddress() && i instanceof Inet4Address) return i.getHostAddress();
        throw new IOException("No local IP");
    }

    // the lookup PublicIpFetchTask does: the locations list, then the first location
    String publicIp() throws Exception {
        String[] urls = AppUtils.splitString(ask("http://www.server.example/ext_api/android/"
                + service.getString(R.string.web_unique) + "/data_locations.html"), "@####@");
        // Both replies are split on the same separator; the first non-empty entry of the second
        // reply is taken as the IP.
        for (String s : AppUtils.splitString(ask(urls[0]), "@####@"))
            if (!s.equals("")) return s;
        throw new IOException("No public IP");
    }

    /**
     * Posts platform and app name through HttpHelper; a valid reply must end with the 10-character
     * marker, which is cut off before returning.
     */
    String ask(String url) throws Exception {
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("platform", "android"));
        params.add(new BasicNameValuePair("app", service.getString(R.string.app_name)));
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
        String r = HttpHelper.request(params, url, client);
        if (!r.endsWith("!()()()()!")) throw new IOException("Bad reply from " + url + ": " + r);
        return r.substring(0, r.length() - 10);
    }
}
