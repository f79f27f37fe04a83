/*
 * Static helpers shared by the screens and the service: saving and loading the serialized server
 * list, dialogs and ids, port and network checks, and string helpers. Both list methods go through
 * serverFile, which rereads the setting on each call, so flipping it changes which copy later
 * loads and saves use.
 */
package com.seldetra.proxyserver;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;
import java.util.regex.Pattern;

public final class AppUtils {
    // the stored server list: files dir, or the external one with "savesettingstosd"
    private static File serverFile(Context context) {
        boolean sd = new ActivityHelper(context).getBoolean("savesettingstosd", false);
        return new File(sd ? context.getExternalFilesDir(null) : context.getFilesDir(), "servers.dat");
    }

    static ServerList loadServerList(Context context) {
        // A missing file, a read error or an object of another class all end in the catch, which
        // yields a new empty ServerList.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(serverFile(context)))) {
            return (ServerList) in.readObject();
        } catch (Exception e) {
            return new ServerList();
        }
    }

    static void saveServerList(Context context, ServerList list) {
        // The whole list is rewritten each time; any exception is caught here and the caller gets
        // no result.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(serverFile(context)))) {
            out.writeObject(list);
        } catch (Exception e) { }
    }

    static void showMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    static String generateUniqueId() {
        return UUID.randomUUID().toString();
    }

    static boolean isPortAvailable(int port) {
        // Numbers outside 1 to 65535, such as 0 or 70000, return false without opening a socket.
        if (port < 1 || port > 65535) return false;
        try (ServerSocket s = new ServerSocket()) {
            // This is set before bind, so a port left in TIME_WAIT by a closed connection still
            // counts as free; the socket closes when the try ends, releasing the port again.
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(port));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static boolean isServiceRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the class name of each running service with serviceAll; MAX_VALUE asks for the
        // whole list.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceAll.class.getName().equals(info.service.getClassName())) return true;
        }
        return false;
    }

    static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    static InetAddress getWifiAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wm.getConnectionInfo().getIpAddress(); // little-endian
        if (ip == 0) return null;
        try {
            // Low byte first: 0x0100A8C0 gives 192.168.0.1. A value of 0, which WifiInfo reports
            // when there is no address, already returned null above.
            return InetAddress.getByAddress(new byte[] {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
        } catch (Exception e) {
            return null;
        }
    }

    static String getOtherIpInfo() {
        StringBuilder sb = new StringBuilder();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (InetAddress a : Collections.list(ni.getInetAddresses()))
                    sb.append(ni.getName()).append(": ").append(a.getHostAddress()).append("\n");
        } catch (Exception e) { }
        return sb.toString();
    }

    static String[] splitString(String s, String delimiter) {
        // Pattern.quote makes the delimiter literal, and limit -1 keeps trailing empty parts:
        // splitString("a|b|", "|") gives "a", "b" and "".
        return s.split(Pattern.quote(delimiter), -1);
    }

    static String logToText(ArrayList<String> logEntries) {
        return String.join("\n", logEntries);
    }

    static boolean isMountedReadWrite(String path) {
        // A trailing slash is dropped, so "/sdcard/" matches the "/sdcard" mount point; a lone "/"
        // is kept.
        String p = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/mounts"))) {
            for (String line; (line = r.readLine()) != null; ) {
                String[] f = line.split(" ");
                // In each /proc/mounts line, field 1 is the mount point and field 3 the
                // comma-separated options, whose first entry is rw or ro.
                if (f.length > 3 && f[1].equals(p) && f[3].startsWith("rw")) return true;
            }
        } catch (Exception e) { }
        return false;
    }
}
