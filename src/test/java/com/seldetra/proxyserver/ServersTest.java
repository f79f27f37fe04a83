/*
 * UI tests for the main screen's server list and its editors: creating, editing, starting,
 * stopping and deleting servers, and the allowed-IP, rule and DDNS editors. They also cover the
 * settings screen and the checks each editor runs before saving. open() seeds the stored list and
 * opens the main screen, views are driven by their label texts, and next() builds each activity
 * the last one launched from its recorded Intent. Results are read back from the stored list
 * (stored()), the rendered rows (list()) and whether a port is bound (up()). back() answers the
 * save prompt and bad() expects a refusal; the @After stops anything left running.
 */
package com.seldetra.proxyserver;

import static com.seldetra.proxyserver.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.*;
import java.io.File;
import java.net.ServerSocket;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class ServersTest {
    @After
    public void stop() {
        for (RunningServer r : service.runningServers) r.stop();
    }

    /** Create a proxy: free port, random port, back asks; no discards, yes saves and lists it. */
    @Test
    public void create() throws Exception {
        viewStart s = open();
        viewServerProxy p = proxy(s);
        String port = "" + p.portEdit.getText();
        // The suggested port is neither 8081 nor bound.
        assertTrue(!port.equals("8081") && !up(Integer.parseInt(port)));
        click(p.settingsLayout, "生成随机端口");
        assertNotEquals(port, "" + p.portEdit.getText());
        p.nameEdit.setText("a");
        // Answering no to the save prompt closes the editor and stores nothing.
        back(p, false);
        assertTrue(p.isFinishing() && stored().isEmpty());
        p = proxy(s);
        p.nameEdit.setText("a");
        back(p, true);
        assertEquals("a", stored().get(0).name);
        // A row starts with the name, " - ", the type, ":" and the port.
        assertTrue(list(s.serverList).startsWith("a - proxy1:" + p.portEdit.getText()));
    }

    /** Edit: fields show the stored values; unchanged back leaves; a saved change replaces the entry. */
    @Test
    public void edit() throws Exception {
        int port = free();
        viewStart s = open(new ServerEntry("u", "a", "proxy1", true, "w", port, false, true, true, true, true, false,
                false, 33, true, "h", 99, new ArrayList<>(Arrays.asList(new AllowedIpEntry("i", "1.1.1.1", false))), new ArrayList<>(), false));
        row(s.serverList, 0, "编辑");
        viewServerProxy p = next(s, viewServerProxy.class);
        // form() gives the six text fields with commas between them, then ten 0/1 digits for the
        // boxes in form()'s order. 33, h, 99 and w are the entry's timeout, forward host, forward
        // port and SSID.
        assertEquals("a," + port + ",33,h,99,w1011001110", form(p));
        p.onBackPressed();
        assertTrue(p.isFinishing());
        // Leaving with nothing changed shows no dialog at all, so back() could not be used here.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        row(s.serverList, 0, "编辑");
        p = next(s, viewServerProxy.class);
        p.nameEdit.setText("b");
        back(p, true);
        // Still one entry, so saving an edit replaces it rather than adding a copy.
        assertEquals(1, stored().size());
        assertTrue(list(s.serverList).startsWith("b - proxy1:" + port));
        row(s.serverList, 0, "编辑");
        assertEquals("b," + port + ",33,h,99,w1011001110", form(next(s, viewServerProxy.class)));
    }

    /** Allowed IPs: tab while ticked; add, edit, delete; stored with the server, shown on reopening. */
    @Test
    public void ips() throws Exception {
        viewStart s = open();
        viewServerProxy p = proxy(s);
        assertEquals("Tsettings Trules ", tabs(p));
        p.allowIpCheck.setChecked(true);
        // tabs() cleared the list it read, so this second call shows the editor adding all its
        // tabs again when the box is ticked.
        assertEquals("Tsettings Tip Trules ", tabs(p));
        ip(p, "10.0.0.1", true);
        // Row 0 is the IP just added; its editor opens with the stored address and the disallow
        // box ticked.
        row(p.ipListView, 0, "编辑");
        viewServerProxyAllowIP a = next(p, viewServerProxyAllowIP.class);
        assertEquals("10.0.0.1 true", a.ipEdit.getText() + " " + a.disallowCheck.isChecked());
        a.ipEdit.setText("10.0.0.2");
        back(a, true);
        ip(p, "10.0.0.3", false);
        row(p.ipListView, 1, "删除");
        p.nameEdit.setText("a");
        back(p, true);
        AllowedIpEntry e = stored().get(0).allowedIps.get(0);
        assertEquals("10.0.0.2 true 1", e.ip + " " + e.disallowed + " " + stored().get(0).allowedIps.size());
        row(s.serverList, 0, "编辑");
        assertEquals("10.0.0.2 (disallowed)\n", list(next(s, viewServerProxy.class).ipListView));
    }

    /** Rules: tab while forward-all is off; add, edit (ad loaded), delete; stored with the server. */
    @Test
    public void rules() throws Exception {
        viewStart s = open();
        viewServerProxy p = proxy(s);
        assertEquals("Tsettings Trules ", tabs(p));
        p.forwardCheck.setChecked(true);
        // Ticking forward-all drops the rules tab.
        assertEquals("Tsettings ", tabs(p));
        p.forwardCheck.setChecked(false);
        rule(p, "a.example");
        rule(p, "b.example");
        row(p.ruleListView, 0, "编辑");
        viewServerProxyRules r = next(p, viewServerProxyRules.class);
        assertNotNull(find(r.rootLayout, "Ad"));
        assertEquals("a.example", "" + r.hostInput.getText());
        r.forwardPortInput.setText("81");
        back(r, true);
        row(p.ruleListView, 0, "删除");
        // Only a.example remains after deleting row 0, so the edited rule no longer sat at row 0
        // after saving, and b.example was the row deleted.
        assertEquals("a.example -> 127.0.0.1:81\n", list(p.ruleListView));
        p.nameEdit.setText("a");
        back(p, true);
        ProxyRule e = stored().get(0).rules.get(0);
        assertEquals("a.example 81 1", e.host + " " + e.forwardPort + " " + stored().get(0).rules.size());
    }

    /** DDNS: list replaces "loading...", a choice fills the URL, Help; saved (SSL verified by default), listed, reopened, edited. */
    @Test
    public void ddns() throws Exception {
        viewStart s = open();
        viewServerDyDNS d = ddns(s);
        // ddns() has waited for the list to load, so the spinner shows and the status text is
        // gone.
        assertTrue(d.urlSpinner.getVisibility() == View.VISIBLE && d.statusText.getVisibility() == View.GONE);
        // The spinner choice must fill the URL field with the template asserted next.
        d.urlSpinner.setSelection(14);
        idle();
        assertEquals("https://dynupdate.no-ip.com/nic/update?hostname=%hostname%&myip=%ip%", "" + d.urlInput.getText());
        click(d.contentLayout, "Help");
        for (String w : new String[] {"%hostname%", "%ip%", "%username%", "%password%"}) assertTrue(msg().contains(w));
        d.nameInput.setText("dd");
        back(d, true);
        assertTrue(list(s.serverList).startsWith("dd - dydns1"));
        row(s.serverList, 0, "编辑");
        d = next(s, viewServerDyDNS.class);
        // 5 is the interval a new entry gets by default.
        assertEquals("dd 5", d.nameInput.getText() + " " + d.intervalInput.getText());
        d.intervalInput.setText("7");
        back(d, true);
        // The interval field is saved as timeoutMinutes and one entry remains. sslVerify is on
        // although the form never set it.
        assertEquals("dd 7 1 true", stored().get(0).name + " " + stored().get(0).timeoutMinutes + " " + stored().size() + " " + stored().get(0).sslVerify);
    }

    /** Row menu: start/stop shown in the row; edit, delete refused while running; delete asks, deletes. */
    @Test
    public void rowMenu() throws Exception {
        int port = free();
        viewStart s = open(px("a", port));
        row(s.serverList, 0, "开启/关闭");
        // up() shows a real listener now holds the port.
        assertTrue(up(port));
        assertTrue(list(s.serverList).contains("运行中"));
        row(s.serverList, 0, "编辑");
        assertEquals("请先停止服务再进行编辑", msg());
        assertNull(shadowOf(s).getNextStartedActivity());
        row(s.serverList, 0, "删除");
        assertEquals("请先停止服务再进行删除", msg());
        row(s.serverList, 0, "开启/关闭");
        assertTrue(!up(port) && service.runningServers.isEmpty());
        assertTrue(list(s.serverList).contains("已停止"));
        row(s.serverList, 0, "删除");
        assertEquals("确认删除此服务吗？", msg());
        answer(true);
        assertTrue(stored().isEmpty());
        assertEquals("", list(s.serverList));
    }

    /** Toolbar start, stop, delete: after confirming, all start, all stop, all are deleted; listed. */
    @Test
    public void toolbar() throws Exception {
        int a = free(), b = free();
        viewStart s = open(px("a", a), px("b", b));
        bar(s, "开启");
        assertTrue(up(a) && up(b));
        // split with limit -1 keeps trailing empty parts, so two occurrences give 3 parts: one
        // status per server.
        assertEquals(3, list(s.serverList).split("运行中", -1).length);
        bar(s, "关闭");
        assertTrue(!up(a) && !up(b) && service.runningServers.isEmpty());
        assertEquals(3, list(s.serverList).split("已停止", -1).length);
        bar(s, "开启");
        bar(s, "删除");
        assertTrue(!up(a) && !up(b) && service.runningServers.isEmpty() && stored().isEmpty());
        assertEquals("", list(s.serverList));
    }

    /** Settings: defaults, range, keep-alive box, saved values reopen, servers moved to SD and back. */
    @Test
    public void settings() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        viewStart s = open(px("a", free()));
        viewSettings v = settings(s);
        // 500 is the max log count. It is followed by five digits for wifi lock, keep alive, keep
        // screen alive, start on boot and SD, in form()'s order.
        assertEquals("500,11000", form(v));
        v.keepAliveCheck.setChecked(false);
        assertFalse(v.keepScreenAliveCheck.isEnabled());
        v.keepAliveCheck.setChecked(true);
        assertTrue(v.keepScreenAliveCheck.isEnabled());
        // 99 and 1000001 lie just outside 100 to 1000000, the range the message names; each is
        // refused and the screen stays open.
        for (String m : new String[] {"99", "1000001"}) {
            v.maxLogInput.setText(m);
            bad(() -> back(v, true), v, "100-1000000");
        }
        v.maxLogInput.setText("1000000");
        v.keepScreenAliveCheck.setChecked(true);
        v.saveToSdCheck.setChecked(true);
        back(v, true);
        assertTrue(v.isFinishing());
        // With the internal files deleted the list still loads, so saving with SD ticked moved it
        // to external storage.
        wipe(app().getFilesDir());
        assertEquals("a", stored().get(0).name);
        viewSettings w = settings(s);
        assertEquals("1000000,11101", form(w));
        w.saveToSdCheck.setChecked(false);
        back(w, true);
        // Unticking SD moves the list back, so wiping the external dir loses nothing, and
        // DataAccess holds the same list.
        wipe(app().getExternalFilesDir(null));
        assertEquals("a", stored().get(0).name);
        assertEquals("a", DataAccess.getInstance().servers.get(0).name);
    }

    /** The proxy editor refuses each bad form with its message and saves nothing. */
    @Test
    public void proxyChecks() throws Exception {
        int used = free();
        // The seeded server is named Other and owns port used, which is free and unbound. The
        // later "another server" refusal therefore comes from the stored entries, not from the
        // socket.
        viewServerProxy p = proxy(open(px("Other", used)));
        p.nameEdit.setText("n");
        p.forwardCheck.setChecked(true);
        bad(p::saveServer, p, "forward host");
        p.forwardCheck.setChecked(false);
        for (String n : new String[] {"", "FTP", "oTHER"}) {
            p.nameEdit.setText(n);
            // "" asks for a name. FTP is refused as a reserved name, and oTHER as a
            // case-insensitive match of the stored Other.
            bad(p::saveServer, p, n.isEmpty() ? "a name" : "not allowed");
        }
        p.nameEdit.setText("n");
        p.allowIpCheck.setChecked(true);
        bad(p::saveServer, p, "one IP");
        p.allowIpCheck.setChecked(false);
        try (ServerSocket h = new ServerSocket(0)) {
            p.portEdit.setText("" + h.getLocalPort());
            bad(p::saveServer, p, "not valid");
        }
        p.portEdit.setText("" + used);
        bad(p::saveServer, p, "another server");
        // Every refusal left the store with only the seeded entry.
        assertEquals(1, stored().size());
    }

    /** IP and rule editors refuse empty or listed entries, and no forward host unless blocking. */
    @Test
    public void ipRuleChecks() throws Exception {
        viewServerProxy p = proxy(open());
        p.allowIpCheck.setChecked(true);
        ip(p, "1.2.3.4", false);
        click(p.topButtonRow, "创建");
        viewServerProxyAllowIP a = next(p, viewServerProxyAllowIP.class);
        bad(a::saveAllowedIp, a, "not allowed");
        a.ipEdit.setText("1.2.3.4");
        bad(a::saveAllowedIp, a, "not allowed");
        rule(p, "h");
        click(p.ruleButtonRow, "创建");
        viewServerProxyRules r = next(p, viewServerProxyRules.class);
        bad(r::saveRule, r, "a host name");
        r.hostInput.setText("h");
        bad(r::saveRule, r, "unique host");
        r.hostInput.setText("g");
        // A non-blocking rule needs a forward host; once blocking is ticked, the same rule saves
        // without one.
        bad(r::saveRule, r, "forward host");
        r.blockCheck.setChecked(true);
        r.saveRule();
        DataAccess d = DataAccess.getInstance();
        // The editors' lists live in DataAccess while the server is unsaved: one IP, and the rules
        // h and g.
        assertEquals("1 2", d.allowedIps.size() + " " + d.proxyRules.size());
    }

    /** The DDNS editor refuses a blank URL, an empty, reserved or used name and an interval of 0. */
    @Test
    public void ddnsChecks() throws Exception {
        viewServerDyDNS d = ddns(open(px("Other", free())));
        // A URL made of a single space counts as blank.
        d.urlInput.setText(" ");
        bad(d::saveServer, d, "URL");
        d.urlInput.setText("http://127.0.0.1/x");
        // Wifi here, like FTP in proxyChecks, is refused as reserved, and oTHER matches Other when
        // case is ignored.
        for (String n : new String[] {"", "Wifi", "oTHER"}) {
            d.nameInput.setText(n);
            bad(d::saveServer, d, n.isEmpty() ? "a name" : "not allowed");
        }
        d.nameInput.setText("n");
        d.intervalInput.setText("0");
        bad(d::saveServer, d, "one minute");
        assertEquals(1, stored().size());
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Stores exactly the given entries, none when called without arguments, replacing what an
     * earlier test saved. It then opens the main screen with ACTION_MAIN.
     */
    static viewStart open(ServerEntry... es) {
        new ActivityHelper(app()).putBoolean("mssg_settings", true);
        ServerList l = new ServerList();
        l.entries.addAll(Arrays.asList(es));
        AppUtils.saveServerList(app(), l);
        return TestHost.open(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * A new unique id per call keeps entries apart even when they share a name; the port is the
     * only other field that varies.
     */
    static ServerEntry px(String n, int port) {
        return new ServerEntry(AppUtils.generateUniqueId(), n, "proxy1", false, "", port, true, false, false, false,
                false, true, true, 10, false, "", 80, new ArrayList<>(), new ArrayList<>(), false);
    }

    static int free() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static boolean up(int port) {
        return !AppUtils.isPortAvailable(port);
    }

    static List<ServerEntry> stored() {
        return AppUtils.loadServerList(app()).entries;
    }

    static void wipe(File dir) {
        for (File f : dir.listFiles()) f.delete();
    }

    /**
     * The popup is the one the application shadow saw last; the click goes to the parent view of
     * the label.
     */
    static void menu(String t) {
        ((View) find(shadowOf(app()).getLatestPopupWindow().getContentView(), t).getParent()).performClick();
        idle();
    }

    static void row(ListView l, int i, String t) {
        l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
        menu(t);
    }

    /**
     * Builds every row view anew from the adapter and joins its texts, so the result follows the
     * adapter's current data; it returns "" for an empty list.
     */
    static String list(ListView l) {
        String s = "";
        for (int i = 0; i < l.getAdapter().getCount(); i++) s += texts(l.getAdapter().getView(i, null, l));
        return s;
    }

    /**
     * getNextStartedActivity removes the Intent it returns, so successive calls see successive
     * launches. Building from that Intent passes along its extras.
     */
    static <T extends Activity> T next(Activity a, Class<T> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        T t = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return t;
    }

    static viewServerProxy proxy(viewStart s) {
        click(s.buttonBar, "创建");
        menu("热点代理");
        return next(s, viewServerProxy.class);
    }

    /**
     * Waits up to 100 rounds of 20 ms, about 2 s, while statusText is visible, idling each round
     * so the loaded list can replace it.
     */
    static viewServerDyDNS ddns(viewStart s) throws Exception {
        click(s.buttonBar, "创建");
        menu("DDNS");
        viewServerDyDNS d = next(s, viewServerDyDNS.class);
        for (int i = 0; i < 100 && d.statusText.getVisibility() == View.VISIBLE; i++, Thread.sleep(20)) idle();
        return d;
    }

    static viewSettings settings(viewStart s) {
        click(s.buttonBar, "设置");
        return next(s, viewSettings.class);
    }

    static void ip(viewServerProxy p, String ip, boolean disallow) {
        click(p.topButtonRow, "创建");
        viewServerProxyAllowIP a = next(p, viewServerProxyAllowIP.class);
        a.ipEdit.setText(ip);
        if (disallow) click(a.outerLayout, "Disallow this ip");
        back(a, true);
    }

    static void rule(viewServerProxy p, String host) {
        click(p.ruleButtonRow, "创建");
        viewServerProxyRules r = next(p, viewServerProxyRules.class);
        r.hostInput.setText(host);
        r.forwardHostInput.setText("127.0.0.1");
        back(r, true);
    }

    static String form(viewServerProxy p) {
        return p.nameEdit.getText() + "," + p.portEdit.getText() + "," + p.timeoutEdit.getText() + ","
                + p.forwardHostEdit.getText() + "," + p.forwardPortEdit.getText() + "," + p.wifiSsidEdit.getText()
                + bits(p.allowIpCheck, p.logCheck, p.errorLogOnlyCheck, p.shakeOnConnectCheck, p.httpsCheck,
                p.keepAliveCheck, p.forwardCheck, p.autoStartCheck, p.wifiDisconnectCheck, p.clearOnStartCheck);
    }

    /**
     * Reads the shadow TabHost's private tabSpecs by reflection and clears it, so the next call
     * lists only tabs added since. Each tag is followed by a space.
     */
    static String tabs(viewServerProxy p) {
        List<TabHost.TabSpec> l = ReflectionHelpers.getField(Shadow.extract(p.tabHost), "tabSpecs");
        String s = "";
        for (TabHost.TabSpec t : l) s += t.getTag() + " ";
        l.clear();
        return s;
    }

    static String form(viewSettings v) {
        return v.maxLogInput.getText() + "," + bits(v.wifiLockCheck, v.keepAliveCheck, v.keepScreenAliveCheck, v.startOnBootCheck, v.saveToSdCheck);
    }

    /**
     * One digit per box in argument order: ticked, unticked, ticked gives "101".
     */
    static String bits(CheckBox... cs) {
        String s = "";
        for (CheckBox c : cs) s += c.isChecked() ? 1 : 0;
        return s;
    }

    static String msg() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    static void answer(boolean yes) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /**
     * Every back() expects the save prompt, so an editor left unchanged, which shows none, must be
     * closed with onBackPressed directly.
     */
    static void back(Activity a, boolean yes) {
        a.onBackPressed();
        assertTrue(msg().startsWith("是否保存设置？"));
        answer(yes);
    }

    static void bar(viewStart s, String t) {
        click(s.buttonBar, t);
        answer(true);
    }

    static void bad(Runnable save, Activity a, String m) {
        // Clearing the latest dialog first keeps an earlier dialog from satisfying the check.
        ShadowAlertDialog.reset();
        save.run();
        idle();
        assertTrue(msg(), msg().contains(m));
        assertFalse(a.isFinishing());
    }
}
