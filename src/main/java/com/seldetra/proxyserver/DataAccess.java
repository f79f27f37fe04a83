/*
 * A lazily created singleton shared by the screens. It keeps the server list, the proxy editor's
 * working copies of allowed IPs and rules, the ListViews that show them, and the running service.
 * Each load method replaces its list with a fresh one built from the stored server file and then
 * calls show, which installs a new adapter because the list object changed; refresh calls after
 * in-place edits only notify the existing adapter.
 */
package com.seldetra.proxyserver;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Shared state of the screens: the server list, the proxy editor's working lists, the service. */
public class DataAccess {
    static DataAccess instance;

    static synchronized DataAccess getInstance() {
        // Synchronized on the class, so two threads calling at once still get one instance.
        if (instance == null) instance = new DataAccess();
        return instance;
    }

    ArrayList<ServerEntry> servers = new ArrayList<>();
    serviceAll service;
    ListView serverListView;
    ArrayList<AllowedIpEntry> allowedIps = new ArrayList<>();
    ListView allowedIpListView;
    ArrayList<ProxyRule> proxyRules = new ArrayList<>();
    ListView ruleListView;
    boolean adsEnabled = true, adTestMode = false;
    String adUnitId = "ad-unit";

    void buildServerList(Context context) {
        serverListView = new ListView(context);
        reloadServers(context);
    }

    void reloadServers(Context context) {
        servers = AppUtils.loadServerList(context).entries;
        for (ServerEntry e : servers) {
            // With no service set, no flag is touched here; otherwise an entry is set running when
            // a RunningServer shares its uniqueId, and the flag is never cleared here.
            if (service != null)
                for (RunningServer r : service.runningServers)
                    if (r.entry.uniqueId.equals(e.uniqueId)) e.running = true;
        }
        show(serverListView, servers);
    }

    void createAllowedIpListView(Context context) {
        allowedIpListView = new ListView(context);
        refreshAllowedIps(context);
    }

    void loadAllowedIps(Context context, String serverUniqueId) {
        ServerEntry e = find(context, serverUniqueId);
        // Copies the entry's list so edits in the editor leave the loaded ServerEntry untouched;
        // an unknown id or a null list gives an empty list.
        allowedIps = e == null || e.allowedIps == null ? new ArrayList<>() : new ArrayList<>(e.allowedIps);
        refreshAllowedIps(context);
    }

    void refreshAllowedIps(Context context) {
        show(allowedIpListView, allowedIps);
    }

    void createRuleListView(Context context) {
        ruleListView = new ListView(context);
        saveProxyRules(context);
    }

    void loadRules(Context context, String serverUniqueId) {
        ServerEntry e = find(context, serverUniqueId);
        proxyRules = e == null || e.rules == null ? new ArrayList<>() : new ArrayList<>(e.rules);
        saveProxyRules(context);
    }

    // the rules are stored with their entry when the proxy editor saves; this only redraws them
    void saveProxyRules(Context context) {
        show(ruleListView, proxyRules);
    }

    private static ServerEntry find(Context context, String uniqueId) {
        // Reads the server file again on every call and returns the first entry with a matching
        // uniqueId, or null.
        for (ServerEntry e : AppUtils.loadServerList(context).entries)
            if (e.uniqueId.equals(uniqueId)) return e;
        return null;
    }

    // redraws the view; a new adapter only when the list object was replaced
    private static void show(ListView view, List<?> list) {
        // Does nothing until the matching create or build method has made the view.
        if (view == null) return;
        if (view.getAdapter() instanceof Rows && ((Rows) view.getAdapter()).list == list)
            ((Rows) view.getAdapter()).notifyDataSetChanged();
        else
            view.setAdapter(new Rows(view.getContext(), list));
    }

    private static final class Rows extends ArrayAdapter<Object> {
        final List<?> list;

        Rows(Context context, List<?> list) {
            // simple_list_item_1 has a TextView as its root, which the cast in getView relies on;
            // ArrayAdapter keeps this same list, so notifyDataSetChanged shows in-place changes.
            super(context, android.R.layout.simple_list_item_1, (List<Object>) list);
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView t = (TextView) super.getView(position, convertView, parent);
            Object o = getItem(position);
            if (o instanceof ServerEntry) {
                ServerEntry e = (ServerEntry) o;
                // The port is appended only for type "proxy1"; the last part is one of two labels,
                // chosen by running.
                t.setText(e.name + " - " + e.type + ("proxy1".equals(e.type) ? ":" + e.port : "") + " - " + (e.running ? "运行中" : "已停止"));
            } else if (o instanceof AllowedIpEntry) {
                AllowedIpEntry a = (AllowedIpEntry) o;
                t.setText(a.ip + (a.disallowed ? " (disallowed)" : ""));
            } else {
                // Anything that is neither a ServerEntry nor an AllowedIpEntry is taken to be a
                // ProxyRule.
                ProxyRule r = (ProxyRule) o;
                t.setText(r.host + (r.blockRequests ? " blocked" : " -> " + r.forwardHost + ":" + r.forwardPort));
            }
            return t;
        }
    }
}
