/*
 * Edits one entry of the allowed-IP list kept in the DataAccess singleton; it is opened with the
 * entry's and its server's ids in the intent extras. onCreate snapshots the entry's ip and
 * disallowed flag and builds a scrolling form with an optional ad banner. onBackPressed compares
 * the form with that snapshot to decide whether to leave or ask about saving. saveAllowedIp
 * changes only the in-memory list, which viewServerProxy's saveServer later passes into the
 * ServerEntry it stores.
 */
package com.seldetra.proxyserver;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import cn.bingly.R;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Iterator;

public class viewServerProxyAllowIP extends Activity {

	ViewFactory viewFactory = new ViewFactory();
	ContentLayout contentLayout = new ContentLayout();
	
	ActivityHelper activityHelper;
	
	LinearLayout rootLayout, outerLayout;
	
	String serverId = "";
	String userId = "";
	/**
	 * Id of the entry being edited. An empty string means a new entry, so onCreate keeps the blank
	 * snapshot and saveAllowedIp removes nothing.
	 */
	String allowedIpId = "";
	AlertDialog confirmDialog = null;
	
	EditText ipEdit;
	CheckBox disallowCheck;
	
	String originalIp = "";
	boolean originalDisallow = false;
	
	/**
	 * Rejects an empty IP or one already in the list, then swaps the edited entry for a new one
	 * with a fresh id and calls refreshAllowedIps. The duplicate test is case-insensitive and
	 * skips this entry's own id, so saving an unchanged IP passes.
	 */
	public final void saveAllowedIp() {
		boolean foundIP=false;
		String ip=ipEdit.getText().toString();
		
		for(AllowedIpEntry entry: DataAccess.getInstance().allowedIps) {
			if (entry.ip.toLowerCase().equals(ip.toLowerCase()) && !entry.uniqueId.equals(allowedIpId)) {
				foundIP=true;
				break;
			}
		}
		if (ip.equals("")) foundIP=true;
		
		if (foundIP) {
			AppUtils.showMessage(this, "Error", "The IP is already in use or not allowed.");
			return;
		}
		
		//remove the current if needed
		if (!allowedIpId.equals("")) {
			// Removing by id before adding means an edit ends up as a new entry at the end of the
			// list, with a new id.
			Iterator<AllowedIpEntry> iterator = DataAccess.getInstance().allowedIps.iterator();
			 while (iterator.hasNext()) {
				 AllowedIpEntry entry = iterator.next();
			 	if (entry.uniqueId.equals(allowedIpId)) iterator.remove();
			 }
		}
		
		String tmpUniqId = AppUtils.generateUniqueId();
		// A generated id that matches an existing entry is replaced once, and the scan stops.
		if (DataAccess.getInstance().allowedIps.size()>0) {
			Iterator<AllowedIpEntry> iter = DataAccess.getInstance().allowedIps.iterator();
			while (iter.hasNext()) {
				AllowedIpEntry entry = iter.next();
				// if unique id exists, create a new id
				if (entry.uniqueId.equals(tmpUniqId)) { 
					tmpUniqId = AppUtils.generateUniqueId();
					break;
				}
			}
		}
		
		String ipString = ipEdit.getText().toString();
		
		AllowedIpEntry entry = new AllowedIpEntry(tmpUniqId, ipString, disallowCheck.isChecked());
		DataAccess.getInstance().allowedIps.add(entry);
		
		DataAccess.getInstance().refreshAllowedIps(this);
		
		// Calls Activity's own back handling and skips the override below, so a successful save
		// closes without the dialog.
		super.onBackPressed();
	}
	
	@Override
    public void onBackPressed() {
		// Changes are judged only by the IP text and the disallow flag. A new entry with an empty
		// field and the box unchecked leaves without asking.
		if (ipEdit.getText().toString().equals(originalIp) && originalDisallow==disallowCheck.isChecked()) {
			super.onBackPressed();
		} else {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("是否保存设置？").setPositiveButton("是", new AllowIpSaveListener(this)).setNegativeButton("否", new AllowIpDiscardListener(this)).setCancelable(true).create().show();
		}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		activityHelper = new ActivityHelper(this);
		
		// getExtras is read without a null check, so the starting Intent must carry these extras.
		serverId = this.getIntent().getExtras().getString("_server_uniqueid");
		userId = this.getIntent().getExtras().getString("_user_uniqueid");
		allowedIpId = this.getIntent().getExtras().getString("_allowedip_uniqueid");
		
		if (!allowedIpId.equals("")) {
			for(AllowedIpEntry entry: DataAccess.getInstance().allowedIps) {
				if (entry.uniqueId.equals(allowedIpId))
				{
					originalIp = entry.ip;
					originalDisallow = entry.disallowed;
				}
			}
		}
		
		rootLayout = viewFactory.createLinearLayout(this);

		outerLayout = viewFactory.createLinearLayout(this);
		outerLayout.setBackgroundResource(R.drawable.bg_repeat_3_xml);
		ScrollView scrollSettings = viewFactory.createScrollView(this);
		scrollSettings.addView(rootLayout);

		outerLayout.addView(scrollSettings);

		AdView adView = null;
		// The banner is added to rootLayout before the IP field, so it shows at the top of the
		// scrolling form. adView stays null without ads, and loadAd below runs only under the same
		// flag.
		if (DataAccess.getInstance().adsEnabled) {
			LinearLayout layoutAd = new LinearLayout(this);
			LayoutParams layoutParamsAd = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			layoutAd.setLayoutParams(layoutParamsAd);
			layoutAd.setOrientation(LinearLayout.VERTICAL);

			LinearLayout layoutAdBanner = new LinearLayout(this);
			LinearLayout.LayoutParams layoutBannerParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutBannerParams.gravity = Gravity.CENTER_HORIZONTAL;
			layoutAdBanner.setLayoutParams(layoutBannerParams);

			adView = new AdView(this, AdSize.BANNER, DataAccess.getInstance().adUnitId);
			layoutAdBanner.addView(adView);

			layoutAd.addView(layoutAdBanner);

			rootLayout.addView(layoutAd);
		}
		
		rootLayout.addView(viewFactory.createLabel(this, "IP"));
		ipEdit = viewFactory.createEditText(this, originalIp);
        rootLayout.addView(ipEdit);
        
        disallowCheck = viewFactory.createCheckBox(this, "Disallow this ip", originalDisallow);
        rootLayout.addView(disallowCheck);
        
        setContentView(outerLayout);
        
        if (DataAccess.getInstance().adsEnabled) {
			AdRequest adRequest = new AdRequest();
			if (DataAccess.getInstance().adTestMode) {
				adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
				adRequest.addTestDevice("YOUR_TEST_DEVICE_ID");
			}
			adView.loadAd(adRequest);
		}
	}

}
