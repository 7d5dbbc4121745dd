/*
 * Pager adapter for the home banner. Each page is a full-size, center-cropped ImageView built from
 * one JSON object in mData. Its image is loaded by ImageLoader from WebPath.BASE_URL_SHORT plus
 * the item's image_url, and tapping it hands the item's target_link to ActivityTransitionManager.
 * The page view itself is the key returned by instantiateItem; isViewFromObject compares it and
 * destroyItem removes it from the container.
 */
package com.zalnovel.come.rs.widget.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.constants.WebPath;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.widget.come.WidgetAutoSwipeBanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class SwipeImageSliderAdapter extends PagerAdapter
{
    private JSONArray mData = new JSONArray();
    private Context mContext = null;

    public SwipeImageSliderAdapter(Context context)
    {
        mContext = context;
    }

    @Override
    public int getCount()
    {
        // A null array set through setmData counts as zero pages.
        return mData == null ? 0 : mData.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object o)
    {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {

        ImageView im = new ImageView(mContext);
        ViewPager.LayoutParams l = new ViewPager.LayoutParams();
        l.width = ViewPager.LayoutParams.MATCH_PARENT;
        l.height = ViewPager.LayoutParams.MATCH_PARENT;
        im.setLayoutParams(l);
        im.setScaleType(ImageView.ScaleType.CENTER_CROP);

        final JSONObject item = mData.optJSONObject(position);
        String url = null;
        // Without an image_url key the page stays blank and no image is requested.
        if( item.has(WidgetAutoSwipeBanner._image_url) )
        {
            url = item.optString(WidgetAutoSwipeBanner._image_url);
        }

        if( url != null )
        {
            ImageLoader.getInstance().displayImage(WebPath.BASE_URL_SHORT + url, im);
        }

        container.addView(im);

        im.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The link is read at click time from the captured item, and a missing or empty
                // link does nothing. ComeAPP's context is passed rather than mContext.
                String target_link = null;
                if( item.has(WidgetAutoSwipeBanner._target_link) )
                {
                    target_link = item.optString(WidgetAutoSwipeBanner._target_link);
                }

                if( target_link != null && !target_link.isEmpty() )
                {
                    ActivityTransitionManager.getInstance().processHomePageTargetLink(ComeAPP.getContext(), target_link);
                }
            }
        });
        return im;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    public JSONArray getmData()
    {
        return mData;
    }

    public void setmData(JSONArray mData)
    {
        // The pager only sees a new page count after notifyDataSetChanged, which
        // WidgetAutoSwipeBanner calls right after this.
        this.mData = mData;
    }
}
