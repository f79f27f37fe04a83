// Stand-in for the app's web service (public-IP lookup) and a DDNS provider, for local runs and tests.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    /** DDNS provider state: host name -> IP, and the Authorization header of the last update. */
    public static final Map<String, String> hosts = new HashMap<>();
    public static volatile String lastAuth;

    public static void main(String[] a) throws IOException {
        start(a.length > 0 ? Integer.parseInt(a[0]) : 80);
    }

    public static HttpServer start(int port) throws IOException {
        return serve(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
    }

    /** The same handlers over HTTPS with the key in ks. */
    public static HttpsServer startHttps(int port, KeyStore ks, char[] pass) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ctx));
        return serve(s);
    }

    static <S extends HttpServer> S serve(S s) {
        s.createContext("/", StandInServer::handle);
        s.start();
        return s;
    }

    static void handle(HttpExchange x) throws IOException {
        String p = x.getRequestURI().getPath(), caller = x.getRemoteAddress().getAddress().getHostAddress(), r = null;
        if (p.startsWith("/ext_api/android/") && p.endsWith("/data_locations.html"))
            r = "http://" + x.getRequestHeaders().getFirst("Host") + "/ext_api/ip.html!()()()()!";
        else if (p.equals("/ext_api/ip.html"))
            r = caller + "!()()()()!";
        else if (p.equals("/nic/update")) {
            Map<String, String> q = new HashMap<>();
            String raw = x.getRequestURI().getRawQuery();
            for (String kv : raw == null ? new String[0] : raw.split("&")) {
                String[] t = kv.split("=", 2);
                q.put(URLDecoder.decode(t[0], StandardCharsets.UTF_8), t.length > 1 ? URLDecoder.decode(t[1], StandardCharsets.UTF_8) : "");
            }
            String ip = q.getOrDefault("myip", caller);
            // Kept but never checked, so any credentials or none get good or nochg, where a
            // dyndns2 provider answers badauth.
            lastAuth = x.getRequestHeaders().getFirst("Authorization");
            synchronized (hosts) {
                // A missing hostname is stored under the null key and answered good, where a
                // dyndns2 provider answers notfqdn.
                r = (ip.equals(hosts.put(q.get("hostname"), ip)) ? "nochg " : "good ") + ip;
            }
        }
        byte[] b = (r == null ? "not found" : r).getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(r == null ? 404 : 200, b.length);
        x.getResponseBody().write(b);
        x.close();
    }
}
