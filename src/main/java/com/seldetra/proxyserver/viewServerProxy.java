/*
 * Edits one proxy server's settings on a screen built entirely in code. onCreate takes the server
 * id from the intent extras and copies the matching DataAccess server entry into the original*
 * fields. It then builds a TabHost with settings, IP and rules tabs, and loads that server's
 * allowed IPs and rules into the DataAccess singleton, where the IP and rule editors change them
 * in place. onBackPressed compares the widgets with the original* snapshot to decide whether to
 * leave at once or ask through a dialog. saveServer validates the form, swaps the stored entry for
 * a new one and writes the list back through AppUtils.
 */
package com.seldetra.proxyserver;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.net.ServerSocket;
import java.util.Iterator;

public class viewServerProxy extends Activity {
	
	ViewFactory viewFactory = new ViewFactory();
	ContentLayout contentLayout = new ContentLayout();
	
	/**
	 * Root, settings and tab-content containers; rootLayout holds the TabHost and becomes the
	 * activity's content view.
	 */
	LinearLayout rootLayout, settingsLayout, ipLayout, ipTabLayout, rulesLayout;
	ActivityHelper activityHelper;
	
	//ip tab button bar
	LinearLayout topButtonBar;
	LinearLayout topButtonRow;
	//rules tab button bar
	LinearLayout ruleButtonBar;
	LinearLayout ruleButtonRow;
	//tabs
	TabHost.TabSpec settingsTab;
	TabHost.TabSpec ipTab;
	TabHost.TabSpec rulesTab;
	/**
	 * Built in onCreate; refreshTabs clears it and re-adds the three specs below as the checkboxes
	 * allow.
	 */
	TabHost tabHost;
	
	ListView ipListView;
	ListView ruleListView;
	
	//tab options.
	EditText nameEdit, portEdit, timeoutEdit, forwardHostEdit, forwardPortEdit, wifiSsidEdit;
	CheckBox allowIpCheck, logCheck, errorLogOnlyCheck, shakeOnConnectCheck, httpsCheck, keepAliveCheck, forwardCheck, autoStartCheck, wifiDisconnectCheck, clearOnStartCheck;
	Button ssidButton, bssidButton;
	
	/**
	 * Id of the server being edited, read from the "_server_uniqueid" extra. An empty string means
	 * a new server, which skips the snapshot copy in onCreate and the removal step in saveServer.
	 */
	String serverUniqueId = "";
	String originalName = "";
	/**
	 * The original* values are the snapshot that onBackPressed compares against. These
	 * initializers are the defaults a new server starts with, and onCreate overwrites them from
	 * the stored entry when editing.
	 */
	int originalPort = 8081;
	boolean originalAllowIp = false;
	boolean originalLogEnabled = true;
	boolean originalErrorOnly = false;
	boolean originalShakeOnConnect = false;
	boolean originalVerifyHeaders = false;
	boolean originalHttps = true;
	boolean originalKeepAlive = true;
	int originalTimeout = 10;
	boolean originalForward = false;
	String originalForwardHost = "";
	int originalForwardPort = 80;
	boolean originalAutoStart = false;
	boolean originalWifiDisconnect = false;
	String originalSsid = "";
	boolean originalClearOnStart = false;
	int ipListPosition = 0;
	int ruleListPosition = 0;
	
	/**
	 * Rebuilds the tab strip from the checkboxes: the settings tab always, the IP tab only while
	 * allowIpCheck is checked, and the rules tab only while forwardCheck is unchecked. Clearing
	 * first keeps a tab from being added twice on a repeat call.
	 */
	public final void refreshTabs() {
        tabHost.clearAllTabs();
         
        // tabs
        tabHost.addTab(settingsTab);
        if (allowIpCheck.isChecked()) tabHost.addTab(ipTab);
        // Forwarding and the rules tab exclude each other here. The forward host and port fields
        // are enabled only while forwarding is on, so with it off they still show but cannot be
        // edited.
        if (!forwardCheck.isChecked()) {
        	tabHost.addTab(rulesTab);
        	forwardHostEdit.setEnabled(false);
        	forwardPortEdit.setEnabled(false);
        } else {
        	forwardHostEdit.setEnabled(true);
        	forwardPortEdit.setEnabled(true);
        }
    }
	
	/**
	 * Gets a port by binding to port 0, which makes the system assign a free ephemeral port. It
	 * writes that number into portEdit and closes the socket so the port is released again; any
	 * exception writes 8081 instead.
	 */
	public final void pickFreePort() { 
		try {
			ServerSocket temp = new ServerSocket(0);
			temp.setReuseAddress(true);
			portEdit.setText(temp.getLocalPort() + "");
			temp.close();
		}catch(Exception e) {
			portEdit.setText("8081");
		}
	}

	/**
	 * Checks run in a fixed order, and the first failure shows a message and returns with nothing
	 * saved: forward host, empty name, name clash, reserved names, empty allowed-IP list, port
	 * availability, then a port clash with another server.
	 */
	public final void saveServer() {
		//read the current servers
		ServerList servers = AppUtils.loadServerList(this);
		
		// trim makes a host made only of spaces count as empty.
		if (forwardCheck.isChecked() && forwardHostEdit.getText().toString().trim().equals("")) {
			AppUtils.showMessage(this, "Error", "You need to fill in a forward host name or uncheck the forward option.");
			return;
		}
		
		String tmpName=nameEdit.getText().toString();
		
		if (tmpName.equals("")) {
			AppUtils.showMessage(this, "Error", "You need to fill in a name for the server.");
			return;
		}
		
		// The name comparison is case-insensitive and skips the entry being edited. Keeping a
		// server's own name passes, while "Proxy" clashes with another server named "proxy".
		boolean foundName=false;
		for(ServerEntry entry: DataAccess.getInstance().servers) {
			if (entry.name.toLowerCase().equals(tmpName.toLowerCase()) && !entry.uniqueId.equals(serverUniqueId)) {
				foundName=true;
				break;
			}
		}
		// These fixed names are refused whatever other servers exist, and the lowercase comparison
		// rejects "Mail" or "WIFI" as well.
		if (tmpName.toLowerCase().equals("mail") || tmpName.toLowerCase().equals("ftp") || tmpName.toLowerCase().equals("system") || 
				tmpName.toLowerCase().equals("dydns") || tmpName.toLowerCase().equals("system") || tmpName.toLowerCase().equals("wifi")) foundName=true;
		if (foundName) {
			AppUtils.showMessage(this, "Error", "The name for the server is already in use or not allowed.");
			return;
		}

		
		// Uses the allowed-IP list held by DataAccess, which loadAllowedIps fills in onCreate and
		// viewServerProxyAllowIP edits. Turning the IP restriction on requires at least one entry.
		if (allowIpCheck.isChecked() && DataAccess.getInstance().allowedIps.size()==0) {
			AppUtils.showMessage(this, "Error", "You need to add at least one IP before you can save.");
			return;
		}
		
		//check the port
		int portnum=8081;
		// A field that does not parse, such as empty text, falls back to 8081, and that number is
		// what gets checked.
		try { portnum = Integer.parseInt(portEdit.getText().toString()); } catch(Exception e) { }
		
		if (!AppUtils.isPortAvailable(portnum)) {
			AppUtils.showMessage(this, "Error", "The port you entered is not valid, try another one (this normally happens because Android doesn't allow a server on that port or another app is using the port).");
			return;
		}
		
		//check for port
		boolean foundPort=false;
		// Port clashes are checked against the list just loaded through AppUtils, not the
		// DataAccess copy, again skipping this server's own entry.
		for(ServerEntry entry: servers.entries) {
			if (entry.uniqueId.equals(serverUniqueId)) continue;
			if (entry.port==portnum) {
				foundPort=true;break;
			}
		}
		
		if (foundPort) {
			AppUtils.showMessage(this, "Error", "The port you entered is already in use by another server, try another one.");
			return;
		}
		
		//remove the current if needed
		if (!serverUniqueId.equals("")) {
			// Editing removes the old entry by id, and the saved entry is then added fresh with a
			// newly generated id, so an edited server does not keep its previous id.
			Iterator<ServerEntry> iterator = servers.entries.iterator();
			 while (iterator.hasNext()) {
				 ServerEntry entry = iterator.next();
			 	if (entry.uniqueId.equals(serverUniqueId)) iterator.remove();
			 }
		}
			
		// The candidate id is checked against DataAccess's server list. On a match, one
		// replacement is generated and the scan stops.
		String tmpUniqId = AppUtils.generateUniqueId();
		if (DataAccess.getInstance().servers.size()>0) {
			Iterator<ServerEntry> iter = DataAccess.getInstance().servers.iterator();
			while (iter.hasNext()) {
				ServerEntry entry = iter.next();
				// if unique id exists, create a new id
				if (entry.uniqueId.equals(tmpUniqId)) {
					tmpUniqId = AppUtils.generateUniqueId();
					break;
				}
			}
		}
		
		String tmpname=nameEdit.getText().toString();
		String forwardhost=forwardHostEdit.getText().toString();
		// Each number reparses its own field with its own fallback (port 8081, timeout 10, forward
		// port 8081), matching the fallbacks onBackPressed uses.
		int forwardport = 8081;
		try { forwardport=Integer.parseInt(forwardPortEdit.getText().toString()); } catch(Exception e) { }
		String wifiSsid=wifiSsidEdit.getText().toString();
		int port=8081;
		try { port=Integer.parseInt(portEdit.getText().toString()); } catch(Exception e) { }
		int timeout=10;
		try { timeout=Integer.parseInt(timeoutEdit.getText().toString()); } catch(Exception e) { }
		
		// The allowed IP and rule lists come from DataAccess as they are now, including any edits
		// made on the IP and rules tabs during this session.
		ServerEntry entry = new ServerEntry(tmpUniqId, tmpname, "proxy1", 
				wifiDisconnectCheck.isChecked(), wifiSsid, port, logCheck.isChecked(), errorLogOnlyCheck.isChecked(), 
				allowIpCheck.isChecked(), shakeOnConnectCheck.isChecked(), autoStartCheck.isChecked(), httpsCheck.isChecked(), 
				keepAliveCheck.isChecked(), timeout, forwardCheck.isChecked(), forwardhost, forwardport, DataAccess.getInstance().allowedIps, 
				DataAccess.getInstance().proxyRules, clearOnStartCheck.isChecked());
		
		servers.entries.add(entry);
		
		AppUtils.saveServerList(this, servers);
		
		// reloadServers runs only after saveServerList, so it is called once the new list has been
		// written.
		DataAccess.getInstance().reloadServers(this);
		// Goes straight to Activity's back handling and bypasses this class's override, so a
		// successful save closes the screen without the unsaved-changes dialog.
		super.onBackPressed();
	}
	
	/**
	 * Leaves at once when every settings widget still matches the snapshot. Otherwise it shows a
	 * cancelable dialog whose buttons are wired to SaveOnPositiveListener and
	 * DiscardOnNegativeListener. Only the settings fields are compared; the IP and rule lists are
	 * not part of this check.
	 */
	@Override
    public void onBackPressed() {
		// Uses the same fallbacks as saveServer. For a new server, an emptied port field reads as
		// 8081, equals the default originalPort and counts as unchanged.
		int portnum=8081;
		try { portnum = Integer.parseInt(portEdit.getText().toString()); } catch(Exception e) { }
		
		int timeout=10;
		try { timeout=Integer.parseInt(timeoutEdit.getText().toString()); } catch(Exception e) { }
		
		int forwardport=8081;
		try { forwardport = Integer.parseInt(forwardPortEdit.getText().toString()); } catch(Exception e) { }
		
    	if (
				nameEdit.getText().toString().equals(originalName) &&
				wifiSsidEdit.getText().toString().equals(originalSsid) &&
				originalPort==portnum &&
				originalHttps==httpsCheck.isChecked() &&
				originalAllowIp==allowIpCheck.isChecked() &&
				originalKeepAlive==keepAliveCheck.isChecked() &&
				timeout==originalTimeout &&
				originalForward==forwardCheck.isChecked() &&
				forwardHostEdit.getText().toString().equals(originalForwardHost) &&
				forwardport==originalForwardPort &&
				originalLogEnabled==logCheck.isChecked() &&
				originalErrorOnly==errorLogOnlyCheck.isChecked() &&
				originalShakeOnConnect==shakeOnConnectCheck.isChecked() &&
				originalWifiDisconnect==wifiDisconnectCheck.isChecked() &&
				!originalVerifyHeaders &&
				originalAutoStart==autoStartCheck.isChecked() &&
				originalClearOnStart==clearOnStartCheck.isChecked()
		) {
			super.onBackPressed();
		} else {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("是否保存设置？").setPositiveButton("是", new SaveOnPositiveListener(this)).setNegativeButton("否", new DiscardOnNegativeListener(this)).setCancelable(true).create().show();
		}
    }
	
	/**
	 * Builds the screen in a fixed order: snapshot, tab host, settings widgets, IP tab, rules tab
	 * and tab specs, then the data loads and ad requests.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdView bottomadView= null;
		AdView topadView= null;
		
		// requestWindowFeature has to come before setContentView, which happens further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		activityHelper = new ActivityHelper(this);
		
		//retrieve the server id
		serverUniqueId = this.getIntent().getExtras().getString("_server_uniqueid");
		
		// getExtras is used without a null check, so the starting Intent must carry a Bundle with
		// this key.
		if (!serverUniqueId.equals("")) {
			// The loop does not break, so if several entries shared the id, the last one's values
			// would end up in the snapshot.
			for(ServerEntry entry: DataAccess.getInstance().servers) { 
				if (entry.uniqueId.equals(serverUniqueId)) {
					originalName = entry.name;
					originalPort = entry.port;
					originalLogEnabled = entry.logEnabled;
					originalErrorOnly = entry.errorLogOnly;
					originalShakeOnConnect = entry.vibrateOnConnect;
					originalHttps = entry.allowHttps;
					originalKeepAlive = entry.keepAlive;
					originalTimeout = entry.timeout;
					originalForward = entry.forwardAll;
					originalForwardHost = entry.forwardHost;
					originalForwardPort = entry.forwardPort;
					originalAutoStart = entry.startOnBoot;
					// The snapshot fields do not all share the entry's names;
					// originalWifiDisconnect comes from wifiConnect and originalShakeOnConnect
					// from vibrateOnConnect.
					originalWifiDisconnect = entry.wifiConnect;
					originalSsid = entry.wifiSsid;
					originalAllowIp = entry.allowedIpsOnly;
					originalClearOnStart = entry.clearOnStart;
				}
			}
		}
		
		//layouts
		rootLayout = viewFactory.createLinearLayout(this);
		rootLayout.setBackgroundResource(cn.bingly.R.drawable.bg_repeat_3_xml);

		//tab host
		tabHost = new TabHost(this, null);
	      
        // The TabHost is created without XML, so its children must carry the framework ids
        // android.R.id.tabs and android.R.id.tabcontent before setup is called, because setup
        // looks them up by those ids.
        LinearLayout tabLayout = new LinearLayout(this);
        tabLayout.setOrientation(LinearLayout.VERTICAL);
        tabHost.addView(tabLayout);
         
        TabWidget tabs = new TabWidget(this);
        tabs.setId(android.R.id.tabs);
        tabLayout.addView(tabs);
         
        FrameLayout tabcontent= new FrameLayout(this);
        tabcontent.setId(android.R.id.tabcontent);
        tabcontent.setPadding(5,5,5,5);
        tabLayout.addView(tabcontent);
        
        tabHost.setup();
        
        //settings tab
        settingsLayout = viewFactory.createLinearLayout(this);
        ipLayout = viewFactory.createLinearLayout(this);
        // settingsLayout sits inside a ScrollView inside ipLayout, so the long form can scroll.
        ScrollView scrollSettings = viewFactory.createScrollView(this);
        scrollSettings.addView(settingsLayout);
        ipLayout.addView(scrollSettings);
        
        settingsLayout.addView(viewFactory.createLabel(this, "名称"));
        nameEdit = viewFactory.createEditText(this, originalName);
        settingsLayout.addView(nameEdit);
        
        settingsLayout.addView(viewFactory.createLabel(this, "端口"));
        // Each widget starts from its snapshot value, so an untouched form compares equal in
        // onBackPressed.
        portEdit = viewFactory.createNumberEdit(this, originalPort, 1);
        settingsLayout.addView(portEdit);
        
        LinearLayout randomPortRow = viewFactory.createHorizontalLayout(this);
        
        Button randomPortButton = viewFactory.createButton(this);
        randomPortButton.setText("生成随机端口");
        randomPortButton.setOnClickListener(new RandomPortClickListener(this));
        randomPortRow.addView(randomPortButton);
        randomPortRow.addView(viewFactory.createSpacer(this));
        randomPortRow.addView(viewFactory.createSpacer(this));
        settingsLayout.addView(randomPortRow);
        
        allowIpCheck = viewFactory.createCheckBox(this, "只允许设置中添加的IP", originalAllowIp);
        settingsLayout.addView(allowIpCheck);
        allowIpCheck.setOnCheckedChangeListener(new AllowIpCheckListener(this));
        
        shakeOnConnectCheck = viewFactory.createCheckBox(this, "有新连接时抖动", originalShakeOnConnect);
        settingsLayout.addView(shakeOnConnectCheck);
        
        logCheck = viewFactory.createCheckBox(this, "启用日志记录", originalLogEnabled);
        logCheck.setOnCheckedChangeListener(new LogCheckListener2(this));
        settingsLayout.addView(logCheck);
        
        errorLogOnlyCheck = viewFactory.createCheckBox(this, "只记录错误日志", originalErrorOnly);
        settingsLayout.addView(errorLogOnlyCheck);
        // Error-only logging starts disabled when logging was off. The WiFi text field and both
        // SSID buttons likewise start disabled while the WiFi option was off.
        if (!originalLogEnabled) errorLogOnlyCheck.setEnabled(false);
        
        httpsCheck = viewFactory.createCheckBox(this, "允许HTTPS请求", originalHttps);
        settingsLayout.addView(httpsCheck);
        httpsCheck.setOnCheckedChangeListener(new HttpsCheckListener(this));
        
        settingsLayout.addView(viewFactory.createLabel(this, "超时(秒)"));
        timeoutEdit = viewFactory.createNumberEdit(this, originalTimeout, 1);
        settingsLayout.addView(timeoutEdit);
        
        keepAliveCheck = viewFactory.createCheckBox(this, "保持连接", originalKeepAlive);
        settingsLayout.addView(keepAliveCheck);
        
        // The description is added before the checkbox, so it appears above it in the form.
        forwardCheck = viewFactory.createCheckBox(this, "将所有请求转发给同一主机", originalForward);
        settingsLayout.addView(viewFactory.createDescription(this, "当读取禁用请求并提取目标主机时，只需要获取、发布和连接方法来工作。当这个选项被启用的请求将立即被转发，它将为更多的协议。(百度翻译)"));
        forwardCheck.setOnCheckedChangeListener(new ForwardCheckListener(this));
        settingsLayout.addView(forwardCheck);
        
        settingsLayout.addView(viewFactory.createLabel(this, "转发主机"));
        forwardHostEdit = viewFactory.createEditText(this, originalForwardHost);
        settingsLayout.addView(forwardHostEdit);
        
        settingsLayout.addView(viewFactory.createLabel(this, "转发端口"));
        forwardPortEdit = viewFactory.createNumberEdit(this, originalForwardPort, 1);
        settingsLayout.addView(forwardPortEdit);
        
        autoStartCheck = viewFactory.createCheckBox(this, "开机启动", originalAutoStart);
        autoStartCheck.setOnCheckedChangeListener(new BootOptionListener(this));
        settingsLayout.addView(autoStartCheck);
        
        clearOnStartCheck = viewFactory.createCheckBox(this, "程序启动时直接清除", originalClearOnStart);
        clearOnStartCheck.setOnCheckedChangeListener(new StartOnOpenListener(this));
        settingsLayout.addView(clearOnStartCheck);
        
        wifiDisconnectCheck = viewFactory.createCheckBox(this, "启动服务器时，连接到WiFi网络，选择停止时，断开", originalWifiDisconnect);
        wifiDisconnectCheck.setOnCheckedChangeListener(new WifiCheckListener2(this));
        settingsLayout.addView(wifiDisconnectCheck);
        
        wifiSsidEdit = viewFactory.createEditText(this, originalSsid);
        settingsLayout.addView(wifiSsidEdit);
        
        LinearLayout wifilayout = viewFactory.createHorizontalLayout(this);
        
        ssidButton = viewFactory.createButton(this);
        ssidButton.setText("获取当前SSID");
        ssidButton.setOnClickListener(new SsidRetrieveClickListener(this));
        wifilayout.addView(ssidButton);
        
        bssidButton = viewFactory.createButton(this);
        bssidButton.setText("获取当前BSSID");
        bssidButton.setOnClickListener(new BssidClickListener2(this));
        wifilayout.addView(bssidButton);
        
        settingsLayout.addView(wifilayout);
        
        if (!originalWifiDisconnect) {
            wifiSsidEdit.setEnabled(false);
            ssidButton.setEnabled(false);
            bssidButton.setEnabled(false);
        }
        
        //ip tab
    	ipTabLayout = viewFactory.createLinearLayout(this);
    	
        //top button bar
    	topButtonBar = new ButtonBarBuilder().build(this, ipTabLayout, this.getWindowManager());
    	// ButtonBarBuilder returns a bar whose inner row is found by id. The add button sits
    	// between two spacers in that row.
    	topButtonRow = (LinearLayout) topButtonBar.findViewById(cn.bingly.R.id.linearLayout_buttonbar_1);
    	
        topButtonRow.addView(viewFactory.createSpacer(this));
        topButtonRow.addView(viewFactory.createToolbarButton(this, "创建", cn.bingly.R.drawable.add_unsel, cn.bingly.R.drawable.add_sel, new AddIpClickListener(this)));
        topButtonRow.addView(viewFactory.createSpacer(this));
        
        ipTabLayout.addView(topButtonBar);
        
        //ad
        if (DataAccess.getInstance().adsEnabled) {
        	// topadView is created only here, and the later loadAd call sits under the same
        	// adsEnabled flag.
        	LinearLayout layoutAd = new LinearLayout(this);
        	LayoutParams layoutParamsAd = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        	layoutAd.setLayoutParams(layoutParamsAd);
        	layoutAd.setOrientation(LinearLayout.VERTICAL);
        	
        	LinearLayout layoutAdBanner = new LinearLayout(this);
        	LayoutParams layoutBannerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        	layoutBannerParams.gravity = Gravity.CENTER_HORIZONTAL;
        	layoutAdBanner.setLayoutParams(layoutBannerParams);

        	topadView = new AdView(this, AdSize.BANNER, DataAccess.getInstance().adUnitId);
        	layoutAdBanner.addView(topadView);
        	
        	layoutAd.addView(layoutAdBanner);
        	
        	ipTabLayout.addView(layoutAd);
        }
        
        //list view
        DataAccess.getInstance().createAllowedIpListView(this);
        
        // The list view is created on the DataAccess singleton and then read back from it, so
        // createAllowedIpListView must come before this read.
        ipListView = DataAccess.getInstance().allowedIpListView;
        ipListView.setOnItemClickListener(new ProxyItemClickListener(this));
        
        ipTabLayout.addView(ipListView);
        

        //rules tab
    	rulesLayout = viewFactory.createLinearLayout(this);
    	
        //top button bar
        ruleButtonBar = new ButtonBarBuilder().build(this, rulesLayout, this.getWindowManager());
        ruleButtonRow = (LinearLayout) ruleButtonBar.findViewById(cn.bingly.R.id.linearLayout_buttonbar_1);
        
        ruleButtonRow.addView(viewFactory.createSpacer(this));
        ruleButtonRow.addView(viewFactory.createToolbarButton(this, "创建", cn.bingly.R.drawable.add_unsel, cn.bingly.R.drawable.add_sel, new AddRuleClickListener(this)));
        ruleButtonRow.addView(viewFactory.createSpacer(this));
        
        rulesLayout.addView(ruleButtonBar);
        
        //ad
        if (DataAccess.getInstance().adsEnabled) {
        	LinearLayout layoutAd = new LinearLayout(this);
        	LayoutParams layoutParamsAd = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        	layoutAd.setLayoutParams(layoutParamsAd);
        	layoutAd.setOrientation(LinearLayout.VERTICAL);
        	
        	LinearLayout layoutAdBanner = new LinearLayout(this);
        	LayoutParams layoutBannerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        	layoutBannerParams.gravity = Gravity.CENTER_HORIZONTAL;
        	layoutAdBanner.setLayoutParams(layoutBannerParams);

        	bottomadView = new AdView(this, AdSize.BANNER, DataAccess.getInstance().adUnitId);
        	layoutAdBanner.addView(bottomadView);
        	
        	layoutAd.addView(layoutAdBanner);
        	
        	rulesLayout.addView(layoutAd);
        }
        
        //list view
        DataAccess.getInstance().createRuleListView(this);
        
        ruleListView = DataAccess.getInstance().ruleListView;
        ruleListView.setOnItemClickListener(new ServerItemClickListener(this));

        rulesLayout.addView(ruleListView);
        
        //tab specs
        settingsTab = tabHost.newTabSpec("Tsettings");
        // Each spec gets its content from an object given this activity. refreshTabs then adds
        // only the specs that the current checkbox states allow.
        settingsTab.setIndicator("设置");
        settingsTab.setContent(new SettingsTabContent(this));
        
        ipTab = tabHost.newTabSpec("Tip");
        ipTab.setIndicator("IP");
        ipTab.setContent(new IpTabContent(this));
        
        rulesTab = tabHost.newTabSpec("Trules");
        rulesTab.setIndicator("规则");
        rulesTab.setContent(new RulesTabContent(this));
        
        refreshTabs();
        
        //add the tabhost
        rootLayout.addView(tabHost);
        
        setContentView(rootLayout);
        
        // Runs after the layout is set, with the id as read, including the empty id of a new
        // server. For a new server, the InitialRunnable passed to runOnUiThread runs at once,
        // because onCreate is already on the UI thread.
        DataAccess.getInstance().loadAllowedIps(this, serverUniqueId);
        DataAccess.getInstance().loadRules(this, serverUniqueId);
        
        //prefill
        if (serverUniqueId.equals("")) runOnUiThread(new InitialRunnable(this));
        
        //ad
        if (DataAccess.getInstance().adsEnabled) {
        	// Each banner gets its own AdRequest. In test mode, both the emulator and one fixed
        	// device id are registered as test devices.
        	AdRequest adRequest = new AdRequest();
        	if (DataAccess.getInstance().adTestMode) {
        		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
        		adRequest.addTestDevice("YOUR_TEST_DEVICE_ID");
        	}
        	topadView.loadAd(adRequest);
        	
        	AdRequest adRequest2 = new AdRequest();
        	if (DataAccess.getInstance().adTestMode) {
        		adRequest2.addTestDevice(AdRequest.TEST_EMULATOR);
        		adRequest2.addTestDevice("YOUR_TEST_DEVICE_ID");
        	}
        	bottomadView.loadAd(adRequest2);
        }
	}

}
