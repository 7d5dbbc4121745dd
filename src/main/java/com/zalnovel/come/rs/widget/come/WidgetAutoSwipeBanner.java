/*
 * Home-page image banner: a ViewPager backed by SwipeImageSliderAdapter with a
 * CirclePageIndicator, configured by a JSON object passed to setmData. That object gives the item
 * array, whether to auto-swipe, the interval in milliseconds and the height-to-width ratio.
 * updateUI sizes the banner from it and restarts a Handler runnable that moves one page per
 * interval and wraps to the first. The runnable is removed before each post so only one loop is
 * queued; it is posted again on attach when data is set and removed on detach.
 */
package com.zalnovel.come.rs.widget.come;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.zalnovel.come.R;
import com.zalnovel.come.rs.ui.viewpagerindicator.CirclePageIndicator;
import com.zalnovel.come.rs.widget.adapters.SwipeImageSliderAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

//首页图像
public class WidgetAutoSwipeBanner extends RelativeLayout
{
    private static final String TAG = WidgetAutoSwipeBanner.class.getSimpleName();

	/**
	 * Keys of the banner config object. _image_url and _target_link are read by the adapter from
	 * each item of the content_data array.
	 */
	public static final String _auto_swipe = "auto_swipe";
	public static final String _auto_swipe_interval = "auto_swipe_interval";
	public static final String _height_width_ratio = "height_width_ratio";
	public static final String _content_data = "content_data";
	public static final String _image_url = "image_url";
	public static final String _target_link = "target_link";

	private Context mContext = null;
	private ViewPager img_slider = null;
	private CirclePageIndicator page_indicator = null;

	private JSONObject mData = null;
	private SwipeImageSliderAdapter adapter = null;
	private final Handler handler = new Handler();
	private Runnable imageSliderAutoScroll = null;
	/**
	 * Static, so it is shared by every banner instance; each tick recomputes it from the pager's
	 * current item.
	 */
	private static int currentPosition = 0; // 当前渡す画像のID
	private boolean auto_swipe = true;
	/**
	 * Milliseconds between steps, as passed to Handler.postDelayed; 3000 unless the config gives
	 * another number.
	 */
	private long auto_swipe_interval = 3000;
    private RelativeLayout banner_wrapper = null;

    /**
     * Set only by the (context, height, width) constructor; the other constructors leave both at
     * 0.
     */
    private int width;
    private int height;

    public WidgetAutoSwipeBanner(Context context)
    {
        super(context);
        mContext = context;
        init();
    }

    public WidgetAutoSwipeBanner(Context context, int height, int width)
    {
        super(context);
        mContext = context;
        // Assigned before init so the layout params built there use them.
        this.width=width;
        this.height =height;
        init();
    }

    public WidgetAutoSwipeBanner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        init();
    }

    public WidgetAutoSwipeBanner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init()
    {
        banner_wrapper = (RelativeLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_auto_swipe_banner, this, true);
        // Starts from the constructor height; updateUI later replaces it with the height derived
        // from the ratio.
        RelativeLayout.LayoutParams banner_lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);

        banner_wrapper.setLayoutParams(banner_lp);

        img_slider = (ViewPager) findViewById(R.id.img_slider);
        page_indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        adapter = new SwipeImageSliderAdapter(mContext);

        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(width, height);
        img_slider.setLayoutParams(l);

        img_slider.setAdapter(adapter);
        page_indicator.setViewPager(img_slider);


        // Each tick posts itself again only while auto_swipe is true. Once it is false the loop
        // stops until updateUI or onAttachedToWindow posts it again.
        imageSliderAutoScroll= new Runnable()
        {
            public void run()
            {
                if( auto_swipe )
                {
                    //将会在下一次执行handler.postDelayed 重置时机
                    // image slider auto scroll

                    int count = adapter.getCount();
                    // Example with 3 pages while page 2 is shown: next is 3, which wraps to 0.
                    // Page 0 is shown with animation and currentPosition becomes 1.
                    if( count > 0 )
                    {
                        //获取当前选中的图片 +1
                        int next_position = img_slider.getCurrentItem() + 1;
                        //如果是最后一张，next_position=0
                        if( next_position >= count )
                        {
                            next_position = 0;
                        }
                        if( next_position != currentPosition )
                        {
                            //切换当前位置
                            currentPosition = next_position; // 渡す画像を切り替える
                        }

                        // After the wrap above, currentPosition is always below count, so this
                        // branch runs whenever there are pages.
                        if( currentPosition < count )
                        {
                            //显示当前位置的图片
                            img_slider.setCurrentItem(currentPosition, true);
                            //切换到下一张图片
                            currentPosition++;
                            //超过最后一张则回到第一张
                            if( currentPosition >= count )
                            {
                                currentPosition = 0;
                            }
                        }
                    }
                    // The runnable is posted again even with no pages, so items set later start
                    // swiping without a restart.
                    handler.postDelayed(imageSliderAutoScroll, auto_swipe_interval);
                }

            }
        };
    }


    public JSONObject getmData()
    {
        return mData;
    }

    public void setmData(JSONObject mData)
    {
        this.mData = mData;
        updateUI();
    }

    private void updateUI()
    {
        if( mData != null )
        {
            // A content_data value that is not an array makes optJSONArray return null, which the
            // adapter treats as zero pages.
            JSONArray data = new JSONArray();
            if( mData.has(_content_data) )
            {
                data = mData.optJSONArray(_content_data);
            }

            if( mData.has(_auto_swipe) )
            {
                auto_swipe = mData.optBoolean(_auto_swipe, true);
            }

            if( mData.has(_auto_swipe_interval) )
            {
                // A non-numeric interval falls back to 3000 ms.
                auto_swipe_interval = mData.optLong(_auto_swipe_interval, 3000);
            }


            if( mData.has(_height_width_ratio) )
            {
                // optDouble without a fallback gives NaN for a non-numeric ratio, and the int cast
                // turns that into 0. Example: width 1080 with no ratio gives 1080*0.37 = 399.6,
                // cast down to 399.
                height = (int)(width*mData.optDouble(_height_width_ratio));

            }else
            {
                height = (int)(width*0.37);
            }
            //修改高度值
            banner_wrapper.getLayoutParams().height = height;
            img_slider.getLayoutParams().height = height;
            adapter.setmData(data);
            // Makes the pager and the indicator re-read the page count after the array is swapped.
            adapter.notifyDataSetChanged();

            //启动动态滑动
            handler.removeCallbacks(imageSliderAutoScroll);
            // The removal just before this keeps repeated setmData calls from stacking several
            // loops on the handler.
            handler.postDelayed(imageSliderAutoScroll, auto_swipe_interval);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        //重新加入画面时，重新启动动态滑动
        if( mData != null )
        {
            // Only restarted once data has been set, since there is no configuration to swipe
            // before that.
            handler.removeCallbacks(imageSliderAutoScroll);
            handler.postDelayed(imageSliderAutoScroll, auto_swipe_interval);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        //离开画面时停止动态滑动
        handler.removeCallbacks(imageSliderAutoScroll);
        super.onDetachedFromWindow();
    }
}
