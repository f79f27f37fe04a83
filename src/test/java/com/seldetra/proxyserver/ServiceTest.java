/*
 * Tests the background service and the main screen's service features: the log drawer and its
 * filter, update broadcasts, per-entry log settings and the info dialog. They also cover starting
 * entries on open, on boot and on wifi changes, the wake and wifi locks, and exit. Helpers seed
 * the stored list and write preferences through ActivityHelper before the screen or service reads
 * them. Wifi and connectivity are faked with Robolectric shadows, and runs() tells whether an
 * entry is running by its uniqueId in runningServers; the @After stops whatever is left.
 */
package com.seldetra.proxyserver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.*;
import android.os.PowerManager;
import android.view.ViewGroup;
import com.sun.net.httpserver.HttpServer;
import java.net.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class ServiceTest {
  /**
   * The BSSID that wifi(true) reports; the wifi test also stores it as an entry's wifiSsid.
   */
  static final String B = "00:11:22:33:44:55";

  static Context app() { return RuntimeEnvironment.getApplication(); }
  static ActivityHelper set() { return new ActivityHelper(app()); }
  static viewStart open() { return TestHost.open(new Intent(Intent.ACTION_MAIN)); }
  static ServerSocket sock() throws Exception { return new ServerSocket(0, 1, InetAddress.getLoopbackAddress()); }
  static int free() throws Exception { try (ServerSocket s = sock()) { return s.getLocalPort(); } }

  /**
   * The name doubles as uniqueId, so runs() and the broadcast's server_uniqueid can be checked
   * against it.
   */
  static ServerEntry px(String n, int port) {
    return new ServerEntry(n, n, "proxy1", false, "", port, true, false, false, false, false, false, false, 5, false, "", 0, new ArrayList<>(), new ArrayList<>(), false);
  }

  static void save(ServerEntry... e) {
    ServerList l = new ServerList();
    l.entries.addAll(Arrays.asList(e));
    AppUtils.saveServerList(app(), l);
  }

  static boolean runs(ServerEntry e) {
    for (RunningServer r : TestHost.service.runningServers) if (r.entry.uniqueId.equals(e.uniqueId)) return true;
    return false;
  }

  /**
   * Reads the drawer's text view rather than logEntries, so it shows only what the filter lets
   * through.
   */
  static String log() { return TestHost.service.logView.getText().toString(); }

  static void yes() {
    ((AlertDialog) TestHost.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    TestHost.idle();
  }

  static void toggle(viewStart s, int row) {
    s.serverList.performItemClick(s.serverList.getAdapter().getView(row, null, s.serverList), row, row);
    TestHost.click(s.serverMenu.popup.getContentView(), "开启/关闭");
  }

  /**
   * old is the filter the search field must show when opened; the new one is applied by clicking
   * the child at index 2 of the field's container.
   */
  static void filter(viewStart s, String old, String f) {
    TestHost.click(s.drawerButtonBar, "搜索");
    assertEquals(old, s.searchInput.getText().toString());
    s.searchInput.setText(f);
    ((ViewGroup) s.searchInput.getParent()).getChildAt(2).performClick();
    TestHost.idle();
  }

  /**
   * Off installs a blank WifiInfo and a disconnected network. Either way the state-change
   * broadcast is sent and TestHost.idle() runs before the caller checks.
   */
  static void wifi(boolean on) throws Exception {
    WifiInfo i = ShadowWifiInfo.newInstance();
    if (on) {
      shadowOf(i).setSSID("home");
      shadowOf(i).setBSSID(B);
      shadowOf(i).setInetAddress(InetAddress.getByName("127.0.0.9"));
    }
    shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(i);
    shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
        ShadowNetworkInfo.newInstance(on ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
    app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    TestHost.idle();
  }

  @After public void stop() {
    for (RunningServer r : TestHost.service.runningServers) r.stop();
  }

  /** Log drawer: records show, 搜索 filters and unfilters, 清空 empties, the max log items saved now are kept. */
  @Test public void drawer() {
    viewStart s = open();
    set().putInt("maxlogitems", 3);
    ServerEntry e = px("P", 1);
    TestHost.service.log(e, "127.0.0.1", "info", "a1");
    TestHost.service.log(e, "", "error", "b2");
    assertSame(TestHost.service.logView, s.logScroll.getChildAt(0));
    // Newest first, and a record with an empty IP has no IP part.
    assertTrue(log().matches("[-0-9: ]+ \\[P\\] - b2\n[-0-9: ]+ \\[P\\] - 127.0.0.1 - a1"));
    filter(s, "", "b");
    assertTrue(TestHost.dialogTexts().contains("The filter has been set."));
    assertTrue(log().endsWith("b2"));
    filter(s, "b", "");
    assertTrue(TestHost.dialogTexts().contains("The filter has been removed."));
    for (String m : new String[] {"c", "d"}) TestHost.service.log(e, "", "info", m);
    // With a limit of 3, adding c and d drops a1, the oldest, leaving d, c and b2.
    assertEquals(3, log().split("\n").length);
    assertTrue(log().endsWith("b2"));
    TestHost.click(s.drawerButtonBar, "清空");
    assertTrue(TestHost.dialogTexts().contains("Do you want to clear the log?"));
    yes();
    assertEquals("", log());
    assertTrue(TestHost.service.logEntries.isEmpty());
  }

  /** Update broadcasts carry each record; an error_stop (port taken) stops and drops the server. */
  @Test public void broadcasts() throws Exception {
    List<Intent> got = listen();
    try (ServerSocket taken = sock()) {
      ServerEntry e = px("P", taken.getLocalPort());
      save(e);
      viewStart s = open();
      // The port is held by taken, so starting fails and the server is dropped.
      toggle(s, 0);
      assertFalse(runs(e));
      assertFalse(DataAccess.getInstance().servers.get(0).running);
      Intent i = got.get(0);
      assertTrue(Math.abs(i.getLongExtra("time", 0) - System.currentTimeMillis()) < 60000);
      // The fields are joined by single spaces; connection_ip is empty, hence the double space
      // before error_stop.
      assertEquals("serviceAll P P proxy1  error_stop", String.join(" ", i.getStringExtra("from"), i.getStringExtra("server_uniqueid"),
          i.getStringExtra("server_name"), i.getStringExtra("server_type"), i.getStringExtra("connection_ip"), i.getStringExtra("data_type")));
      assertTrue(log().endsWith(i.getStringExtra("data_message")));
    }
  }

  /**
   * Collects every broadcast with the update action for the rest of the test.
   */
  static List<Intent> listen() {
    List<Intent> got = new ArrayList<>();
    app().registerReceiver(new BroadcastReceiver() {
      public void onReceive(Context c, Intent i) { got.add(i); }
    }, new IntentFilter("cn.binglyupdate"));
    return got;
  }

  /** An entry's log settings decide what the log keeps; every record is broadcast all the same. */
  @Test public void kept() {
    List<Intent> got = listen();
    open();
    ServerEntry e = px("P", 1), f = px("Q", 1);
    e.logEnabled = false;
    f.errorLogOnly = true;
    // e logs nothing and f keeps errors only, yet all four records are broadcast; the log keeps
    // only Q's error.
    for (ServerEntry x : new ServerEntry[] {e, f}) for (String t : new String[] {"info", "error"}) TestHost.service.log(x, "", t, t);
    TestHost.idle();
    assertEquals(4, got.size());
    assertTrue(log().matches("[-0-9: ]+ \\[Q\\] - error"));
  }

  /** 信息: wifi state and IP, the other interfaces, and the public IP from the lookup. */
  @Test public void info() throws Exception {
    // w serves the public-IP lookup at /ext_api/ip.html; the body registered here must make the
    // screen show "couldn't find it".
    HttpServer w = TestHost.standIn();
    viewStart s = open();
    w.createContext("/ext_api/ip.html", x -> {
      // 10 is the length of the body in bytes.
      x.sendResponseHeaders(200, 10);
      x.getResponseBody().write("!()()()()!".getBytes());
      x.close();
    });
    try {
      ip(s, "couldn't find it");
    } finally {
      // Removing the context in finally keeps it away from later lookups even if the wait fails.
      w.removeContext("/ext_api/ip.html");
    }
    String t = TestHost.dialogTexts();
    assertTrue(t, t.contains("WIFI连接状态: 否\nWIFI IP: not connected\n") && t.contains("其他IP信息:\n") && t.contains("lo: 127.0.0.1"));
    wifi(true);
    ip(s, "127.0.0.1");
    assertTrue(TestHost.dialogTexts().contains("WIFI连接状态: 是\nWIFI IP: 127.0.0.9\n"));
  }

  static void ip(viewStart s, String ip) throws Exception {
    TestHost.click(s.buttonBar, "信息");
    // Polls up to 200 times at 50 ms, about 10 s, while the text still ends with "loading...".
    for (int n = 0; n < 200 && s.publicIpText.getText().toString().endsWith("loading..."); n++) {
      Thread.sleep(50);
      TestHost.idle();
    }
    assertEquals("公网IP: " + ip, s.publicIpText.getText().toString());
  }

  /** Entries marked 程序启动时直接清除 start when the app opens with nothing running; a reconnect doesn't restart them. */
  @Test public void opening() throws Exception {
    ServerEntry a = px("A", free()), b = px("B", free());
    a.clearOnStart = true;
    save(a, b);
    viewStart s = open();
    // Only A, marked clearOnStart, starts when the screen opens.
    assertTrue(runs(a) && !runs(b));
    toggle(s, 1);
    toggle(s, 0);
    // Opening another screen while B runs and A is stopped leaves A stopped, so these entries
    // start only when nothing runs.
    Robolectric.buildActivity(viewStart.class).setup();
    TestHost.idle();
    assertTrue(!runs(a) && runs(b));
  }

  /** 开机启动: BOOT_COMPLETED opens viewStart, which starts the boot entries and goes to the background; off: nothing. */
  @Test public void boot() throws Exception {
    ServerEntry a = px("A", free()), b = px("B", free());
    a.startOnBoot = true;
    save(a, b);
    Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
    app().sendBroadcast(boot);
    TestHost.idle();
    // With the startonboot preference off, the boot broadcast starts no activity.
    assertNull(shadowOf((android.app.Application) app()).getNextStartedActivity());
    set().putBoolean("startonboot", true);
    app().sendBroadcast(boot);
    TestHost.idle();
    Intent i = shadowOf((android.app.Application) app()).getNextStartedActivity();
    // The launched Intent carries startonboot, which makes viewStart start A and finish itself.
    assertTrue(i.getBooleanExtra("startonboot", false));
    viewStart s = TestHost.open(i);
    assertTrue(runs(a) && !runs(b));
    assertTrue(s.isFinishing());
  }

  /** Wifi: the SSID/BSSID buttons fill the field; an entry starts on joining its network and stops on leaving it. */
  @Test public void wifi() throws Exception {
    ServerEntry a = px("A", free()), c = px("C", free());
    a.wifiConnect = c.wifiConnect = true;
    // a matches by the BSSID wifi(true) reports, and c by an SSID that never appears.
    a.wifiSsid = B;
    c.wifiSsid = "other";
    save(a, c);
    viewStart s = open();
    assertFalse(runs(a));
    wifi(true);
    assertTrue(runs(a) && !runs(c));
    TestHost.click(s.buttonBar, "创建");
    TestHost.click(s.proxyMenu.popup.getContentView(), "热点代理");
    viewServerProxy p = Robolectric.buildActivity(viewServerProxy.class, shadowOf(s).getNextStartedActivity()).setup().get();
    p.wifiDisconnectCheck.setChecked(true);
    p.ssidButton.performClick();
    // The SSID button fills the field with the quoted form of the name set in wifi(true).
    assertEquals("\"home\"", p.wifiSsidEdit.getText().toString());
    p.bssidButton.performClick();
    assertEquals(B, p.wifiSsidEdit.getText().toString());
    wifi(false);
    assertFalse(runs(a));
  }

  /** Keep-alive: the service holds the wake and wifi locks the settings ask for and frees them when it ends. */
  @Test public void locks() {
    WifiManager m = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    open();
    // Default settings give a partial wake lock and one wifi lock, and onDestroy releases both.
    PowerManager.WakeLock w = ShadowPowerManager.getLatestWakeLock();
    assertTrue(w.isHeld());
    assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.getField(w, "mFlags"));
    assertEquals(1, shadowOf(m).getActiveLockCount());
    TestHost.service.onDestroy();
    assertFalse(w.isHeld());
    assertEquals(0, shadowOf(m).getActiveLockCount());
    set().putBoolean("keepwifilock", false);
    set().putBoolean("keepdevicealivefull", true);
    // keepwifilock off and keepdevicealivefull on give a screen-bright, on-after-release wake lock
    // and no wifi lock.
    open();
    w = ShadowPowerManager.getLatestWakeLock();
    assertEquals(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, (int) ReflectionHelpers.getField(w, "mFlags"));
    assertEquals(0, shadowOf(m).getActiveLockCount());
    w.release();
    // Releasing and clearing the shadow's locks means any lock seen next was created by the
    // following open.
    ShadowPowerManager.clearWakeLocks();
    set().putBoolean("keepdevicealive", false);
    open();
    // With keepdevicealive off, no wake lock is taken at all.
    assertNull(ShadowPowerManager.getLatestWakeLock());
  }

  /** 退出 → 是: every server stops, the service stops and the screen closes. */
  @Test public void exit() throws Exception {
    ServerEntry a = px("A", free());
    // clearOnStart makes A run as soon as the screen opens, giving 退出 a server to stop.
    a.clearOnStart = true;
    save(a);
    viewStart s = open();
    RunningServer r = TestHost.service.runningServers.get(0);
    TestHost.click(s.buttonBar, "退出");
    yes();
    assertTrue(r.serverSocket.isClosed() && TestHost.service.runningServers.isEmpty());
    // The service stop request names serviceAll.
    assertEquals(serviceAll.class.getName(), shadowOf(s).getNextStoppedService().getComponent().getClassName());
    assertTrue(s.isFinishing());
  }
}
