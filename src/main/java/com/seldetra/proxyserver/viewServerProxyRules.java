/*
 * Edits or creates one proxy rule in the shared rule list held by DataAccess: a host to match, a
 * lowercase-only flag, a block flag, and a forward host and port. onCreate reads the server and
 * rule ids from the intent extras, copies a matching rule's fields into the saved* fields and
 * builds the form from them. onBackPressed compares the form with those saved* values to decide
 * between leaving at once and asking through a dialog whose listeners receive this activity.
 * saveRule validates the form, replaces any old rule with a newly built one, persists the list and
 * closes the screen.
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

public class viewServerProxyRules extends Activity {
	
	
	ViewFactory viewFactory = new ViewFactory();
	ContentLayout sharedState = new ContentLayout();
	ActivityHelper activityHelper;
	
	LinearLayout rootLayout; 
	LinearLayout formLayout;
	
	EditText hostInput;
	CheckBox lowercaseOnlyCheck;
	CheckBox blockCheck;
	
	EditText forwardHostInput;
	EditText forwardPortInput;
	
	/**
	 * An empty rulesId marks a new rule; onCreate overwrites both ids with the intent extras.
	 */
	String serverId = "";
	String rulesId = "";
	AlertDialog dialog = null;
	
	/**
	 * Values the form starts from, which onBackPressed compares against; for a new rule they stay
	 * at these defaults: lowercase-only checked, not blocking, empty forward host, port 0.
	 */
	String savedHost = "";
	boolean savedLowercaseOnly = true;
	boolean savedBlock = false;
	String savedForwardHost = "";
	int savedForwardPort = 0;
	
	/**
	 * Each check returns before the list is touched: empty host, then a host already used by
	 * another rule (the rule being edited is skipped by its id), then an empty forward host. Host
	 * comparison is exact, so "Example.com" and "example.com" count as different hosts.
	 */
	public final void saveRule() {
		String _host  = hostInput.getText().toString().trim();
		boolean err = false;
		
		if(_host.equals("")) {
			AppUtils.showMessage(this, "Error","You need to fill in a host name.");
			return;
		}
		
		//check if unique
		if(DataAccess.getInstance().proxyRules.size()>0) {
			for (Iterator<ProxyRule> iter = DataAccess.getInstance().proxyRules.iterator(); iter.hasNext();) {
				ProxyRule rule = iter.next();
				if(rule.host.equals(_host) && !rule.uniqueId.equals(rulesId)) {
					err=true;
					break;
				}
			}
		}
		if(err==true) {
			AppUtils.showMessage(this, "Error","You need to fill in a unique host name.");
			return;
		}
		
		// A blocking rule needs no forward host, so this check runs only while the block box is
		// clear.
		if(blockCheck.isChecked()==false) {
			String _fhost  = forwardHostInput.getText().toString().trim();
			if(_fhost.equals("")) {
				AppUtils.showMessage(this, "Error","You need to fill in a forward host name.");
				return;
			}
		}
		
		// The old entry is removed through the iterator rather than the list so iteration stays
		// valid. The replacement is appended further down, so an edited rule moves to the end of
		// the list and gets a new id.
		if(!rulesId.equals("")) {
			//edit
			for (Iterator<ProxyRule> iter = DataAccess.getInstance().proxyRules.iterator(); iter.hasNext();) {
				ProxyRule rule = iter.next();
				if(rule.uniqueId.equals(rulesId)) {
					iter.remove();
				}
	        }
		}
		//create. check if unique id
		String _id = AppUtils.generateUniqueId();
		// If the first generated id matches an existing rule, one more id is drawn and used
		// without checking it again.
		if(DataAccess.getInstance().proxyRules.size()>0) {
			for (Iterator<ProxyRule> iter = DataAccess.getInstance().proxyRules.iterator(); iter.hasNext();) {
				ProxyRule rule = iter.next();
				if(rule.uniqueId.equals(_id)) {
					_id = AppUtils.generateUniqueId();
					break;
				}
			}
		}
		
		// The hosts are stored trimmed, as the checks above compare them.
		String forwardHost  = forwardHostInput.getText().toString().trim();
		
		// Empty or non-numeric port text leaves 8081. For example, "abc" saves port 8081, and so
		// does " 80", because the port text is not trimmed before parsing.
		int forwardPort = 8081;
		try {
			forwardPort = Integer.parseInt(forwardPortInput.getText().toString());
		} catch (Exception es) {}
		
		ProxyRule rule = new ProxyRule(_id,_host,lowercaseOnlyCheck.isChecked(),blockCheck.isChecked(),forwardHost,forwardPort);
		DataAccess.getInstance().proxyRules.add(rule);
		
		//save changes
		DataAccess.getInstance().saveProxyRules(this);
		// Calls the Activity implementation directly, so the unsaved-changes prompt in this
		// class's override is skipped after a save.
		super.onBackPressed();
	}
	/**
	 * The screen closes without asking only when editing an existing rule whose fields all equal
	 * their saved values. A new rule always gets the prompt, even if untouched. Host text is
	 * compared untrimmed here, so a trailing space counts as a change.
	 */
	@Override
	public void onBackPressed() {
		
		// Uses the same 8081 fallback as saveRule. A cleared port field therefore counts as
		// unchanged for a rule saved with port 8081.
		int forwardPort = 8081;
		try {
			forwardPort = Integer.parseInt(forwardPortInput.getText().toString());
		} catch (Exception es) {}
		
		//check if to save or discard
		if(hostInput.getText().toString().equals(savedHost) &&
				savedLowercaseOnly==lowercaseOnlyCheck.isChecked() &&
				savedBlock==blockCheck.isChecked() &&
				forwardHostInput.getText().toString().equals(savedForwardHost) &&
				forwardPort==savedForwardPort &&
				!rulesId.equals("")) {
			//discard
			super.onBackPressed();
			return;
		} else {
			//check if to discard
			new AlertDialog.Builder(this)
			.setTitle("提示")	
			.setMessage("是否保存设置？")
			.setPositiveButton("是", new RulesSaveListener(this))
			.setNegativeButton("否", new RulesDiscardListener(this))
			.setCancelable(true)
			.create()
			.show();
		}
	}
	
	
	@Override
	public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		activityHelper = new ActivityHelper(this);
		
		// Both extras are read straight from getExtras(), so the starting intent has to carry
		// them.
		serverId = getIntent().getExtras().getString("_server_uniqueid");
		rulesId = getIntent().getExtras().getString("_rules_uniqueid");
		
		//get info if available
		if(!rulesId.equals("")) {
			// If no rule has this id, the saved* defaults stay and the form opens with them.
			for (ProxyRule rule: DataAccess.getInstance().proxyRules) {
				if(rule.uniqueId.equals(rulesId)) {
					savedHost = rule.host;
					savedLowercaseOnly = rule.lowercaseOnly;
					savedBlock = rule.blockRequests;
					savedForwardHost = rule.forwardHost;
					savedForwardPort = rule.forwardPort;
				}
			}
		}
		
		// The form sits inside a ScrollView, which sits inside the root layout that becomes the
		// content view.
		formLayout = viewFactory.createLinearLayout(this);

    	//build a layout to contain everything
    	rootLayout = viewFactory.createLinearLayout(this);
    	rootLayout.setBackgroundResource(R.drawable.bg_repeat_3_xml);
    	ScrollView scrollLayout = viewFactory.createScrollView(this);
    	scrollLayout.addView(formLayout);
    	rootLayout.addView(scrollLayout);
    	
    	formLayout.addView(viewFactory.createLabel(this,"主机"));
    	formLayout.addView(viewFactory.createDescription(this,"当请求的主机名匹配，这个主机名下面提到的选项将应用。"));
    	hostInput = viewFactory.createEditText(this,savedHost);
    	formLayout.addView(hostInput);

    	lowercaseOnlyCheck = viewFactory.createCheckBox(this,"仅匹配小写字母主机",savedLowercaseOnly);
    	formLayout.addView(lowercaseOnlyCheck);
    	
    	blockCheck = viewFactory.createCheckBox(this,"阻止请求",savedBlock);
    	// The listener is given this activity, so toggling the block box can act on the forward
    	// fields.
    	blockCheck.setOnCheckedChangeListener(new BlockRequestListener(this));
    	formLayout.addView(blockCheck);
    	
    	// adsense stays null unless ads are enabled. The same flag guards loadAd below, so the two
    	// checks have to stay in step.
    	AdView adsense = null;
    	if(DataAccess.getInstance().adsEnabled==true) {
    		LinearLayout layoutAd = new LinearLayout(this);
    		LayoutParams layoutParamsAd = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    		layoutAd.setLayoutParams(layoutParamsAd);
    		layoutAd.setOrientation(LinearLayout.VERTICAL);
        	
    		LinearLayout layoutAdBanner = new LinearLayout(this); 
    		LayoutParams layoutBannerParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    		layoutBannerParams.gravity=Gravity.CENTER_HORIZONTAL;
    		layoutAdBanner.setLayoutParams(layoutBannerParams);
    		// When ads are enabled, the banner sits between the block box and the forward fields.
    		adsense =  new AdView(this,AdSize.BANNER,DataAccess.getInstance().adUnitId);
    		layoutAdBanner.addView(adsense);
    		
    		layoutAd.addView(layoutAdBanner);
        	
    		formLayout.addView(layoutAd);
        }
    	

    	formLayout.addView(viewFactory.createLabel(this,"转发主机"));
    	forwardHostInput = viewFactory.createEditText(this,savedForwardHost);
    	formLayout.addView(forwardHostInput);
    	
    	formLayout.addView(viewFactory.createLabel(this,"转发端口"));
    	forwardPortInput = viewFactory.createNumberEdit(this,savedForwardPort,1);
    	formLayout.addView(forwardPortInput);
    	
    	setContentView(rootLayout);
    	
    	// The starting enabled state follows the saved block flag; later toggles go through
    	// BlockRequestListener.
    	if(savedBlock==true) {
    		forwardHostInput.setEnabled(false);
    		forwardPortInput.setEnabled(false);
    	}
    	
    	if(DataAccess.getInstance().adsEnabled==true) {
            AdRequest req = new AdRequest();
            
            // Test mode registers the emulator and one device id as test devices before the
            // request is loaded.
            if(DataAccess.getInstance().adTestMode==true) {
                req.addTestDevice(AdRequest.TEST_EMULATOR);
                req.addTestDevice("YOUR_TEST_DEVICE_ID");
            }
            adsense.loadAd(req);
        }
	}
}
