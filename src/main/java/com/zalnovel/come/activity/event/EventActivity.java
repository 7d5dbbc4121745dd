/*
 * Shows one event, fetched from the server by the long id that the launching Intent carries under
 * "event_id". onCreate inflates the layout and then runs init, which reads the id, wires the back
 * button, finds the views and sends the request. A successful response is parsed into eventData,
 * and refreshEventData fills the views from it. The text record button opens a PDF that is already
 * on disk, or else starts a FileDownloadTask. When that task reports success, downloadSuccess
 * looks the file up again and opens it.
 */
package com.zalnovel.come.activity.event;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.data.JSONEvent;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.ActivityUIUtils;
import com.zalnovel.come.rs.utils.CommonUtils;
import com.zalnovel.come.rs.utils.FileDownloadTask;
import com.zalnovel.come.rs.utils.FileUtils;
import com.zalnovel.come.rs.utils.listener.FileDownloadTaskCallback;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.DocumentRequest;
import com.zalnovel.come.server.request.EventRequest;

import java.io.File;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONObject;

public class EventActivity extends BasicActivity implements FileDownloadTaskCallback {
    private static final String TAG = EventActivity.class.getSimpleName();

    /**
     * 0 when the Intent has no "event_id" extra; that 0 is still sent in the request.
     */
    private long event_id;
    /**
     * Stays null until a successful response arrives, so openTextRecord cannot start a download
     * before then.
     */
    private JSONEvent eventData = null;

    private ImageView event_cover_pic;
    private TextView event_name;
    private TextView event_date;
    private TextView event_location;
    private TextView event_description;
    private View event_text_record_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_event);
        } catch (InflateException e) {
            // Finishing and returning here keeps init from calling findViewById on a layout that
            // was never set, which would return null views.
            Log.e(TAG, "inflate error", e);
            finish();
            return;
        }
        init();
    }

    private void init() {
        // getIntentData must run before initContent, because initContent sends the request using
        // event_id.
        getIntentData();
        initActionBar();
        initContent();
    }

    private void getIntentData() {
        Intent it = getIntent();
        event_id = it.getLongExtra("event_id", 0L);
    }

    private void initContent() {
        event_cover_pic = (ImageView) findViewById(R.id.event_cover_pic);
        event_name = (TextView) findViewById(R.id.event_name);
        event_date = (TextView) findViewById(R.id.event_date);
        event_location = (TextView) findViewById(R.id.event_location);
        event_description = (TextView) findViewById(R.id.event_description);
        event_text_record_btn = findViewById(R.id.event_text_record_btn);

        event_text_record_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTextRecord();
            }
        });

        displayNoNetworkView();
        sendGetEventDataRequest();
    }

    private void sendGetEventDataRequest() {
        // The callbacks run when the response arrives. The views change only when the result
        // parses, reports success and carries a data object; otherwise they keep their initial
        // content.
        EventRequest.getInstance().getEventData(mActivity, event_id, new RSJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d(TAG, response.toString());
                JSONApiResult r = JSONApiResult.parse(response);
                if (r != null && r.success()) {
                    JSONObject data = r.dataObject();
                    if (data != null) {
                        eventData = JSONEvent.parse(data);
                        refreshEventData();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                super.onFailure(statusCode, headers, error, response);
            }
        });
    }

    private void refreshEventData() {
        event_name.setText(eventData.event_name());

        // ImageLoader loads the cover asynchronously from a URL that DocumentRequest builds out of
        // the cover picture id.
        ImageLoader.getInstance().displayImage(DocumentRequest.getInstance().downloadEventCoverUrl(eventData.event_cover_pic_id()), event_cover_pic);

        // The long date value becomes a Calendar, and CommonUtils turns its month and day into
        // text joined by one space.
        Calendar calendar = CommonUtils.getInstance().getCalendarByTimeLong(eventData.event_date());
        event_date.setText(CommonUtils.getInstance().showMonth(mActivity, CommonUtils.getInstance().getTimeMonth(calendar))
                + " " + CommonUtils.getInstance().showDay(mActivity, CommonUtils.getInstance().getTimeDay(calendar)));

        // GONE rather than INVISIBLE, so a missing location takes no space in the layout.
        if (CommonUtils.getInstance().stringIsValid(eventData.event_location())) {
            event_location.setVisibility(View.VISIBLE);
            event_location.setText(eventData.event_location());
        } else {
            event_location.setVisibility(View.GONE);
        }

        // Falls back to the no_description string whenever stringIsValid rejects the server's
        // description.
        String desc = getString(R.string.no_description);
        if (CommonUtils.getInstance().stringIsValid(eventData.event_description())) {
            desc = eventData.event_description();
        }
        event_description.setText(desc);

        // Only a record id above 0 counts as having a text record; an id of 0 or below hides the
        // button.
        if (eventData.event_text_record_id() > 0) {
            event_text_record_btn.setVisibility(View.VISIBLE);
        } else {
            event_text_record_btn.setVisibility(View.GONE);
        }
    }

    // 活動文字記錄：已下載則直接開啟，否則先下載
    private void openTextRecord() {
        // The local file is looked up by event_id, not by the record id; a null path means it has
        // not been downloaded.
        String path = FileUtils.getInstance().getDownloadEventTextRecordFilePath(String.valueOf(event_id));
        if (path != null) {
            openPdf(path);
        } else if (eventData != null) {
            ActivityUIUtils.showToastMessage(mActivity, getString(R.string.start_downloading));
            // The event id string is passed along with the download URL; downloadSuccess later
            // looks the file up by that same id.
            new FileDownloadTask(mActivity, FileDownloadTask.DOWNLOAD_TYPE_EVENT_TEXT_RECORD, EventActivity.this).execute(
                    DocumentRequest.getInstance().downloadEventTextRecord(eventData.event_text_record_id()),
                    String.valueOf(event_id));
        }
    }

    private void openPdf(String path) {
        ActivityTransitionManager.getInstance().openPdfFile(mActivity, new File(path));
    }

    @Override
    public void downloadSuccess(int type) {
        // Other download types are ignored, because this screen only starts text record downloads.
        if (type == FileDownloadTask.DOWNLOAD_TYPE_EVENT_TEXT_RECORD) {
            String path = FileUtils.getInstance().getDownloadEventTextRecordFilePath(String.valueOf(event_id));
            if (path != null) {
                openPdf(path);
            } else {
                ActivityUIUtils.showToastMessage(mActivity, getString(R.string.request_fail));
            }
        }
    }

    private void initActionBar() {
        View leftButtonWrapper = findViewById(R.id.leftButtonWrapper);
        leftButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
