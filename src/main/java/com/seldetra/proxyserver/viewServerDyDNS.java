/*
 * Shows an editing screen for one dynamic DNS server entry, built entirely in code. onCreate reads
 * the entry id from the launching intent and copies the matching entry from DataAccess into the
 * saved* fields. It then builds the form from those values and starts a background thread.
 * onBackPressed compares every widget against that snapshot and asks before leaving when anything
 * differs. saveServer validates the form, rewrites the persisted server list with a fresh entry,
 * reloads DataAccess and closes the screen. The test dialog registers a receiver on updateAction
 * and prepends each matching broadcast to its log text.
 */
package com.seldetra.proxyserver;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import cn.bingly.R;

public class viewServerDyDNS extends Activity {
    LinearLayout contentLayout;
    LinearLayout rootLayout;
    Thread updateThread;
    ActivityHelper settingsStore;
    ViewFactory viewFactory = new ViewFactory();
    ContentLayout dialogHelper = new ContentLayout();
    TextView statusText;
    EditText nameInput;
    EditText usernameInput;
    EditText passwordInput;
    EditText urlInput;
    EditText hostnameInput;
    EditText intervalInput;
    CheckBox useLocalIpCheck;
    CheckBox sslVerifyCheck;
    CheckBox logEnabledCheck;
    CheckBox logErrorsOnlyCheck;
    CheckBox connectivityCheck;
    CheckBox startOnBootCheck;
    CheckBox wifiCheck;
    CheckBox clearOnStartCheck;
    CheckBox sendEvenIfUnchangedCheck;
    EditText wifiNameInput;
    Button ssidButton;
    Button bssidButton;
    Button testButton;
    TextView testLog;
    /**
     * Registered only when the test dialog opens, and it receives on whatever updateAction holds
     * at that moment.
     */
    BroadcastReceiver testReceiver = new UpdateReceiver(this);
    /**
     * onCreate overwrites this initial value with the package_name resource plus "update" before
     * the test dialog can be opened.
     */
    String updateAction = "com.seldetra.serverthreadupdate";
    Spinner urlSpinner;
    /**
     * Parallel to predefinedUrls: the name at index i labels the URL template at index i, and
     * index 0 is the placeholder pair.
     */
    String[] predefinedNames;
    String[] predefinedUrls;
    RunningServer serverTask = null;
    /**
     * An empty string marks a new server; otherwise it is the id of the entry being edited and is
     * used to find, skip and remove that entry.
     */
    String serverUniqueId = "";
    /**
     * The saved* fields and intervalMinutes snapshot the stored entry, or keep these defaults for
     * a new server; onBackPressed compares the widgets against them.
     */
    String savedName = "";
    String savedUsername = "";
    String savedPassword = "";
    String savedHostname = "";
    String savedUrl = "";
    int savedUrlIndex = 0;
    /**
     * Stays 5 when no stored entry matches, and it also serves as the starting value of the
     * interval field.
     */
    int intervalMinutes = 5;
    boolean savedUseLocalIp = false;
    boolean savedSslVerify = true;
    boolean savedLogEnabled = true;
    boolean savedLogErrorsOnly = false;
    boolean savedStartOnBoot = false;
    boolean savedWifiEnabled = false;
    boolean savedConnectivity = false;
    boolean savedClearOnStart = false;
    String savedWifiName = "";
    boolean savedSendEvenIfUnchanged = false;
    int retryCount = 0;

    /**
     * Rebinds the spinner to a new adapter over predefinedNames, moves the selection back to the
     * first item and then runs RefreshUrlsTask.
     */
    public final void updateUrlList() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, predefinedNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        urlSpinner.setAdapter(adapter);
        urlSpinner.setSelection(0);

        // runOnUiThread runs the task at once when called from the UI thread and posts it to the
        // main looper otherwise.
        runOnUiThread(new RefreshUrlsTask(this));
    }

    /**
     * Opens a dialog whose log view is filled by appendTestLog while the receiver stays
     * registered; DialogCloseListener and DialogDismissListener each get the dialog so they can
     * act on it.
     */
    public final void showTestDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setTitle("TEST " + context.getResources().getString(R.string.app_name));
        // Any exception from registerReceiver is swallowed, so the dialog still opens even when
        // registration fails, for example because the receiver is already registered.
        try {
            registerReceiver(testReceiver, new IntentFilter(updateAction));
        } catch (Exception ignored) {
        }

        // wrapLayout holds a ScrollView that holds baseLayout, so a long log plus the close button
        // can scroll inside the dialog.
        LinearLayout baseLayout = viewFactory.createLinearLayout(context);
        LinearLayout wrapLayout = viewFactory.createLinearLayout(context);
        ScrollView scrollView = viewFactory.createScrollView(context);
        scrollView.addView(baseLayout);
        wrapLayout.addView(scrollView);

        // testLog is reassigned on each open, so appendTestLog always writes into the most
        // recently created dialog's view.
        testLog = new TextView(context);
        testLog.setText("Starting test...");
        baseLayout.addView(testLog);

        Button closeButton = new Button(context);
        closeButton.setText("关闭");
        closeButton.setOnClickListener(new DialogCloseListener(this, dialog));
        baseLayout.addView(closeButton);

        dialog.setContentView(wrapLayout);
        dialog.setOnDismissListener(new DialogDismissListener(this, dialog));
        dialog.show();
    }

    /**
     * Turns one update broadcast into a log line. It copies the extras into a map, reads them
     * back, formats the time and prepends the line to testLog.
     */
    public final void appendTestLog(Intent intent) {
        Map<String, String> values = new HashMap<>();
        // getLongExtra yields 0 when "time" is absent, so the line then shows the epoch formatted
        // in the device's time zone.
        values.put("time", String.valueOf(intent.getLongExtra("time", 0)));
        values.put("from", intent.getStringExtra("from"));
        values.put("server_uniqueid", intent.getStringExtra("server_uniqueid"));
        values.put("server_name", intent.getStringExtra("server_name"));
        values.put("server_type", intent.getStringExtra("server_type"));
        values.put("connection_ip", intent.getStringExtra("connection_ip"));
        values.put("data_type", intent.getStringExtra("data_type"));
        values.put("data_message", intent.getStringExtra("data_message"));

        long logTime = 0;
        try {
            // The text came from String.valueOf on a long, so it parses back to the same number;
            // the catch only leaves logTime at 0.
            logTime = Long.parseLong(values.get("time"));
        } catch (Exception ignored) {
        }
        String from = values.get("from");
        String uniqueId = values.get("server_uniqueid");
        String serverName = values.get("server_name");
        String serverType = values.get("server_type");
        String connectionIp = values.get("connection_ip");
        String dataType = values.get("data_type");
        String dataMessage = values.get("data_message");

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // DateFormat.format accepts the boxed Long as milliseconds since the epoch.
        String timeText = formatter.format(logTime);
        // Only broadcasts whose server_name starts with "TEST " are logged, which is the same
        // prefix the dialog title uses; all other broadcasts are dropped.
        if (serverName.startsWith("TEST ")) {
            // The new line goes before the existing text, so the newest message is on top.
            String existing = testLog.getText().toString();
            // The IP segment appears only when connection_ip is non-empty; for example, name "TEST
            // a", IP empty and message "ok" give "<time> [TEST a] - ok".
            if (connectionIp.equals("")) {
                testLog.setText(timeText + " [" + serverName + "] - " + dataMessage + "\n" + existing);
            } else {
                testLog.setText(timeText + " [" + serverName + "] - " + connectionIp + " - " + dataMessage + "\n" + existing);
            }
        }
    }

    /**
     * Runs the checks in a fixed order (URL, name, name clash, interval) and shows the first
     * failure in a message. Nothing is written unless all of them pass.
     */
    public final void saveServer() {
        // Only the trimmed text is tested for emptiness, so a URL made of spaces is rejected.
        String url = urlInput.getText().toString().trim();
        if (url.equals("")) {
            AppUtils.showMessage(this, "Error", "You need to fill in an URL manually or select one from the predefined list.");
        } else {
            String name = nameInput.getText().toString();
            if (name.equals("")) {
                AppUtils.showMessage(this, "Error", "You need to fill in a name for the server.");
            } else {
                // Names are compared case-insensitively against the loaded servers. The entry with
                // the id being edited is skipped, so an existing "Home" can be saved as "home"
                // while another server's name is refused.
                boolean nameExists = false;
                for (ServerEntry entry : DataAccess.getInstance().servers) {
                    if (entry.name.toLowerCase().equals(name.toLowerCase())) {
                        if (!entry.uniqueId.equals(serverUniqueId)) {
                            nameExists = true;
                            break;
                        }
                    }
                }
                // These names are refused whatever their case, with the same message as a name
                // clash.
                if (name.toLowerCase().equals("mail")) {
                    nameExists = true;
                }
                if (name.toLowerCase().equals("ftp")) {
                    nameExists = true;
                }
                if (name.toLowerCase().equals("system")) {
                    nameExists = true;
                }
                if (name.toLowerCase().equals("dydns")) {
                    nameExists = true;
                }
                if (name.toLowerCase().equals("system")) {
                    nameExists = true;
                }
                if (name.toLowerCase().equals("wifi")) {
                    nameExists = true;
                }

                if (nameExists) {
                    AppUtils.showMessage(this, "Error", "The name for the server is already in use or not allowed.");
                } else {
                    // Text that does not parse leaves timeout at 5 and passes; only a parsed value
                    // of 0 or less is rejected.
                    int timeout = 5;
                    try {
                        timeout = Integer.parseInt(intervalInput.getText().toString());
                    } catch (Exception ignored) {
                    }
                    if (timeout <= 0) {
                        AppUtils.showMessage(this, "Error", "The timeout needs to be at least one minute.");
                    } else {
                        // Works on a freshly loaded copy of the persisted list rather than
                        // DataAccess's in-memory list.
                        ServerList serverList = AppUtils.loadServerList(this);
                        // When editing, every entry with the old id is removed through the
                        // iterator, so the new entry replaces the old one instead of joining it;
                        // removing inside a for-each loop would throw
                        // ConcurrentModificationException.
                        if (!serverUniqueId.equals("")) {
                            Iterator<ServerEntry> iterator = serverList.entries.iterator();
                            while (iterator.hasNext()) {
                                ServerEntry entry = iterator.next();
                                if (entry.uniqueId.equals(serverUniqueId)) {
                                    iterator.remove();
                                }
                            }
                        }

                        // The saved entry always gets a newly generated id, also when an existing
                        // server is edited, so serverUniqueId does not carry over.
                        String uniqueId = AppUtils.generateUniqueId();
                        if (DataAccess.getInstance().servers.size() > 0) {
                            // Draws one new id as soon as an existing entry carries a different id
                            for (ServerEntry entry : DataAccess.getInstance().servers) {
                                if (!entry.uniqueId.equals(uniqueId)) {
                                    uniqueId = AppUtils.generateUniqueId();
                                    break;
                                }
                            }
                        }

                        // Parsed again with the same fallback, so the stored interval matches the
                        // value that passed the check above.
                        int interval = 5;
                        try {
                            interval = Integer.parseInt(intervalInput.getText().toString());
                        } catch (Exception ignored) {
                        }

                        // Fields are read straight from the widgets with type "dydns1". The URL is
                        // stored as typed, because the trim was applied only in the emptiness
                        // check, and the spinner position is stored next to it.
                        serverList.entries.add(new ServerEntry(
                                uniqueId,
                                nameInput.getText().toString(),
                                "dydns1",
                                wifiCheck.isChecked(),
                                wifiNameInput.getText().toString(),
                                hostnameInput.getText().toString(),
                                urlInput.getText().toString(),
                                urlSpinner.getSelectedItemPosition(),
                                usernameInput.getText().toString(),
                                passwordInput.getText().toString(),
                                interval,
                                useLocalIpCheck.isChecked(),
                                logEnabledCheck.isChecked(),
                                logErrorsOnlyCheck.isChecked(),
                                startOnBootCheck.isChecked(),
                                connectivityCheck.isChecked(),
                                sslVerifyCheck.isChecked(),
                                clearOnStartCheck.isChecked(),
                                sendEvenIfUnchangedCheck.isChecked()
                        ));

                        // Writes the list first, then reloads DataAccess. super.onBackPressed is
                        // called directly so the unsaved-changes prompt in this class's override
                        // is bypassed.
                        AppUtils.saveServerList(this, serverList);
                        DataAccess.getInstance().reloadServers(this);
                        super.onBackPressed();
                    }
                }
            }
        }
    }

    /**
     * Any field that differs from the snapshot sets hasChanges. All text comparisons are exact, so
     * case or whitespace edits count as changes.
     */
    @Override
    public void onBackPressed() {
        boolean hasChanges = false;
        // Interval text that does not parse is treated as 5, so clearing the field of a server
        // saved with 5 minutes does not count as a change.
        int interval = 5;
        try {
            interval = Integer.parseInt(intervalInput.getText().toString());
        } catch (Exception ignored) {
        }

        if (!urlInput.getText().toString().equals(savedUrl)) {
            hasChanges = true;
        }
        if (!nameInput.getText().toString().equals(savedName)) {
            hasChanges = true;
        }
        if (!wifiNameInput.getText().toString().equals(savedWifiName)) {
            hasChanges = true;
        }
        if (!hostnameInput.getText().toString().equals(savedHostname)) {
            hasChanges = true;
        }
        if (!usernameInput.getText().toString().equals(savedUsername)) {
            hasChanges = true;
        }
        if (!passwordInput.getText().toString().equals(savedPassword)) {
            hasChanges = true;
        }
        if (intervalMinutes != interval) {
            hasChanges = true;
        }
        if (useLocalIpCheck.isChecked() != savedUseLocalIp) {
            hasChanges = true;
        }
        if (savedWifiEnabled != wifiCheck.isChecked()) {
            hasChanges = true;
        }
        if (savedStartOnBoot != startOnBootCheck.isChecked()) {
            hasChanges = true;
        }
        if (savedLogEnabled != logEnabledCheck.isChecked()) {
            hasChanges = true;
        }
        if (savedLogErrorsOnly != logErrorsOnlyCheck.isChecked()) {
            hasChanges = true;
        }
        if (savedSslVerify != sslVerifyCheck.isChecked()) {
            hasChanges = true;
        }
        if (savedConnectivity != connectivityCheck.isChecked()) {
            hasChanges = true;
        }
        if (savedClearOnStart != clearOnStartCheck.isChecked()) {
            hasChanges = true;
        }
        if (savedSendEvenIfUnchanged != sendEvenIfUnchangedCheck.isChecked()) {
            hasChanges = true;
        }

        // With nothing changed the activity closes at once through the platform's default back
        // handling.
        if (!hasChanges) {
            super.onBackPressed();
        } else {
            // Asks whether to save, with the yes and no actions in SaveConfirmListener and
            // DiscardChangesListener. Because the dialog is cancelable, backing out of it leaves
            // the user on the form.
            new android.app.AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("是否保存设置？")
                    .setPositiveButton("是", new SaveConfirmListener(this))
                    .setNegativeButton("否", new DiscardChangesListener(this))
                    .setCancelable(true)
                    .create()
                    .show();
        }
    }

    /**
     * Loads the entry being edited, builds the whole form from the saved* values and starts the
     * background update thread. Widgets are created here, so the other methods assume onCreate has
     * run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which happens at the end of this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        settingsStore = new ActivityHelper(this);
        // The launching intent must carry extras with "_server_uniqueid"; an empty value opens the
        // form for a new server.
        serverUniqueId = getIntent().getExtras().getString("_server_uniqueid");

        retryCount = 0;
        // From here on, updateAction is the action the test receiver listens for.
        updateAction = getResources().getString(R.string.package_name) + "update";

        // Load saved data
        if (!serverUniqueId.equals("")) {
            for (ServerEntry entry : DataAccess.getInstance().servers) {
                if (entry.uniqueId.equals(serverUniqueId)) {
                    savedName = entry.name;
                    savedUsername = entry.username;
                    savedPassword = entry.password;
                    savedHostname = entry.hostname;
                    savedUrl = entry.url;
                    savedUrlIndex = entry.urlIndex;
                    intervalMinutes = entry.timeoutMinutes;
                    savedUseLocalIp = entry.useLocalIp;
                    savedLogEnabled = entry.logEnabled;
                    savedLogErrorsOnly = entry.errorLogOnly;
                    savedStartOnBoot = entry.startOnBoot;
                    savedWifiEnabled = entry.wifiConnect;
                    savedWifiName = entry.wifiSsid;
                    savedConnectivity = entry.connectivity;
                    savedSslVerify = entry.sslVerify;
                    savedClearOnStart = entry.clearOnStart;
                    savedSendEvenIfUnchanged = entry.sendEvenIfUnchanged;
                }
            }
        }

        // rootLayout carries the background and a ScrollView around contentLayout, which receives
        // every row below in display order.
        contentLayout = viewFactory.createLinearLayout(this);
        rootLayout = viewFactory.createLinearLayout(this);
        rootLayout.setBackgroundResource(R.drawable.bg_repeat_3_xml);
        ScrollView scrollView = viewFactory.createScrollView(this);
        scrollView.addView(contentLayout);
        rootLayout.addView(scrollView);

        contentLayout.addView(viewFactory.createLabel(this, "名字"));
        nameInput = viewFactory.createEditText(this, savedName);
        contentLayout.addView(nameInput);

        contentLayout.addView(viewFactory.createLabel(this, "Select Dynamic DNS url"));
        urlSpinner = new Spinner(this);
        // Both arrays have 16 items, and index 0 of each is a placeholder ("--Select predefined--"
        // and "custom").
        predefinedNames = new String[]{
                "--Select predefined--",
                "ChangeIP",
                "DNSdynamic",
                "DNSexit",
                "DNSMadeEasy",
                "DNS-O-Matic",
                "DNSPark",
                "DtDNS",
                "DynDNS",
                "easyDNS",
                "eNom",
                "HE.net",
                "Joker",
                "Namecheap",
                "No-IP",
                "ZoneEdit"
        };
        // The templates contain %hostname%, %ip% and in some cases %username% and %password%
        // tokens; this class stores the chosen text with the tokens still in it.
        predefinedUrls = new String[]{
                "custom",
                "https://nic.changeip.com/nic/update?hostname=%hostname%&myip=%ip%&backupMX=",
                "https://www.dnsdynamic.org/api/?hostname=%hostname%&myip=%ip%",
                "https://www.dnsexit.com/RemoteUpdate.sv?login=%username%&password=%password%&host=%hostname%&myip=%ip%",
                "https://cp.dnsmadeeasy.com/servlet/updateip?username=%username%&password=%password%&id=%hostname%&ip=%ip%",
                "https://updates.dnsomatic.com/nic/update?hostname=%hostname%&myip=%ip%&wildcard=NOCHG&mx=NOCHG&backmx=NOCHG",
                "http://www.dnspark.com/visitors/update.html?mx=ON&mxpri=5&myip=%ip%&hostname=%hostname%",
                "https://www.dtdns.com/api/autodns.cfm?id=%hostname%&pw=%password%&ip=%ip%&client=dd-wrt",
                "https://members.dyndns.org/nic/update?hostname=%hostname%&myip=%ip%&wildcard=NOCHG&mx=NOCHG&backmx=NOCHG",
                "https://members.easydns.com/dyn/dyndns.php?hostname=%hostname%&myip=%ip%",
                "http://dynamic.name-services.com/interface.asp?command=setdnshost&zone=%hostname%&domainpassword=%password%&address=%ip%",
                "http://dyn.dns.he.net/nic/update?hostname=%hostname%&myip=%ip%",
                "https://svc.joker.com/nic/update?username=%username%&password=%password%&myip=%ip%&hostname=%hostname%",
                "https://dynamicdns.park-your-domain.com/update?host=%hostname%&domain=%hostname%&password=%password%&ip=%ip%",
                "https://dynupdate.no-ip.com/nic/update?hostname=%hostname%&myip=%ip%",
                "https://dynamic.zoneedit.com/auth/dynamic.html?host=%hostname%&dnsto=%ip%"
        };
        // The selection starts at 0 whatever savedUrlIndex holds, and the spinner is hidden with
        // GONE, so it takes no space until made visible.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, predefinedNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        urlSpinner.setAdapter(adapter);
        urlSpinner.setSelection(0);
        urlSpinner.setOnItemSelectedListener(new UrlSelectListener(this));
        urlSpinner.setVisibility(View.GONE);
        contentLayout.addView(urlSpinner);

        // Starts visible with "loading..." and is placed right above the URL field.
        statusText = viewFactory.createTextView(this, "loading...");
        statusText.setVisibility(View.VISIBLE);
        contentLayout.addView(statusText);
        // This text field, not the spinner, is what saveServer validates and stores as the URL.
        urlInput = viewFactory.createEditText(this, savedUrl);
        contentLayout.addView(urlInput);

        LinearLayout helpRow = viewFactory.createHorizontalLayout(this);
        Button helpButton = viewFactory.createButton(this);
        helpButton.setText("Help");
        helpButton.setOnClickListener(new HelpClickListener(this));
        helpRow.addView(helpButton);
        helpRow.addView(viewFactory.createSpacer(this));
        contentLayout.addView(helpRow);

        contentLayout.addView(viewFactory.createLabel(this, "Update every (minutes)"));
        // Prefilled with intervalMinutes, the same value onBackPressed compares against.
        intervalInput = viewFactory.createNumberEdit(this, intervalMinutes, 1);
        contentLayout.addView(intervalInput);
        contentLayout.addView(viewFactory.createLabel(this, "Hostname"));
        hostnameInput = viewFactory.createEditText(this, savedHostname);
        contentLayout.addView(hostnameInput);
        contentLayout.addView(viewFactory.createLabel(this, "Username"));
        usernameInput = viewFactory.createEditText(this, savedUsername);
        contentLayout.addView(usernameInput);
        contentLayout.addView(viewFactory.createLabel(this, "Password"));
        passwordInput = viewFactory.createEditText(this, savedPassword);
        // Masks the password on screen; the text read back by saveServer and onBackPressed is
        // unmasked.
        passwordInput.setTransformationMethod(android.text.method.PasswordTransformationMethod.getInstance());
        contentLayout.addView(passwordInput);

        // Each checkbox starts from its snapshot value so that an untouched form reports no
        // changes on back.
        sendEvenIfUnchangedCheck = viewFactory.createCheckBox(this, "Send update even if IP did not change", savedSendEvenIfUnchanged);
        contentLayout.addView(sendEvenIfUnchangedCheck);
        useLocalIpCheck = viewFactory.createCheckBox(this, "Update with local IP instead of public IP", savedUseLocalIp);
        contentLayout.addView(useLocalIpCheck);
        sslVerifyCheck = viewFactory.createCheckBox(this, "Enable SSL certificate verification (when SSL is used)", savedSslVerify);
        sslVerifyCheck.setOnCheckedChangeListener(new SslCheckListener(this));
        contentLayout.addView(sslVerifyCheck);
        connectivityCheck = viewFactory.createCheckBox(this, "Update when connectivity changes (for example WIFI)", savedConnectivity);
        contentLayout.addView(connectivityCheck);
        logEnabledCheck = viewFactory.createCheckBox(this, "启用日志记录", savedLogEnabled);
        logEnabledCheck.setOnCheckedChangeListener(new LogCheckListener(this));
        contentLayout.addView(logEnabledCheck);
        logErrorsOnlyCheck = viewFactory.createCheckBox(this, "只记录错误日志", savedLogErrorsOnly);
        contentLayout.addView(logErrorsOnlyCheck);
        // Logging-errors-only starts disabled when logging was off in the saved entry;
        // LogCheckListener is attached to the logging checkbox above.
        if (!savedLogEnabled) {
            logErrorsOnlyCheck.setEnabled(false);
        }
        startOnBootCheck = viewFactory.createCheckBox(this, "开机启动", savedStartOnBoot);
        startOnBootCheck.setOnCheckedChangeListener(new StartOnBootListener(this));
        contentLayout.addView(startOnBootCheck);
        clearOnStartCheck = viewFactory.createCheckBox(this, "程序启动时直接清除", savedClearOnStart);
        clearOnStartCheck.setOnCheckedChangeListener(new ClearOnStartListener(this));
        contentLayout.addView(clearOnStartCheck);
        wifiCheck = viewFactory.createCheckBox(this, "Start when connected to selected wifi network and stop when disconnected", savedWifiEnabled);
        wifiCheck.setOnCheckedChangeListener(new WifiCheckListener(this));
        contentLayout.addView(wifiCheck);
        wifiNameInput = viewFactory.createEditText(this, savedWifiName);
        contentLayout.addView(wifiNameInput);

        LinearLayout wifiRow = viewFactory.createHorizontalLayout(this);
        ssidButton = viewFactory.createButton(this);
        ssidButton.setText("获取当前SSID");
        ssidButton.setOnClickListener(new SsidClickListener(this));
        wifiRow.addView(ssidButton);
        bssidButton = viewFactory.createButton(this);
        bssidButton.setText("获取当前BSSID");
        bssidButton.setOnClickListener(new BssidClickListener(this));
        wifiRow.addView(bssidButton);
        contentLayout.addView(wifiRow);

        // The wifi name field and both lookup buttons start disabled when the wifi option was
        // saved off; WifiCheckListener is attached to that checkbox.
        if (!savedWifiEnabled) {
            wifiNameInput.setEnabled(false);
            ssidButton.setEnabled(false);
            bssidButton.setEnabled(false);
        }

        contentLayout.addView(viewFactory.createLabel(this, "Test settings"));
        LinearLayout testRow = viewFactory.createHorizontalLayout(this);
        testButton = viewFactory.createButton(this);
        testButton.setText("Test");
        // TestClickListener gets this activity, so it can open the dialog built by showTestDialog.
        testButton.setOnClickListener(new TestClickListener(this));
        testRow.addView(testButton);
        testRow.addView(viewFactory.createSpacer(this));
        contentLayout.addView(testRow);

        // The content is set before the thread starts, so UpdateRunnable runs with every widget
        // field already assigned.
        setContentView(rootLayout);
        updateThread = new Thread(new UpdateRunnable(this));
        updateThread.start();
    }
}
