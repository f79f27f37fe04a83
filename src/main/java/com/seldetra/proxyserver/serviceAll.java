/*
 * Background service that owns the running servers and the shared log. After init takes the wake
 * and Wi-Fi locks the settings ask for, it registers networkReceiver. From then on, each network
 * broadcast restarts connectivity-bound DDNS entries and starts or stops entries bound to a Wi-Fi
 * SSID or BSSID. RunningServers report through log, which keeps lines in logEntries, trims or
 * mails them past maxlogitems, and broadcasts every record. logView shows the log filtered and
 * newest first, and setActivity supplies the screen used for list reloads and the view's context.
 */
package com.seldetra.proxyserver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import cn.bingly.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class serviceAll extends Service {
	/**
	 * The service adds a server here only when findRunning finds none with the same entry
	 * uniqueId.
	 */
	ArrayList<RunningServer> runningServers = new ArrayList<RunningServer>();
	/**
	 * Formatted lines, oldest first. Every read or change synchronizes on this list, because log
	 * can run off the main thread while refreshLogView reads the list on it.
	 */
	ArrayList<String> logEntries = new ArrayList<String>();
	TextView logView;

	private boolean initialized = false;
	/**
	 * Substring a line must contain to be shown. setLogFilter changes it and redraws the view.
	 */
	private String logFilter = "";
	private viewStart activity;
	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;

	// starts/stops the wifi-bound entries, updates DDNS entries on connectivity changes
	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On a connectivity change, each dydns1 entry with connectivity set is stopped and
			// started again, so it sends an update at once. DdnsTest.connectivity checks that
			// entries without the flag send nothing.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				for (RunningServer r : runningServers) {
					if (r.entry.type.equals("dydns1") && r.entry.connectivity) {
						r.stop();
						r.start();
					}
				}
			}
			// Runs for both actions. Each saved wifiConnect entry is compared exactly with the
			// current SSID or BSSID, and getSSID() wraps a UTF-8 name in double quotes. A
			// connected entry that is not running is started and added; a running one that is no
			// longer connected is stopped and removed.
			WifiInfo info = ((WifiManager) getSystemService(WIFI_SERVICE)).getConnectionInfo();
			for (ServerEntry e : DataAccess.getInstance().servers) {
				if (!e.wifiConnect) continue;
				boolean connected = AppUtils.isWifiConnected(serviceAll.this) && info != null
						&& (e.wifiSsid.equals(info.getSSID()) || e.wifiSsid.equals(info.getBSSID()));
				RunningServer r = findRunning(e.uniqueId);
				if (connected && r == null) {
					r = new RunningServer(serviceAll.this, e);
					r.start();
					runningServers.add(r);
				} else if (!connected && r != null) {
					r.stop();
					runningServers.remove(r);
				}
			}
			reloadList();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new ServiceBinder wrapping this service.
		return new ServiceBinder(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases only locks that are held, since init may have skipped either lock and left it
		// null.
		if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
		if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
		// unregisterReceiver throws IllegalArgumentException when init never registered the
		// receiver, and that exception is swallowed here.
		try {
			unregisterReceiver(networkReceiver);
		} catch (Exception e) { }
	}

	void init() {
		// The flag turns later calls into no-ops, so the locks are taken and the receiver
		// registered once per service instance.
		if (initialized) return;
		initialized = true;
		ActivityHelper settings = new ActivityHelper(this);
		if (settings.getBoolean("keepdevicealive", true)) {
			// keepdevicealivefull picks a screen-bright lock that also keeps the screen lit
			// briefly after release. Otherwise a partial lock keeps only the CPU running, so a
			// fresh install gets the partial lock.
			int flags = settings.getBoolean("keepdevicealivefull", false)
					? PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE : PowerManager.PARTIAL_WAKE_LOCK;
			wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(flags, "proxyserver:alive");
			wakeLock.acquire();
		}
		if (settings.getBoolean("keepwifilock", true)) {
			// Defaults to on: a high-performance Wi-Fi lock keeps the radio active.
			wifiLock = ((WifiManager) getSystemService(WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "proxyserver:wifi");
			wifiLock.acquire();
		}
		// NETWORK_STATE_CHANGED reports Wi-Fi joins and leaves, while CONNECTIVITY_ACTION reports
		// any network change. Only the latter restarts DDNS entries.
		IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, filter);
	}

	void setActivity(viewStart a) {
		// prepareLogView and reloadList check for null, so passing null detaches the screen.
		activity = a;
	}

	// every record is broadcast; the entry's log settings decide what is kept
	void log(ServerEntry entry, String connectionIp, String dataType, String message) {
		// A null IP becomes empty, so the line leaves out the ' - ip' part and the broadcast
		// carries an empty string.
		if (connectionIp == null) connectionIp = "";
		long now = System.currentTimeMillis();
		// A line is kept only when logging is on, and it is skipped when errorLogOnly is set and
		// dataType is "info". A skipped record is still broadcast below.
		if (entry.logEnabled && !(entry.errorLogOnly && dataType.equals("info"))) {
			String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)) + " [" + entry.name + "]"
					+ (connectionIp.equals("") ? "" : " - " + connectionIp) + " - " + message;
			synchronized (logEntries) {
				logEntries.add(line);
				ActivityHelper s = new ActivityHelper(this);
				// Read on every kept line, so a changed maximum applies at once. The default is
				// 500.
				int maxLogItems = s.getInt("maxlogitems", 500);
				if (logEntries.size() > maxLogItems) {
					// Auto-send mails the whole log, newest line included, and then empties it.
					// With maxlogitems 2, MailTest.auto logs a, b and c, sees the third line push
					// the size to 3, and gets all three mailed.
					if (s.getBoolean("mail_autosend", false)) {
						// The text is built inside the lock before clear(), so the mail thread
						// sends that snapshot while the list is emptied.
						final String text = AppUtils.logToText(logEntries);
						final String user = s.getString("mail_username", "youremail@gmail.com");
						final String to = s.getString("mail_to", "");
						final String subject = getString(R.string.app_name) + " - LOG";
						final MailSender sender = new MailSender(s.getString("mail_host", "smtp.gmail.com"),
								s.getInt("mail_port", 465), user, s.getString("mail_password", ""));
						// Sending on its own thread keeps SMTP work from blocking the caller while
						// it holds the log lock.
						new Thread(new Runnable() {
							public void run() {
								sender.send(subject, text, user, to);
							}
						}).start();
						logEntries.clear();
					} else {
						while (logEntries.size() > maxLogItems) logEntries.remove(0);
					}
				}
			}
			// Redraws only when a line was kept.
			refreshLogView();
		}
		// The action is the package_name string plus "update", the action UpdateReceivers listen
		// for.
		Intent i = new Intent(getString(R.string.package_name) + "update");
		// The extras carry the same millisecond time used for the stored line, plus the record's
		// parts unformatted.
		i.putExtra("time", now);
		i.putExtra("from", "serviceAll");
		i.putExtra("server_uniqueid", entry.uniqueId);
		i.putExtra("server_name", entry.name);
		i.putExtra("server_type", entry.type);
		i.putExtra("connection_ip", connectionIp);
		i.putExtra("data_type", dataType);
		i.putExtra("data_message", message);
		sendBroadcast(i);
	}

	// a new view each time: the old one may belong to a destroyed activity
	void prepareLogView() {
		// Uses the attached activity's context when there is one, falling back to the service.
		logView = new TextView(activity != null ? activity : this);
		refreshLogView();
	}

	void setLogFilter(String filter) {
		logFilter = filter;
		refreshLogView();
	}

	String getLogFilter() {
		return logFilter;
	}

	void clearLog() {
		synchronized (logEntries) {
			logEntries.clear();
		}
		// Redraws so the view empties too.
		refreshLogView();
	}

	void handleBootStart() {
		// Starts every startOnBoot entry that is not already running.
		startEntries(true);
	}

	void handleNormalStart() {
		// Only when nothing runs, so reopening the app does not start entries a second time.
		if (runningServers.isEmpty()) startEntries(false);
	}

	private void startEntries(boolean boot) {
		for (ServerEntry e : DataAccess.getInstance().servers) {
			// boot selects startOnBoot; otherwise clearOnStart decides. The findRunning check
			// prevents a second RunningServer for the same uniqueId.
			if ((boot ? e.startOnBoot : e.clearOnStart) && findRunning(e.uniqueId) == null) {
				RunningServer r = new RunningServer(this, e);
				r.start();
				runningServers.add(r);
			}
		}
		reloadList();
	}

	private RunningServer findRunning(String uniqueId) {
		// Linear search by entry uniqueId that returns null when there is no match.
		for (RunningServer r : runningServers) {
			if (r.entry.uniqueId.equals(uniqueId)) return r;
		}
		return null;
	}

	private void reloadList() {
		// Reloading needs a screen, so nothing happens while no activity is attached.
		if (activity != null) DataAccess.getInstance().reloadServers(activity);
	}

	// newest first, only entries containing the filter; set on the main thread
	private void refreshLogView() {
		Runnable update = new Runnable() {
			public void run() {
				// There is nothing to fill until prepareLogView has created a view.
				if (logView == null) return;
				StringBuilder sb = new StringBuilder();
				synchronized (logEntries) {
					// Walks from the end so the newest line comes first, separating lines with
					// newlines and leaving none trailing.
					for (int i = logEntries.size() - 1; i >= 0; i--) {
						if (!logEntries.get(i).contains(logFilter)) continue;
						if (sb.length() > 0) sb.append("\n");
						sb.append(logEntries.get(i));
					}
				}
				logView.setText(sb.toString());
			}
		};
		// Views may be touched only on the main thread. The update runs directly there and is
		// otherwise posted to the main looper, so the text shows the log as it is when the post
		// runs.
		if (Looper.myLooper() == Looper.getMainLooper()) update.run();
		else new Handler(Looper.getMainLooper()).post(update);
	}
}
