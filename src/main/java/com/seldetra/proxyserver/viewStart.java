/*
 * Builds and runs the main screen in code: a toolbar of action buttons, an optional ad banner, the
 * server list, and a sliding drawer holding log controls over a frame root. onCreate assembles the
 * views, registers updateReceiver for the update action, starts the background service if needed
 * and binds to it; onDestroy undoes the bind and the registration. Service broadcasts reach
 * onServiceMessage through the receiver, which stops failed servers and reloads the shared server
 * list held by DataAccess. Button and menu clicks go to small listener classes that get this
 * activity, so fields such as searchInput and publicIpText are how those listeners and dialogs
 * reach the views.
 */
package com.seldetra.proxyserver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import cn.bingly.R;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Iterator;

public class viewStart extends Activity {
	/**
	 * Two-item menu with ids 1 and 2; its selections are handled by ProxyMenuActionListener.
	 */
	ActionMenu proxyMenu;
	/**
	 * Per-server menu with ids 1 (edit), 2 (start/stop) and 3 (delete), handled by
	 * ServerMenuActionListener after a list item is picked.
	 */
	ActionMenu serverMenu; 
	
	ListView serverList;
	TextView publicIpText;
	LinearLayout drawerContent;
	SlidingDrawer serversDrawer;
	LinearLayout buttonBar;
    LinearLayout drawerButtonBar;
	LinearLayout drawerToolbar;
	LinearLayout contentLayout;
	/**
	 * Set each time the search dialog opens, so it refers to the input of the latest dialog.
	 */
	EditText searchInput;
	LinearLayout toolbar;
	ScrollView logScroll;
    FrameLayout rootLayout;
    
    StatusHelper statusHelper;
    ActivityHelper settingsStore;
    
    ViewFactory viewFactory = new ViewFactory();
    /**
     * Shared with the first-run help dialog, which stores its context and its "don't show again"
     * checkbox here.
     */
    ContentLayout dialogHelper = new ContentLayout();
    ResourceHolder resourceHolder = new ResourceHolder();
    
    /**
     * Replaced by a new thread each time the info dialog opens; earlier lookup threads are not
     * joined or stopped.
     */
    Thread ipLookupThread;
    
    /**
     * Only a default: onCreate replaces it with the package name resource plus "update" before the
     * receiver is registered with it.
     */
    String updateAction = "com.seldetra.serverthreadupdate";
    /**
     * Read from the launch intent extra "startonboot"; stays false when the extra is absent.
     */
    boolean startOnBoot = false;
    /**
     * Both helpers receive this activity, so they can call back into it.
     */
    BroadcastReceiver updateReceiver = new UpdateReceiver(this);
    ServiceConnection serviceConnection = new ServiceConnectionHandler(this);
    
    int selectedIndex = 0;
    ImageView leftIcon = null;
    ImageView rightIcon = null;
    int selectedPosition = 0;
    String publicIps = "";
    
    // lets helper classes run the activity's default back behaviour
    static void callSuperBackPressed(viewStart activity) {
    	activity.superOnBackPressed();
    }
	
    public final void showSearchDialog()
    {
        // Built as a plain Dialog whose content is a scroll view wrapping a vertical layout, so a
        // long filter field and button stay reachable on small screens.
        final Dialog dialog = new Dialog(this);
        dialog.setTitle("搜索日志");
        
        LinearLayout layout = viewFactory.createLinearLayout(this);
        LinearLayout contentLayout = viewFactory.createLinearLayout(this);
        ScrollView scroller = viewFactory.createScrollView(this);
        scroller.addView(layout);
        contentLayout.addView(scroller);

        TextView label = viewFactory.createTextView(this, "搜索");
        layout.addView(label);

        // Pre-filled with the service's current log filter, so DataAccess must already hold a
        // service object here or this line throws.
        searchInput = viewFactory.createEditText(this, DataAccess.getInstance().service.getLogFilter());
        // Width is given in pixels, not density-independent units.
        searchInput.setWidth(240);
        layout.addView(searchInput);

        Button ok = new Button(this);
        ok.setText("搜索");
        // The listener gets the dialog too, so it can read searchInput and close the dialog on the
        // same click.
        ok.setOnClickListener(new FilterApplyClickListener(this, dialog));
        layout.addView(ok);

        dialog.setContentView(contentLayout);
        dialog.show();
    }
	
    public final void showInfoDialog(Context context)
    {
    	final Dialog dialog = new Dialog(context);
        dialog.setTitle(context.getResources().getString(R.string.app_name));
        
        LinearLayout main = viewFactory.createLinearLayout(context);
        
        LinearLayout contentLayout = viewFactory.createLinearLayout(context);
        ScrollView scroller = viewFactory.createScrollView(context);
        scroller.addView(main);
        contentLayout.addView(scroller);
        
        //提示wifi连接状态
        String tmp_connected = "否";
        // The label text is chosen once, when the dialog opens; it does not refresh if Wi-Fi
        // changes while it is shown.
        if(AppUtils.isWifiConnected(this)) {
        	tmp_connected = "是";
			}
        TextView textConnected = viewFactory.createTextView(this, "WIFI连接状态: "+tmp_connected);
        textConnected.setPadding(4, 0, 4, 10);
        main.addView(textConnected);
        
        //如果判断返回值不为null 提示wifi的ip信息
        String tmp_wifiip = "not connected";
        // A null address, as when no Wi-Fi address is available, leaves the "not connected" text;
        // otherwise the address is asked for a second time to format it.
        if(AppUtils.getWifiAddress(this)!=null)
        	tmp_wifiip = AppUtils.getWifiAddress(this).getHostAddress().toString();
        TextView textWifiIp = viewFactory.createTextView(this, "WIFI IP: "+tmp_wifiip);
        textWifiIp.setPadding(4, 0, 4, 10);
        main.addView(textWifiIp);
        
        //显示公网ip
        publicIpText = viewFactory.createTextView(this, "公网IP: "+"loading...");
        publicIpText.setPadding(4, 0, 4, 10);
        main.addView(publicIpText);
        
        TextView textIp = viewFactory.createTextView(this, "其他IP信息:\n"+AppUtils.getOtherIpInfo());
        textIp.setPadding(4, 0, 4, 10);
        main.addView(textIp);
        
        Button ok = new Button(context);
        ok.setText("关闭");
        // The close listener also gets the activity, not just the dialog it dismisses.
        ok.setOnClickListener(new DialogCloseClickListener(this, dialog));
        main.addView(ok);
        
        dialog.setContentView(contentLayout);
        dialog.show();
        
        //查询公网ip
        ipLookupThread = new Thread(new PublicIpFetchTask(this));
    	ipLookupThread.start(); 
    }
	
	// handles update broadcasts from the service; on error_stop the matching running server is stopped and removed
	public final void onServiceMessage(Intent intent) {
		// Only the types "error" and "error_stop" cause work; any other data_type is ignored.
		if(intent.getStringExtra("data_type").equals("error") || 
			intent.getStringExtra("data_type").equals("error_stop"))
		{
			if(intent.getStringExtra("data_type").equals("error_stop")) {
				String data_uniqueid = intent.getStringExtra("server_uniqueid");
				// Removal goes through the iterator, not the list, so entries can be dropped
				// mid-loop without a ConcurrentModificationException; every server whose entry id
				// matches is stopped and removed, not just the first.
				Iterator<RunningServer> it = DataAccess.getInstance().service.runningServers.iterator();
				while (it.hasNext()) {
					RunningServer server = it.next();
					if(server.entry.uniqueId.equals(data_uniqueid)){
						server.stop();
						it.remove();
					}
				} 
			}
			// Runs for both error types, so the list view is rebuilt even when nothing was
			// removed.
			DataAccess.getInstance().reloadServers(this);
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Must come before setContentView, which Android requires for window features.
	    requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
	    statusHelper = new StatusHelper(this);
	    settingsStore = new ActivityHelper(this);
	    
	    // Any failure while reading the extras is swallowed and leaves startOnBoot false.
	    try {
	    	 Bundle extras = getIntent().getExtras(); 
	    	 if(extras !=null) {
	    		 startOnBoot = extras.getBoolean("startonboot",false);
	    	 }
	    } catch (Exception e) { }

		updateAction = getResources().getString(R.string.package_name)+"update";
		
	    rootLayout = new FrameLayout(this);
	    // The root is a FrameLayout so the drawer added after contentLayout is drawn on top of the
	    // list and toolbar.
	    rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
	    rootLayout.setBackgroundResource(R.drawable.bg_repeat_3_xml);
	    contentLayout = viewFactory.createLinearLayout(this); 

	    proxyMenu = new ActionMenu(this);
	    proxyMenu.addItem(new ActionMenuItem(1, "热点代理", 
	    		viewFactory.createStateDrawable(getResources().getDrawable(R.drawable.proxy_icon), 
	    		getResources().getDrawable(R.drawable.proxy_icon))));
	    proxyMenu.addItem(new ActionMenuItem(2, "DDNS", 
	    		viewFactory.createStateDrawable(getResources().getDrawable(R.drawable.ddns_icon), 
	    		getResources().getDrawable(R.drawable.ddns_icon))));
	    proxyMenu.setOnActionSelectedListener(new ProxyMenuActionListener(this));
	    
	    // A second, separate bar is built the same way later for the drawer; both hold their
	    // buttons in a child with id linearLayout_buttonbar_1.
	    toolbar = new ButtonBarBuilder().build(this, rootLayout, getWindowManager());
	   
	    buttonBar = (LinearLayout) toolbar.findViewById(R.id.linearLayout_buttonbar_1);
   		
	    // Buttons alternate with separators, starting and ending with one; seven buttons give
	    // eight separators.
	    buttonBar.addView(viewFactory.createSeparator(this));
   		buttonBar.addView(
   			viewFactory.createToolbarButton(this, 
   			"创建",R.drawable.add_unsel,R.drawable.add_sel,
   				new CreateClickListener(this)));
   		buttonBar.addView(viewFactory.createSeparator(this));
	    
   		buttonBar.addView(
   			viewFactory.createToolbarButton(this, 
   			"开启",R.drawable.start_unsel,R.drawable.start_sel,
   				new StartAllClickListener(this)));
   		buttonBar.addView(viewFactory.createSeparator(this));
   		
   		buttonBar.addView(
   			viewFactory.createToolbarButton(this, 
   			"关闭", R.drawable.stop_unsel,R.drawable.stop_sel, 
   				new StopAllClickListener(this)));
   		buttonBar.addView(viewFactory.createSeparator(this));
   		
   		buttonBar.addView(
   			viewFactory.createToolbarButton(this, 
   			"删除", R.drawable.delete_unsel,R.drawable.delete_sel,
   				new DeleteAllServicesClickListener(this)));
   		buttonBar.addView(viewFactory.createSeparator(this));
	    
   		buttonBar.addView(
   			viewFactory.createToolbarButton(this, 
   			"设置",R.drawable.settings_unsel,R.drawable.settings_sel,
   				new SettingsClickListener(this)));
   		buttonBar.addView(viewFactory.createSeparator(this));
	    
   		buttonBar.addView(
   			viewFactory.createToolbarButton(this,
   			"信息",R.drawable.info_unsel,R.drawable.info_sel,
   				new InfoClickListener(this)));
   		buttonBar.addView(viewFactory.createSeparator(this));
	    
   		buttonBar.addView(
   			viewFactory.createToolbarButton(this,
   			"退出",R.drawable.exit_unsel,R.drawable.exit_sel,
   				new ExitClickListener(this)));
   		buttonBar.addView(viewFactory.createSeparator(this));

   		contentLayout.addView(toolbar);
   		
   		// Declared outside the ads block because the ad is loaded near the end of onCreate; both
   		// places check the same adsEnabled flag.
   		AdView cur_adview = null;
   		if(DataAccess.getInstance().adsEnabled) {
	   		LinearLayout layout = new LinearLayout(this);
	   		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	   		layout.setOrientation(LinearLayout.VERTICAL);
	
	   		LinearLayout layoutNotifInner = new LinearLayout(this);
	   		LinearLayout.LayoutParams notifInnerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	   		// The banner sits in a wrap-content inner layout centred horizontally inside a
	   		// full-width row.
	   		notifInnerParams.gravity = Gravity.CENTER_HORIZONTAL;
	   		layoutNotifInner.setLayoutParams(notifInnerParams);
	 
	   		// Create an ad.
	   		cur_adview = new AdView(this, AdSize.BANNER, DataAccess.getInstance().adUnitId);
	   		layoutNotifInner.addView(cur_adview);
	
	   		layout.addView(layoutNotifInner);
	   		contentLayout.addView(layout);
   		}


   		//Servers List
		DataAccess.getInstance().buildServerList(this);	    
	   	serverList = DataAccess.getInstance().serverListView;

	   	serverList.setOnItemClickListener(new ServerListClickListener(this));

		serverMenu = new ActionMenu(this);
		serverMenu.addItem(new ActionMenuItem(1, "编辑", 
	    		viewFactory.createStateDrawable(getResources().getDrawable(R.drawable.settings_unsel), 
	    		getResources().getDrawable(R.drawable.settings_sel))));
		serverMenu.addItem(new ActionMenuItem(2, "开启/关闭", 
	    		viewFactory.createStateDrawable(getResources().getDrawable(R.drawable.startstop_unsel), 
	    		getResources().getDrawable(R.drawable.startstop_sel))));
		serverMenu.addItem(new ActionMenuItem(3, "删除", 
	    		viewFactory.createStateDrawable(getResources().getDrawable(R.drawable.delete_unsel), 
	    		getResources().getDrawable(R.drawable.delete_unsel))));
		serverMenu.setOnActionSelectedListener(new ServerMenuActionListener(this));

	   	// The list is added after the toolbar and the optional ad row, so it sits below them in
	   	// the vertical content layout.
	   	contentLayout.addView(serverList);
	   	

	   	LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	   	// Inflated with attachToRoot false so it can be set up fully before it is added to
	   	// rootLayout below.
	   	serversDrawer = (SlidingDrawer)factory.inflate(R.layout.slidingdrawer_servers, rootLayout, false);
	   	
	   	drawerContent = (LinearLayout) serversDrawer.findViewById(R.id.content);
		
	   	drawerToolbar = new ButtonBarBuilder().build(this, rootLayout, getWindowManager());
	 	
      	drawerButtonBar = (LinearLayout) drawerToolbar.findViewById(R.id.linearLayout_buttonbar_1);

      	drawerButtonBar.addView(viewFactory.createSeparator(this));
      	
      	drawerButtonBar.addView(viewFactory.createToolbarButton(this, 
      			"清空", R.drawable.clear_unsel, R.drawable.clear_sel,
      			new ClearLogClickListener(this)));
      	drawerButtonBar.addView(viewFactory.createSeparator(this));
      	
      	drawerButtonBar.addView(viewFactory.createToolbarButton(this, 
      			"搜索", R.drawable.filter_unsel, R.drawable.filter_sel,
      			new FilterClickListener(this)));
      	drawerButtonBar.addView(viewFactory.createSeparator(this));
      	
      	drawerButtonBar.addView(viewFactory.createToolbarButton(this, 
      			"发送", R.drawable.send_unsel, R.drawable.send_sel,
      			new SendClickListener(this)));
      	drawerButtonBar.addView(viewFactory.createSeparator(this));
      	  	
      	// The drawer body holds the three-button log toolbar with the log scroll view under it.
      	drawerContent.addView(drawerToolbar);
      	logScroll = viewFactory.createScrollView(this);
	    drawerContent.addView(logScroll);
	    
      	serversDrawer.setOnDrawerOpenListener(new DrawerOpenedListener(this));
      	serversDrawer.setOnDrawerCloseListener(new DrawerClosedListener(this));

      	rootLayout.addView(contentLayout);
      	rootLayout.addView(serversDrawer);
	   
      	// Both the content and the drawer are inside rootLayout by now, so one setContentView
      	// shows the whole screen.
      	setContentView(rootLayout);
		
		//receiver
		try {
			// Registration failures are swallowed, leaving the activity without service updates
			// rather than crashing.
			IntentFilter filter = new IntentFilter(updateAction);
			registerReceiver(updateReceiver, filter);
		} catch (Exception e) {	}	
		
		
		//start the service
		if (!AppUtils.isServiceRunning(this)) {
			startService(new Intent(this, serviceAll.class));
		}

		//bind
		try {
			Intent i = new Intent(this, serviceAll.class);
			bindService(i, serviceConnection, BIND_AUTO_CREATE);
		} catch (Exception e) { }
		
		// onCreate already runs on the UI thread, so runOnUiThread runs this task at once rather
		// than queueing it.
		runOnUiThread(new RateAppPromptTask(this));
		
		//show ads
		if(DataAccess.getInstance().adsEnabled) {
	   		// Initiate a generic request to load it with an ad.
	   		AdRequest adRequest = new AdRequest();
	   		// In test mode the emulator and one fixed device id are registered as test devices
	   		// before the request is sent.
	   		if(DataAccess.getInstance().adTestMode) {
	   			adRequest.addTestDevice(AdRequest.TEST_EMULATOR);// Emulator
	   			adRequest.addTestDevice("E8C20955AE87EC71ED734858E0F13A0A");
	   		}
	   		cur_adview.loadAd(adRequest);
   		}
	    
		//show the help message unless it was disabled
		if(!settingsStore.getBoolean("mssg_settings", false)) {
			dialogHelper.context = this;
			DialogInterface.OnClickListener btnListener = new DismissClickListener(this);
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(dialogHelper.context);
			dialog.setTitle("教程(免Root):");
			
			LinearLayout mainLayout = new LinearLayout(dialogHelper.context);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			
			// This local shadows the contentLayout field; the field built above is not touched.
			LinearLayout contentLayout = new LinearLayout(dialogHelper.context);
			contentLayout.setOrientation(LinearLayout.VERTICAL);

			ScrollView scroller = new ScrollView(dialogHelper.context);
			TextView textbox = new TextView(dialogHelper.context);
			textbox.setText("1：两个手机什么不都要干 云免以及热点软件都不要开启\r\n2：A手机开启热点 并开启热点软件，服务名称输入123端口输入12345 ，然后点击返回保存\r\n3：点击热点软件上的开启服务， B手机连接热点，连接时选择代理输入IP ：192.168.43.1 端口号：12345\r\n4：A手机启动并连接免流软件 ，两个手机到百度搜索ip如结果相同则开启成功！\r\n电脑使用wifi热点同理。\n本软件一样必须加入白名单！要一直后台运行！");
			contentLayout.addView(textbox);
			
			// Stored on dialogHelper instead of kept local, so the state of the box stays
			// reachable after onCreate returns.
			dialogHelper.dontShowAgainBox = viewFactory.createCheckBox(dialogHelper.context, "不再提示", false);
			contentLayout.addView(dialogHelper.dontShowAgainBox);
			
			scroller.addView(contentLayout);
			
			mainLayout.addView(scroller);
			
			dialog.setView(mainLayout);
		
			// The single positive button is the only button on the dialog.
			dialog.setPositiveButton("知道", btnListener);
			
			final AlertDialog helpPrompt = dialog.create();
			helpPrompt.show(); 
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// Each cleanup step has its own try, so a failed unbind, such as when the bind never
			// succeeded, does not skip unregistering the receiver.
			unbindService(serviceConnection);
		} catch (Exception e) { }
		
		try {
			unregisterReceiver(updateReceiver);
		} catch (Exception e) { }
		
	}

	private void superOnBackPressed() {
		// Only callSuperBackPressed calls this, so code outside the class can reach the default
		// back behaviour without an override in between.
		super.onBackPressed();
	}

}
