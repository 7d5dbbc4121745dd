/*
 * A lazily created singleton of stateless helpers. stringIsValid filters text values. Another pair
 * turns a Facebook page link into a link that opens in the Facebook app, falling back to the plain
 * link. A set of date helpers gets the 1-based month and the day from a millisecond time and maps
 * them to localized string resources. isNetworkOnline checks for a connected mobile or Wi-Fi
 * network, and displayNoNetworkView uses that check to add or remove an overlay below the action
 * bar.
 */
package com.zalnovel.come.rs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    private static final String TAG = CommonUtils.class.getSimpleName();
    private static CommonUtils instance = null;

    public static CommonUtils getInstance() {
        if(instance==null)
            instance = new CommonUtils();
        return instance;
    }

    public boolean stringIsValid(String s) {
        // The literal text "null" is rejected in any letter case, as are null and "". A string of
        // only spaces passes.
        return s!=null && !s.isEmpty() && !s.equalsIgnoreCase("null");
    }

    public String getFacebookPageURL(Context context, String facebook_link){
        PackageManager packageManager = context.getPackageManager();
        try {
            // If the Facebook app is not installed, NameNotFoundException is swallowed and the
            // link is returned unchanged.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            // When the installed app's version code is 3002850 or higher, the full link is wrapped
            // in a facewebmodal URI. A lower version gets a page URI built from the page id parsed
            // out of the link.
            if (versionCode >= 3002850) { //newer versions of fb app
                facebook_link = "fb://facewebmodal/f?href=" + facebook_link;
            } else { //older versions of fb app
                facebook_link = "fb://page/"+getFacebookPageIDFromFacebookLink(facebook_link);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return facebook_link;
    }

    public String getFacebookPageIDFromFacebookLink(String facebook_link) {
        String fb_page_id = null;
        try {
            String facebook_link_regex = "(((https?://)?(www\\.)?facebook\\.com/))?(.*/)?([a-zA-Z0-9.]*)($|\\?.*)";
            Pattern p = Pattern.compile(facebook_link_regex);
            Matcher m = p.matcher(facebook_link);
            if (m.find()) {
                fb_page_id = m.group(6);
            }
        } catch(Exception e) {
            Log.e(TAG, "", e);
        }
        // Stays null only when no match is found or matching throws.
        return fb_page_id;
    }

    /**
     * Get Calendar by given customized time long
     * @param time_long
     * @return
     */
    public Calendar getCalendarByTimeLong(long time_long) {
        Calendar c = Calendar.getInstance();
        // A fresh Calendar in the default time zone and locale, set to the given millisecond time.
        c.setTimeInMillis(time_long);
        return c;
    }

    /**
     * Get the month gotten from given Calendar
     * @param c
     * @return
     */
    public int getTimeMonth(Calendar c) {
        int month = c.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so January is 0. Adding 1 gives 1–12, which matches the
        // cases in showMonth.
        return month+1;
    }

    /**
     * Get the day gotten from given Calendar
     * @param c
     * @return
     */
    public int getTimeDay(Calendar c) {
        // DAY_OF_MONTH already counts from 1, so no adjustment is needed before passing it to
        // showDay.
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * displays the value of availabe month
     * @param context
     * @param month value of month
     * @return Selected month
     */
    public String showMonth(Context context, int month) {

        String month_str = "";

        // Only 1–12 map to a resource. Any other value, such as the raw 0-based Calendar.MONTH for
        // January, returns "".
        switch (month) {
            case 1:
                month_str = context.getString(R.string.month_1);
                break;
            case 2:
                month_str = context.getString(R.string.month_2);
                break;
            case 3:
                month_str = context.getString(R.string.month_3);
                break;
            case 4:
                month_str = context.getString(R.string.month_4);
                break;
            case 5:
                month_str = context.getString(R.string.month_5);
                break;
            case 6:
                month_str = context.getString(R.string.month_6);
                break;
            case 7:
                month_str = context.getString(R.string.month_7);
                break;
            case 8:
                month_str = context.getString(R.string.month_8);
                break;
            case 9:
                month_str = context.getString(R.string.month_9);
                break;
            case 10:
                month_str = context.getString(R.string.month_10);
                break;
            case 11:
                month_str = context.getString(R.string.month_11);
                break;
            case 12:
                month_str = context.getString(R.string.month_12);
                break;
        }
        return month_str;
    }

    /**
     * displays the value of availabe day
     * @param context
     * @param day value of day
     * @return Selected day
     */
    public String showDay(Context context, int day) {

        String day_str = "";

        // Only 1–31 map to a resource. Any other value returns "".
        switch (day) {
            case 1:
                day_str = context.getString(R.string.day_1);
                break;
            case 2:
                day_str = context.getString(R.string.day_2);
                break;
            case 3:
                day_str = context.getString(R.string.day_3);
                break;
            case 4:
                day_str = context.getString(R.string.day_4);
                break;
            case 5:
                day_str = context.getString(R.string.day_5);
                break;
            case 6:
                day_str = context.getString(R.string.day_6);
                break;
            case 7:
                day_str = context.getString(R.string.day_7);
                break;
            case 8:
                day_str = context.getString(R.string.day_8);
                break;
            case 9:
                day_str = context.getString(R.string.day_9);
                break;
            case 10:
                day_str = context.getString(R.string.day_10);
                break;
            case 11:
                day_str = context.getString(R.string.day_11);
                break;
            case 12:
                day_str = context.getString(R.string.day_12);
                break;
            case 13:
                day_str = context.getString(R.string.day_13);
                break;
            case 14:
                day_str = context.getString(R.string.day_14);
                break;
            case 15:
                day_str = context.getString(R.string.day_15);
                break;
            case 16:
                day_str = context.getString(R.string.day_16);
                break;
            case 17:
                day_str = context.getString(R.string.day_17);
                break;
            case 18:
                day_str = context.getString(R.string.day_18);
                break;
            case 19:
                day_str = context.getString(R.string.day_19);
                break;
            case 20:
                day_str = context.getString(R.string.day_20);
                break;
            case 21:
                day_str = context.getString(R.string.day_21);
                break;
            case 22:
                day_str = context.getString(R.string.day_22);
                break;
            case 23:
                day_str = context.getString(R.string.day_23);
                break;
            case 24:
                day_str = context.getString(R.string.day_24);
                break;
            case 25:
                day_str = context.getString(R.string.day_25);
                break;
            case 26:
                day_str = context.getString(R.string.day_26);
                break;
            case 27:
                day_str = context.getString(R.string.day_27);
                break;
            case 28:
                day_str = context.getString(R.string.day_28);
                break;
            case 29:
                day_str = context.getString(R.string.day_29);
                break;
            case 30:
                day_str = context.getString(R.string.day_30);
                break;
            case 31:
                day_str = context.getString(R.string.day_31);
                break;
        }
        return day_str;
    }
    public boolean isNetworkOnline() {
        boolean status = false;
        try{
            ConnectivityManager cm = (ConnectivityManager) ComeAPP.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Mobile is checked first and Wi-Fi only when mobile is not connected. Other network
            // types, such as Ethernet, leave the result false.
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(netInfo!=null && netInfo.getState()==NetworkInfo.State.CONNECTED)
                    status = true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Returns the overlay view, which the caller must keep and pass back on the next call. That
     * way the view is inflated only once and can later be removed.
     */
    public View displayNoNetworkView(Activity mActivity, View no_network_view, FrameLayout root_layout) {
        if(!CommonUtils.getInstance().isNetworkOnline()) {
            if(no_network_view==null) {
                no_network_view = mActivity.getLayoutInflater().inflate(R.layout.layout_no_network_available, null, false);
                UIUtils.getInstance().setViewBackgroundByTheme(no_network_view);
            }
            // The parent check keeps the view from being added twice. Adding a view that already
            // has a parent would throw.
            if(no_network_view.getParent()==null) {
                FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // The top margin equals the action bar height, so the overlay covers the content
                // but leaves the action bar visible and usable.
                fllp.setMargins(0, (int) mActivity.getResources().getDimension(R.dimen.actionbar_height), 0,0);
                no_network_view.setLayoutParams(fllp);

                root_layout.addView(no_network_view);
            }
        } else {
            // When back online, the view is removed only if it is attached. The same instance is
            // still returned so it can be reused.
            if(no_network_view!=null && no_network_view.getParent()!=null) {
                root_layout.removeView(no_network_view);
            }
        }
        return no_network_view;
    }
}
