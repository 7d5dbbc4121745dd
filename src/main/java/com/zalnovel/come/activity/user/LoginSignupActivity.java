/*
 * Runs a combined login and sign-up screen: if a session already exists it forwards straight to
 * the main activity, otherwise it wires two switchable form panels, a language selector and three
 * single-choice radio groups. Login and sign-up each check their inputs locally, send a request
 * through UserRequest, and on a successful JSON result store the user id, user data, credentials
 * and last active time in ComeAPP, then start the main activity as a new task and finish. Sign-up
 * waits for the privacy policy dialog's agree button before it stores that session state. Choosing
 * a language saves and applies the locale, then calls refreshCurrentActivity with the open tab.
 */
package com.zalnovel.come.activity.user;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.data.JSONUser;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.ActivityUIUtils;
import com.zalnovel.come.rs.utils.LocaleUtils;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.UserRequest;
import com.zalnovel.come.sp.SPSetting;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginSignupActivity extends BasicActivity {
	private static final String TAG = "LoginSignupActivity";
	
	private Button login_tab = null;
	private Button signup_tab = null;
	/**
	 * Overlay hidden in initProgressBar, made visible just before a sign-up request, and hidden
	 * again by every response callback.
	 */
	private View progressbar_wrapper = null;
	private View login_scroll_wrapper = null;
	private View signup_scroll_wrapper = null;
	
	private EditText login_email_input = null;
	private EditText login_password_input = null;
	private EditText signup_email_input = null;
	private EditText signup_password_input = null;
	private EditText signup_displayname_input = null;
	private Button forgotten_password_btn = null;
	private CheckBox remember_me_check = null;
	private Button login_btn = null;
	private Button signup_btn = null;
	
	private RadioButton radio_male;
    private RadioButton radio_female;
    
    private RadioButton radio_age_group1;
    private RadioButton radio_age_group2;
    private RadioButton radio_age_group3;
    private RadioButton radio_age_group4;
    
    private RadioButton radio_religion_group1;
    private RadioButton radio_religion_group2;
    private RadioButton radio_religion_group3;
    
    /**
     * The three lists hold the members of each custom single-choice group. The click listeners
     * iterate them to keep one button checked, and sendSignUpRequest iterates them to read the
     * selection.
     */
    private List<RadioButton> gender_groups = new ArrayList<RadioButton>();
    private List<RadioButton> age_groups = new ArrayList<RadioButton>();
    private List<RadioButton> religion_groups = new ArrayList<RadioButton>();
    
    //additional languages
    private Button login_sc_tab;
    private Button login_tc_tab;
    private Button login_en_tab;
    private Button signup_sc_tab;
    private Button signup_tc_tab;
    private Button signup_en_tab;
    /**
     * Cached singleton used only by checkLanguage; the other methods call SPSetting.getInstance()
     * directly.
     */
    SPSetting spSetting = SPSetting.getInstance();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only an is_refresh extra equal to the string "true" suppresses the transition animation.
		// A missing extra or any other value keeps the default transition.
		if(getIntent().hasExtra("is_refresh") && "true".equals(getIntent().getStringExtra("is_refresh"))){
			overridePendingTransition(0, 0);
		}
		
		// If inflation fails the activity finishes and returns before mActivity is set or init
		// runs, so no view lookup runs against a missing layout.
		try {
			setContentView(R.layout.activity_login_signup);
		} catch (InflateException e) {
			Log.e(TAG, "inflate error", e);
			finish();
			return;
		}
		// The inherited mActivity must be set before init, because listeners and response
		// callbacks pass it as the context.
		mActivity = this;
		init();
	}
	
	private void init(){
    	
    	// With an existing login the screen never builds its views: it opens the main activity and
    	// finishes, leaving every view field null.
    	if(ComeAPP.checkIsLogin()){
        	//go to maintab host activity
    		ActivityTransitionManager.getInstance().goToMainActivityNewTask(mActivity);
    		finish();
    	} else {
    		
    		// Order matters: initActionBar assigns login_tab and signup_tab, which initContent
    		// dereferences on its first line.
    		initActionBar();
    		
    		initProgressBar();
    		
    		initContent();
    		
    	}
    }
	
	private void initProgressBar() {
		progressbar_wrapper = findViewById(R.id.progressbar_wrapper);
		progressbar_wrapper.setVisibility(View.GONE);
	}

	/**
	 * Looks up all form views, scales the hints, wires the radio groups, language tabs and submit
	 * buttons, and restores remembered credentials.
	 */
	private void initContent(){
		
		// This only marks the tab. The visible panel is chosen later, when initLanguageTabs
		// performs a click whose listener needs the two scroll wrappers assigned just below.
		login_tab.setSelected(true);
		
		login_scroll_wrapper = findViewById(R.id.login_scroll_wrapper);
		signup_scroll_wrapper = findViewById(R.id.signup_scroll_wrapper);
		
		//login inputs
		login_email_input = (EditText) findViewById(R.id.login_email_input);
		login_password_input = (EditText) findViewById(R.id.login_password_input);
		
		//sign up inputs
		signup_email_input = (EditText) findViewById(R.id.signup_email_input);
		signup_password_input = (EditText) findViewById(R.id.signup_password_input);
		signup_displayname_input = (EditText) findViewById(R.id.signup_displayname_input);
		
		forgotten_password_btn = (Button) findViewById(R.id.forgotten_password_btn);
		remember_me_check = (CheckBox) findViewById(R.id.remember_me_check);
		login_btn = (Button) findViewById(R.id.login_btn);
		signup_btn = (Button) findViewById(R.id.signup_btn);
		
		//language tabs
		login_sc_tab = (Button) findViewById(R.id.login_sc_tab);
		login_tc_tab = (Button) findViewById(R.id.login_tc_tab);
		login_en_tab = (Button) findViewById(R.id.login_en_tab);
		
		signup_sc_tab = (Button) findViewById(R.id.signup_sc_tab);
		signup_tc_tab = (Button) findViewById(R.id.signup_tc_tab);
		signup_en_tab = (Button) findViewById(R.id.signup_en_tab);
		
	    // add some style to hint text
	    SpannableString login_password_hint = new SpannableString(getResources().getString(R.string.password_hint));
	    // The span runs from 0 to the full string length, so the whole hint is drawn at 80% of the
	    // text size. The sign-up password hint below uses 60%.
	    login_password_hint.setSpan(new RelativeSizeSpan(0.8f), 0, getResources().getString(R.string.password_hint).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    login_password_input.setHint(login_password_hint);
	    
	    SpannableString login_email_hint = new SpannableString(getResources().getString(R.string.email_hint));
	    login_email_hint.setSpan(new RelativeSizeSpan(0.8f), 0, getResources().getString(R.string.email_hint).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    login_email_input.setHint(login_email_hint);
	    
	    SpannableString signup_displayname_hint = new SpannableString(getResources().getString(R.string.displayname_hint));
	    signup_displayname_hint.setSpan(new RelativeSizeSpan(0.8f), 0, getResources().getString(R.string.displayname_hint).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    signup_displayname_input.setHint(signup_displayname_hint);
	    
	    SpannableString signup_password_hint = new SpannableString(getResources().getString(R.string.signup_password_hint));
	    signup_password_hint.setSpan(new RelativeSizeSpan(0.6f), 0, getResources().getString(R.string.signup_password_hint).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    signup_password_input.setHint(signup_password_hint);
	    
	    SpannableString signup_email_hint = new SpannableString(getResources().getString(R.string.email_hint));
	    signup_email_hint.setSpan(new RelativeSizeSpan(0.8f), 0, getResources().getString(R.string.email_hint).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    signup_email_input.setHint(signup_email_hint);
	    
	    // gender: only one radio button checked at a time
	    OnClickListener gender_click_listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks the clicked button and unchecks every other button in gender_groups,
				// matched by view id. Clicking female, for example, leaves male unchecked and
				// female checked. This relies on the buttons having distinct ids.
				int btn_id = v.getId();
				for(RadioButton btn : gender_groups){
					if(btn.getId() != btn_id){
						btn.setChecked(false);
					} else {
						btn.setChecked(true);
					}
				}
			}
		};
	    
	    radio_male = (RadioButton) findViewById(R.id.radio_male);
        radio_female = (RadioButton) findViewById(R.id.radio_female);
        // The listener reads gender_groups at click time, so filling the list after creating the
        // listener is enough.
        gender_groups.add(radio_male);
        gender_groups.add(radio_female);
        
        radio_male.setOnClickListener(gender_click_listener);
        radio_female.setOnClickListener(gender_click_listener);
	    
        // age range: only one radio button checked at a time
        OnClickListener age_click_listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same id-matching rule over the four age buttons; clicking radio_age_group3
				// leaves only that one checked.
				int btn_id = v.getId();
				for(RadioButton btn : age_groups){
					if(btn.getId() != btn_id){
						btn.setChecked(false);
					} else {
						btn.setChecked(true);
					}
				}
			}
		};
	    
	    radio_age_group1 = (RadioButton) findViewById(R.id.radio_age_group1);
        radio_age_group2 = (RadioButton) findViewById(R.id.radio_age_group2);
        radio_age_group3 = (RadioButton) findViewById(R.id.radio_age_group3);
        radio_age_group4 = (RadioButton) findViewById(R.id.radio_age_group4);
        age_groups.add(radio_age_group1);
        age_groups.add(radio_age_group2);
        age_groups.add(radio_age_group3);
        age_groups.add(radio_age_group4);
        
        radio_age_group1.setOnClickListener(age_click_listener);
        radio_age_group2.setOnClickListener(age_click_listener);
        radio_age_group3.setOnClickListener(age_click_listener);
        radio_age_group4.setOnClickListener(age_click_listener);
        
        // religion: only one radio button checked at a time
        OnClickListener religion_click_listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same id-matching rule over the three religion buttons.
				int btn_id = v.getId();
				for(RadioButton btn : religion_groups){
					if(btn.getId() != btn_id){
						btn.setChecked(false);
					} else {
						btn.setChecked(true);
					}
				}
			}
		};
	    
	    radio_religion_group1 = (RadioButton) findViewById(R.id.radio_religion_group1);
        radio_religion_group2 = (RadioButton) findViewById(R.id.radio_religion_group2);
        radio_religion_group3 = (RadioButton) findViewById(R.id.radio_religion_group3);
        religion_groups.add(radio_religion_group1);
        religion_groups.add(radio_religion_group2);
        religion_groups.add(radio_religion_group3);
        
        radio_religion_group1.setOnClickListener(religion_click_listener);
        radio_religion_group2.setOnClickListener(religion_click_listener);
        radio_religion_group3.setOnClickListener(religion_click_listener);
	    
	    // Must run after the tab, panel and language views are found, because it reads their state
	    // and performs a tab click.
	    initLanguageTabs();
	    
	    login_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login request is sent only when neither field is blank.
				if(checkLoginInputs()){
					sendLoginRequest();
				}
			}
		});
	    
	    signup_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkSignupInputs()){
					
					// The overlay is shown only after validation passes; the onSuccess and
					// onFailure callbacks in sendSignUpRequest hide it.
					progressbar_wrapper.setVisibility(View.VISIBLE);
					sendSignUpRequest();
					
				}
			}
		});
	    
	    forgotten_password_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityTransitionManager.getInstance().goToForgottenPasswordActivity(mActivity);
			}
		});
	    
	    // The login form is prefilled only when both a username and a password are stored.
	    // Otherwise the checkbox starts unchecked and the fields stay empty.
	    String rememberedUsername = SPSetting.getInstance().getRememberedUsername();
	    String rememberedPassword = SPSetting.getInstance().getRememberedPassword();
	    if(rememberedUsername != null && rememberedPassword != null){
	    	//set login info to inputs
	    	remember_me_check.setChecked(true);
	    	login_email_input.setText(rememberedUsername);
	    	login_password_input.setText(rememberedPassword);
	    	
	    } else {
	    	remember_me_check.setChecked(false);
	    }
	}
	
	private void initLanguageTabs(){
		// Marks the saved language's tabs before the listeners are attached.
		checkLanguage();
		
		OnClickListener sc_clicked = new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeLanguage(0);
			}
		};
		
		login_sc_tab.setOnClickListener(sc_clicked);
		signup_sc_tab.setOnClickListener(sc_clicked);
		
		OnClickListener tc_clicked = new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeLanguage(1);
			}
		};
		
		login_tc_tab.setOnClickListener(tc_clicked);
		signup_tc_tab.setOnClickListener(tc_clicked);
		
		OnClickListener en_clicked = new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeLanguage(2);
			}
		};
		
		login_en_tab.setOnClickListener(en_clicked);
		signup_en_tab.setOnClickListener(en_clicked);
		
		// A "tab" extra equal to "login" opens the login panel, and any other value opens sign-up.
		// Without the extra, login opens. performClick runs the listeners set in initActionBar.
		if(getIntent().hasExtra("tab")) {
			if("login".equals(getIntent().getStringExtra("tab"))){
				login_tab.performClick();
			} else {
				signup_tab.performClick();
			}
		} else {
			login_tab.performClick();
		}
		
	}
	
	/**
	 * Maps the tab listeners' indexes to locale strings: 0 gives "zh-rCN", 1 gives "zh-rHK" and 2
	 * gives "en". Only these three indexes are passed in.
	 */
	private void changeLanguage(int index){
		Map<String, String> params = new HashMap<String, String>();
		// The open panel is recorded under "tab", the same key initLanguageTabs reads from the
		// intent, with "login" or "signup" as the value.
		if(login_tab.isSelected()) {
			params.put("tab", "login");
		} else {
			params.put("tab", "signup");
		}
		String mLocale = null;
		switch (index) {
		case 0:
			mLocale = "zh-rCN"; break;
		case 1:
			mLocale = "zh-rHK"; break;
		case 2:
			mLocale = "en"; break;
			
		}
		// The locale is saved before it is applied, and the refresh comes last, so any rebuilt
		// screen reads the new value.
		SPSetting.getInstance().saveLocale(mLocale);
		
		LocaleUtils.changeLocale(mActivity, mLocale);
		refreshCurrentActivity(params);
	}
	
	private void checkLanguage(){
		// Keeps the login and sign-up language rows in step. "en", "zh-rCN" and "zh-rHK" each
		// select their matching pair. Any other value, including null, selects the same pair as
		// "zh-rHK".
		String language = spSetting.getLanguage();
		if("en".equals(language)){
			login_sc_tab.setSelected(false);
			login_tc_tab.setSelected(false);
			login_en_tab.setSelected(true);
			
			signup_sc_tab.setSelected(false);
			signup_tc_tab.setSelected(false);
			signup_en_tab.setSelected(true);
		}else if("zh-rCN".equals(language)){
			login_sc_tab.setSelected(true);
			login_tc_tab.setSelected(false);
			login_en_tab.setSelected(false);
			
			signup_sc_tab.setSelected(true);
			signup_tc_tab.setSelected(false);
			signup_en_tab.setSelected(false);
		}else if("zh-rHK".equals(language)){
			login_sc_tab.setSelected(false);
			login_tc_tab.setSelected(true);
			login_en_tab.setSelected(false);
			
			signup_sc_tab.setSelected(false);
			signup_tc_tab.setSelected(true);
			signup_en_tab.setSelected(false);
		}else{
			login_sc_tab.setSelected(false);
			login_tc_tab.setSelected(true);
			login_en_tab.setSelected(false);
			
			signup_sc_tab.setSelected(false);
			signup_tc_tab.setSelected(true);
			signup_en_tab.setSelected(false);
		}
	}
	
	private void sendLoginRequest(){
		// Sends the typed email and password as they are, without trimming; checkLoginInputs trims
		// only to test for blanks.
		UserRequest.getInstance().userLogin(mActivity, login_email_input.getText().toString(), login_password_input.getText().toString(), new RSJsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				progressbar_wrapper.setVisibility(View.GONE);
				//set remember me
				if(remember_me_check.isChecked()){
					if(login_email_input != null){
			    		SPSetting.getInstance().setRememberedUsername(login_email_input.getText().toString());
			    	}
					SPSetting.getInstance().setRememberedPassword(login_password_input.getText().toString());
			    	
			    } else {
			    	SPSetting.getInstance().resetRememberedUsername();
			    	SPSetting.getInstance().resetRememberedPassword();
			    }
				Log.d(TAG, response.toString());
				// A null parse result is handled the same way as an unsuccessful one.
				JSONApiResult r = JSONApiResult.parse(response);
				if(r != null && r.success()){
					ActivityUIUtils.showToastMessage(mActivity, getResources().getString(R.string.login_success));
					
					JSONObject data = r.dataObject();
					// optLong yields 0 when "user_id" is absent. A missing "user_data" object
					// leaves the stored user data unchanged.
					long userID = data.optLong("user_id");
					JSONObject userData = data.optJSONObject("user_data");
					if(userData != null){
						JSONUser user = JSONUser.parse(userData);
						ComeAPP.setUserData(user);
					}
					
					// Marks a full, non-guest session and stores the credentials, id and current
					// time in milliseconds for later use by ComeAPP.
					ComeAPP.setIsLogin(true);
					ComeAPP.setIsGuestLogin(false);
					
					ComeAPP.setUserLoginEmail(login_email_input.getText().toString());
					ComeAPP.setUserLoginPassword(login_password_input.getText().toString());
					
					ComeAPP.setLoginUserID(userID);
					ComeAPP.setLastActiveTime(new Date().getTime());
					
					//go to maintab host activity
					ActivityTransitionManager.getInstance().goToMainActivityNewTask(mActivity);
					LoginSignupActivity.this.finish();
					
				} else {
					// When the result has an "error" field, the toast shows the server's non-empty
					// "message" or else the generic login_fail text. Without an error field, or
					// with a null result, it falls through to onFailure and its
					// fetch_fail_message.
					String error = r != null ? r.optString("error", null) : null;
					if(error != null){
						String message = getResources().getString(R.string.login_fail);
						if(!r.optString("message", "").equals("")){
							message = r.optString("message", "");
						}
						ActivityUIUtils.showToastMessage(mActivity, message);
					} else {
						onFailure(statusCode, headers, null, response);
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, JSONObject response) {
				// Also reached from onSuccess when the result carries no error field, so the
				// overlay is hidden and the generic toast is shown either way.
				super.onFailure(statusCode, headers, error, response);
				progressbar_wrapper.setVisibility(View.GONE);
				ActivityUIUtils.showToastMessage(mActivity, getResources().getString(R.string.fetch_fail_message));
			}
		});
	}
	
	private void sendSignUpRequest(){
		// Builds the sign-up payload from the three text fields and whichever radio buttons are
		// checked.
		JSONObject memberData = new JSONObject();
		try {
			//add email/password/name/gender/agerange/religion
			memberData.put("email", signup_email_input.getText().toString());
			memberData.put("password", signup_password_input.getText().toString());
			memberData.put("displayname", signup_displayname_input.getText().toString());
			//gender
			for(RadioButton radio_gender : gender_groups){
			     if (radio_gender.getId() == radio_male.getId()) {
			    	 if(radio_gender.isChecked()){
			    		 memberData.put("gender", "Male");
			    	 }
			     } else if (radio_gender.getId() == radio_female.getId()) {
			    	 if(radio_gender.isChecked()){
			    		 memberData.put("gender", "Female");
			    	 }
			     } else {
			    	 memberData.put("gender", "Male");
			     }
			}
			//age_range
			for(RadioButton radio_age : age_groups){
				if(radio_age.isChecked()){
					if(radio_age.getId() == radio_age_group1.getId()){
						memberData.put("age_range", "group1");
					} else if (radio_age.getId() == radio_age_group2.getId()){
						memberData.put("age_range", "group2");
					} else if (radio_age.getId() == radio_age_group3.getId()){
						memberData.put("age_range", "group3");
					}else if (radio_age.getId() == radio_age_group4.getId()){
						memberData.put("age_range", "group4");
					}else {
						memberData.put("age_range", "group1");
					}
				}
			}
			//religion
			for(RadioButton radio_religion : religion_groups){
				if(radio_religion.isChecked()){
					if(radio_religion.getId() == radio_religion_group1.getId()){
						memberData.put("religion", "group1");
					} else if(radio_religion.getId() == radio_religion_group2.getId()){
						memberData.put("religion", "group2");
					} else if(radio_religion.getId() == radio_religion_group3.getId()){
						memberData.put("religion", "group3");
					} else {
						memberData.put("religion", "group1");
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "set member data error", e);
		}
		UserRequest.getInstance().userSignUp(mActivity, memberData, new RSJsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				progressbar_wrapper.setVisibility(View.GONE);
				Log.d(TAG, response.toString());
				JSONApiResult r = JSONApiResult.parse(response);
				// On success no session state is stored yet. The data object is handed to the
				// dialog, and storing waits for the agree button.
				if(r != null && r.success()){
					//show up the privacy policy for signup
					showPrivacyPolicyDialog(r.dataObject());
				} else {
					String error = r != null ? r.optString("error", null) : null;
					if(error != null){
						// "email_occupied" gets its own message. Other errors use the server's
						// non-empty "message" or the generic signup_fail text.
						if("email_occupied".equals(error)){
							ActivityUIUtils.showToastMessage(mActivity, getResources().getString(R.string.email_occupied_msg));
						} else {
							String message = getResources().getString(R.string.signup_fail);
							if(!r.optString("message", "").equals("")){
								message = r.optString("message", "");
							}
							ActivityUIUtils.showToastMessage(mActivity, message);
						}
					} else {
						// A result with no error field, or a null result, goes through onFailure
						// for the generic fetch failure toast.
						onFailure(statusCode, headers, null, response);
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, JSONObject response) {
				super.onFailure(statusCode, headers, error, response);
				progressbar_wrapper.setVisibility(View.GONE);
				ActivityUIUtils.showToastMessage(mActivity, getResources().getString(R.string.fetch_fail_message));
			}
		});
	}
	
	/**
	 * Shows the privacy policy full screen. Touching outside and pressing back are both disabled,
	 * so the agree button's listener, the only place the shown code dismisses it, is the way
	 * forward.
	 */
	private void showPrivacyPolicyDialog(final JSONObject data){
		final Dialog myDialog = new Dialog(this);
		Window window = myDialog.getWindow();
		if(window != null){
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		myDialog.setCanceledOnTouchOutside(false);
        myDialog.setCancelable(false);
		myDialog.setContentView(R.layout.layout_privacy_policy);
		myDialog.setTitle(getResources().getString(R.string.activity_settings_about_us_privacy_policy));
		
		TextView privacy_policy_text = (TextView)myDialog.findViewById(R.id.privacy_policy_text);
		Button agree_btn = (Button)myDialog.findViewById(R.id.agree_privacy_policy);
		
		// The policy string is parsed as HTML, so markup in the resource is rendered rather than
		// shown as text.
		privacy_policy_text.setText(Html.fromHtml(getResources().getString(R.string.privacy_policy_text)));
		agree_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				ActivityUIUtils.showToastMessage(mActivity, getResources().getString(R.string.signup_success));
				// Agreeing always stores the sign-up email and password as remembered credentials,
				// whatever the login screen's remember-me box says, so the next visit prefills the
				// login form.
				SPSetting.getInstance().setRememberedUsername(signup_email_input.getText().toString());
				SPSetting.getInstance().setRememberedPassword(signup_password_input.getText().toString());
				
				// Same session setup as a successful login: optLong gives 0 without "user_id", and
				// user data is set only when "user_data" is an object.
				long userID = data.optLong("user_id");
				JSONObject userData = data.optJSONObject("user_data");
				if(userData != null){
					JSONUser user = JSONUser.parse(userData);
					ComeAPP.setUserData(user);
				}
				
				ComeAPP.setIsLogin(true);
				ComeAPP.setIsGuestLogin(false);
				
				ComeAPP.setUserLoginEmail(signup_email_input.getText().toString());
				ComeAPP.setUserLoginPassword(signup_password_input.getText().toString());
				
				ComeAPP.setLoginUserID(userID);
				ComeAPP.setLastActiveTime(new Date().getTime());
				
				//go to maintab host activity
				ActivityTransitionManager.getInstance().goToMainActivityNewTask(mActivity);
				finish();
			}
		});
		myDialog.show();
	}
	
	private boolean checkLoginInputs(){
		boolean success = false;
		// Fields are checked in order and the first blank one gets the only toast. Whitespace-only
		// text counts as blank.
		if (login_email_input != null && login_email_input.getText().toString().trim().equals("")) {
			ActivityUIUtils.showToastMessage(mActivity, getResources().getString(R.string.please_input_email_tip));
    	} else if (login_password_input != null && login_password_input.getText().toString().trim().equals("")) {
    		ActivityUIUtils.showToastMessage(mActivity, getResources().getString(R.string.please_input_password_tip));
    	} else {
    		success = true;
    	}
		return success;
	}
	
	private boolean checkSignupInputs(){
		boolean success = false;
		// Same first-blank-wins order for sign-up: email, then password, then display name. None
		// of the radio groups is required.
		if (signup_email_input != null && signup_email_input.getText().toString().trim().equals("")) {
			ActivityUIUtils.showToastMessage(mActivity, getResources().getString(R.string.please_input_email_tip));
    	} else if (signup_password_input != null && signup_password_input.getText().toString().trim().equals("")) {
    		ActivityUIUtils.showToastMessage(mActivity, getResources().getString(R.string.please_input_password_tip));
    	}  else if (signup_displayname_input != null && signup_displayname_input.getText().toString().trim().equals("")) {
    		ActivityUIUtils.showToastMessage(mActivity, getResources().getString(R.string.please_input_nickname_tip));
    	} 
    	else {
    		success = true;
    	}
		return success;
	}
	
	@Override
    public void finish() {
        super.finish();
    }
    
    /**
     * Wires the back arrow and the two tab buttons. The buttons are assigned here because
     * initContent and initLanguageTabs use them.
     */
    private void initActionBar(){
    	//left button
    	View leftButtonWrapper = findViewById(R.id.leftButtonWrapper);
    	leftButtonWrapper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes through onBackPressed, which finishes this activity.
				LoginSignupActivity.this.onBackPressed();
			}
		});
    	
    	login_tab = (Button) findViewById(R.id.login_tab);
    	signup_tab = (Button) findViewById(R.id.signup_tab);
    	
    	// Each tab selects itself, deselects the other and swaps panel visibility. The handlers
    	// dereference the scroll wrappers, so no tab click may happen before initContent assigns
    	// them.
    	login_tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				login_tab.setSelected(true);
				signup_tab.setSelected(false);
				login_scroll_wrapper.setVisibility(View.VISIBLE);
				signup_scroll_wrapper.setVisibility(View.GONE);
			}
		});
    	
    	signup_tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				login_tab.setSelected(false);
				signup_tab.setSelected(true);
				login_scroll_wrapper.setVisibility(View.GONE);
				signup_scroll_wrapper.setVisibility(View.VISIBLE);
			}
		});
    }
    
	@Override
	public void onBackPressed() {
    	// Back finishes the activity directly rather than relying on the default behaviour.
    	finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
