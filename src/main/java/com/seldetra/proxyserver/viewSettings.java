/*
 * Edits app-wide preferences stored through ActivityHelper: the maximum number of log items, the
 * device-awake, screen-awake and wifi lock options, start on boot, and whether server settings are
 * saved to the SD card. onCreate reads each value with a default and builds the form.
 * onBackPressed rereads the stored values with the same defaults and, if any differ, shows a save
 * prompt that notes side effects. saveSettings validates and writes the values. Moving server
 * storage works by loading the server list before flipping the location flag and saving it
 * afterwards.
 */
package com.seldetra.proxyserver;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.bingly.R;

public class viewSettings extends Activity {
	
	ViewFactory viewFactory = new ViewFactory();
	ContentLayout sharedState = new ContentLayout();
	ActivityHelper activityHelper;
	
	LinearLayout rootLayout; 
	LinearLayout formLayout;
	
	EditText maxLogInput;
	CheckBox keepAliveCheck;
	CheckBox keepScreenAliveCheck;
	CheckBox wifiLockCheck;
	CheckBox mountSystemCheck;
	CheckBox mountDataCheck;
	CheckBox startOnBootCheck;
	CheckBox saveToSdCheck;
	
	/**
	 * If the stored flag says the servers live on the SD card and no card is available, nothing is
	 * written and the screen stays open.
	 */
	public final void saveSettings() {
		
		boolean saveSdOld = activityHelper.getBoolean("savesettingstosd", false);
		if(saveSdOld==true && StorageUtils.isSdcardAvailable()==false) {
			AppUtils.showMessage(this, "Error","We couldn't find an available sdcard, please try again later.");
		} else {
	
			// Unparseable text falls back to 500, which passes the range check. For example, ""
			// saves 500, while "50" is rejected and the screen stays open.
			int maxLog = 500;
			try {
				maxLog = Integer.parseInt(maxLogInput.getText().toString());
			} catch (Exception ex) {}
	
			if(maxLog<100 || maxLog>1000000) {
				AppUtils.showMessage(this, "Error","Please enter a value between 100-1000000 for the maximum amount of log items.");
				return;
			}

			// Only the five visible options are written; the two mount checkboxes are never
			// stored.
			activityHelper.putInt("maxlogitems", maxLog);
			activityHelper.putBoolean("keepdevicealive", keepAliveCheck.isChecked());
			activityHelper.putBoolean("keepdevicealivefull", keepScreenAliveCheck.isChecked());
			activityHelper.putBoolean("keepwifilock", wifiLockCheck.isChecked());
			activityHelper.putBoolean("startonboot", startOnBootCheck.isChecked());
			// Order matters. loadServerList reads from the old location because the flag still
			// holds its old value. The flag is then flipped, saveServerList writes to the new
			// location, and DataAccess reloads from there.
			if(saveSdOld != saveToSdCheck.isChecked()) {
				ServerList serverList = AppUtils.loadServerList(viewSettings.this);
				activityHelper.putBoolean("savesettingstosd", saveToSdCheck.isChecked());
				AppUtils.saveServerList(viewSettings.this, serverList);
				DataAccess.getInstance().reloadServers(viewSettings.this);
			}
			
	
			//finish
			super.onBackPressed();
		}
	}
	/**
	 * These defaults must match onCreate's; otherwise an untouched form on a fresh install would
	 * count as changed.
	 */
	@Override
	public void onBackPressed() {
		//check if to save or discard
		int oldmaxlog = activityHelper.getInt("maxlogitems", 500);
		boolean oldKeepDeviceAlive = activityHelper.getBoolean("keepdevicealive", true);
		boolean keepDeviceAliveFull = activityHelper.getBoolean("keepdevicealivefull", false);
		boolean keepWifiLock = activityHelper.getBoolean("keepwifilock", true);
		boolean startOnBoot = activityHelper.getBoolean("startonboot", false);
		boolean saveSdOld = activityHelper.getBoolean("savesettingstosd", false);
		
		// Unparseable text becomes 465. With the stored default of 500, clearing the field
		// therefore counts as a change and brings up the prompt.
		int enteredMaxLog = 465;
		try {
			enteredMaxLog = Integer.parseInt(maxLogInput.getText().toString());
		} catch (Exception ex) {}
		
		//discard
		if(oldmaxlog==enteredMaxLog &&
				oldKeepDeviceAlive == keepAliveCheck.isChecked() &&
				keepDeviceAliveFull == keepScreenAliveCheck.isChecked() &&
				keepWifiLock==wifiLockCheck.isChecked() &&
				startOnBoot==startOnBootCheck.isChecked() &&
				saveSdOld==saveToSdCheck.isChecked()
				) {
			//discard
			super.onBackPressed();
		} else {
			// Either note, or both, can be appended; each starts with a space so it reads after
			// the question.
			String extraMessage = "";
			
			if(saveSdOld != saveToSdCheck.isChecked()) {
				extraMessage+=" Since you changed the servers save location they will be all moved to the new location.";
			}
			// Only the three wake and wifi options add the restart note; start on boot and the log
			// limit do not.
			if(oldKeepDeviceAlive != keepAliveCheck.isChecked() ||
					keepDeviceAliveFull != keepScreenAliveCheck.isChecked() || 
					keepWifiLock != wifiLockCheck.isChecked()) {
				extraMessage+=" For the settings you changed you will need to fully quit the application and start it again. The wifi lock and device alive option will keep on running as long as the app is running.";
			}
			
			//check if to discard
			AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("是否保存设置？"+extraMessage)
			.setPositiveButton("是", new SettingsSaveListener(this))
			.setNegativeButton("否", new SettingsDiscardListener(this))
			.setCancelable(true)
			.create();
			dialog.show();
		}
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		activityHelper = new ActivityHelper(this);
    	
    	// The same keys and defaults as onBackPressed, so the form opens equal to what that method
    	// compares against.
    	int oldmaxlog = activityHelper.getInt("maxlogitems", 500);
		boolean oldKeepDeviceAlive = activityHelper.getBoolean("keepdevicealive", true);
		boolean oldKeepDeviceAliveFull = activityHelper.getBoolean("keepdevicealivefull", false);
		boolean oldKeepWifiLock = activityHelper.getBoolean("keepwifilock", true);
		boolean oldStartOnBoot = activityHelper.getBoolean("startonboot", false);
		boolean oldSaveSd = activityHelper.getBoolean("savesettingstosd", false);
    	
    	formLayout = viewFactory.createLinearLayout(this);

    	//build a layout to contain everything
    	rootLayout = viewFactory.createLinearLayout(this);
    	rootLayout.setBackgroundResource(R.drawable.bg_repeat_3_xml);
    	ScrollView scrollLayout = viewFactory.createScrollView(this);
    	scrollLayout.addView(formLayout);
    	rootLayout.addView(scrollLayout);
    	
    	formLayout.addView(viewFactory.createLabel(this,"日志最大数:"));
    	maxLogInput = viewFactory.createNumberEdit(this,oldmaxlog,1);
    	formLayout.addView(maxLogInput);
		
    	wifiLockCheck = viewFactory.createCheckBox(this,"锁定Wifi开关",oldKeepWifiLock);
    	formLayout.addView(wifiLockCheck);
    	
    	keepAliveCheck = viewFactory.createCheckBox(this,"防止设备休眠",oldKeepDeviceAlive);
    	keepAliveCheck.setOnCheckedChangeListener(new KeepAliveListener(this));
    	formLayout.addView(keepAliveCheck);
    	
    	keepScreenAliveCheck = viewFactory.createCheckBox(this,"防止屏幕休眠",oldKeepDeviceAliveFull);
    	formLayout.addView(keepScreenAliveCheck);
    	// The screen-awake box starts disabled when device-awake is off. KeepAliveListener
    	// receives this activity for later changes.
    	if(oldKeepDeviceAlive==false) {
    		keepScreenAliveCheck.setEnabled(false);
    	}
    	
    	startOnBootCheck = viewFactory.createCheckBox(this,"开机启动",oldStartOnBoot);
    	formLayout.addView(startOnBootCheck);
    	
    	saveToSdCheck = viewFactory.createCheckBox(this,"保存所有的服务器设置到SD卡",oldSaveSd);
    	saveToSdCheck.setOnCheckedChangeListener(new SdcardWarningListener(this));
    	formLayout.addView(saveToSdCheck);
    	
    	// created but not added to the layout
    	mountSystemCheck = viewFactory.createCheckBox(this,"Mount system folder read/write (only on rooted devices)",false);
    	mountDataCheck = viewFactory.createCheckBox(this,"Mount data folder read/write (only on rooted devices)",false);
    	
    	setContentView(rootLayout);
    	
    	// Sets each box to the current read/write mount state of its path.
    	if(AppUtils.isMountedReadWrite("/system/")==true) {
    		mountSystemCheck.setChecked(true);
    	} else {
    		mountSystemCheck.setChecked(false);
    	}
    	if(AppUtils.isMountedReadWrite("/data/")==true) {
    		mountDataCheck.setChecked(true);
    	} else {
    		mountDataCheck.setChecked(false);
    	}
	}
}
