/*
 * Edits the mail settings used to send the log: host, port, username, password, recipient and an
 * auto-send flag, all stored as ActivityHelper preferences. onCreate loads them with defaults into
 * the form and adds two send buttons, whose listeners receive this activity. onBackPressed
 * compares the form with the stored values and either leaves or shows a save prompt.
 * saveMailSettings writes every field.
 */
package com.seldetra.proxyserver;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.bingly.R;

public class viewSettingsLog extends Activity {
	
	ViewFactory viewFactory = new ViewFactory();
	ContentLayout sharedState = new ContentLayout();
	ActivityHelper activityHelper;
	
	LinearLayout rootLayout; 
	LinearLayout formLayout;
	
	EditText hostInput;
	EditText portInput;
	EditText userInput;
	EditText passwordInput;
	EditText recipientInput;
	
	CheckBox autoSendCheck;

	/**
	 * Writes all six keys without validation. Only the port is parsed, falling back to 465 when
	 * the text is not a number; for example, "" saves 465.
	 */
	public final void saveMailSettings() {
		String _host  = hostInput.getText().toString();
		int _port  = 465;
		try {
			_port = Integer.parseInt(portInput.getText().toString());
		} catch (Exception ex) {}
		String _user  = userInput.getText().toString();
		String _pass  = passwordInput.getText().toString();
		String _to  = recipientInput.getText().toString();
		activityHelper.putString("mail_host", _host);
		activityHelper.putInt("mail_port", _port);
		activityHelper.putString("mail_username", _user);
		activityHelper.putString("mail_password", _pass);
		activityHelper.putString("mail_to", _to);
		activityHelper.putBoolean("mail_autosend", autoSendCheck.isChecked());
		
		//finish
		super.onBackPressed();
	}
	/**
	 * The defaults repeat onCreate's so that an untouched form matches. Strings are compared
	 * exactly, untrimmed and case-sensitive.
	 */
	@Override
	public void onBackPressed() {
		String oldHost = activityHelper.getString("mail_host", "smtp.gmail.com");
		int oldPort = activityHelper.getInt("mail_port", 465);
		String oldUser = activityHelper.getString("mail_username", "youremail@gmail.com");
		String oldPass = activityHelper.getString("mail_password", "");
		String oldTo = activityHelper.getString("mail_to", "");
		boolean oldAutoSend = activityHelper.getBoolean("mail_autosend", false);
		
		// The fallback equals the default port, so a cleared port field counts as unchanged when
		// the stored port is 465.
		int enteredPort = 465;
		try {
			enteredPort = Integer.parseInt(portInput.getText().toString());
		} catch (Exception ex) {}
		
		//discard
		if(oldHost.equals(hostInput.getText().toString()) &&
				oldUser.equals(userInput.getText().toString()) &&
				oldPass.equals(passwordInput.getText().toString()) &&
				oldTo.equals(recipientInput.getText().toString()) &&
				oldPort==enteredPort &&
				oldAutoSend == autoSendCheck.isChecked()
				) {
			//discard
			super.onBackPressed();
		} else {
			//check if to discard
			AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("是否保存设置？")
			.setPositiveButton("是", new LogSaveListener(this))
			.setNegativeButton("否", new LogDiscardListener(this))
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
    	
		//get settings
		String oldhost = activityHelper.getString("mail_host", "smtp.gmail.com");
		int oldport = activityHelper.getInt("mail_port", 465);
		String olduser = activityHelper.getString("mail_username", "youremail@gmail.com");
		String oldpass = activityHelper.getString("mail_password", "");
		String oldto = activityHelper.getString("mail_to", "");
		boolean oldautosend = activityHelper.getBoolean("mail_autosend", false);
		
		formLayout = viewFactory.createLinearLayout(this);

    	//build a layout to contain everything
    	rootLayout = viewFactory.createLinearLayout(this);
    	rootLayout.setBackgroundResource(R.drawable.bg_repeat_3_xml);
    	ScrollView scrollLayout = viewFactory.createScrollView(this);
    	scrollLayout.addView(formLayout);
    	rootLayout.addView(scrollLayout);
    	
    	formLayout.addView(viewFactory.createLabel(this,"Mail host"));
    	hostInput = viewFactory.createEditText(this,oldhost);
    	formLayout.addView(hostInput);
    	
    	formLayout.addView(viewFactory.createLabel(this,"Mail port"));
    	portInput = viewFactory.createNumberEdit(this,oldport,0);
    	formLayout.addView(portInput);
    	
    	formLayout.addView(viewFactory.createLabel(this,"Username"));
    	userInput = viewFactory.createEditText(this,olduser);
    	formLayout.addView(userInput);
    	
    	formLayout.addView(viewFactory.createLabel(this,"Password"));
    	passwordInput = viewFactory.createEditText(this,oldpass);
    	// The password is masked on screen only; getText still returns the typed characters for
    	// saving and comparing.
    	passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
    	formLayout.addView(passwordInput);
    	
    	formLayout.addView(viewFactory.createLabel(this,"Email to"));
    	recipientInput = viewFactory.createEditText(this,oldto);
    	formLayout.addView(recipientInput);
    	
    	autoSendCheck = viewFactory.createCheckBox(this,"Automatically send email in the background when the log limit is reached and clear the log",oldautosend);
    	formLayout.addView(autoSendCheck);
    	
    	
    	// The two send buttons sit side by side in one horizontal row below the form fields.
    	LinearLayout sendRow = viewFactory.createHorizontalLayout(this); 
    	Button sendButton = viewFactory.createButton(this);
    	sendButton.setText("Send using above");
    	sendButton.setOnClickListener(new SendLogClickListener(this)); 
    	Button systemMailButton = viewFactory.createButton(this);
    	systemMailButton.setText("Send using Android email");
    	systemMailButton.setOnClickListener(new SendSystemMailListener(this)); 
    	sendRow.addView(sendButton);
    	sendRow.addView(systemMailButton);
    	formLayout.addView(sendRow);
    	
    	setContentView(rootLayout);
	}
}
