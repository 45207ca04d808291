/*
 * Supplies a ViewPager with a fixed list of page views and fills each page, as it is instantiated,
 * with one of three readings passed to the constructor. Page 0 shows AqiProgress, page 1 shows
 * Pm25Progress and page 2 shows CHCOProgree. Each reading becomes a ring percentage of its own
 * full scale, a shown number, and a colour and label picked by threshold bands. The widget fields
 * are looked up again for every page and overwritten, so they describe only the page bound most
 * recently. The save and restore hooks keep no state.
 */
package com.garbeno.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ethanco.circleprogresslibrary.CircleProgress;
import com.jiongbull.jlog.JLog;
import com.garbeno.R;

import java.util.List;

public class AirPagerAdapter extends PagerAdapter {
    /**
     * Position indexes straight into this list for adding, removing and returning pages, and its
     * size is the page count.
     */
    private List<View> mViews;

    private Activity mActivity;
    /**
     * This field and the widget fields below are reassigned on every instantiateItem call. After
     * binding they point at the last page handled, not at any fixed page.
     */
    private CircleProgress mCircleProgress;
    /**
     * The three readings are set only in the constructor, so every page built by this adapter
     * shows the same values.
     */
    private int AqiProgress;
    private int Pm25Progress;
    private int CHCOProgree;
    private CardView cCardview;
    private ImageView imagetable;
    private TextView tCtable;
    private TextView tData;
    private TextView tDisplay;

    public AirPagerAdapter(List<View> views, Activity activity, int AqiPrrogress,int Pm25Progress,int CHCOProgree) {
        mViews = views;
        mActivity = activity;
        this.AqiProgress = AqiPrrogress;
        this.Pm25Progress=Pm25Progress;
        this.CHCOProgree=CHCOProgree;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as its key, so an identity check matches a
        // page to its key.
        return arg0 == arg1;
    }


    @Override
    public int getCount() {
        // A null list yields zero pages rather than an exception.
        return mViews != null ? mViews.size() : 0;
    }

    /**
     * Removes the view stored at this position. That works because instantiateItem added exactly
     * that list entry to the pager.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(mViews.get(position));
    }

    /**
     * Adds the page, binds it by position and returns the page view as its key for
     * isViewFromObject.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(mViews.get(position), 0);
        // The page was just inserted at child index 0, and findViewById searches the container's
        // children in order. These lookups therefore reach this page's widgets before those of
        // other pages the pager still holds with the same ids.
        mCircleProgress = (CircleProgress) (container.findViewById(R.id.myCircleProgress));
        tCtable = (TextView)container.findViewById(R.id.tctable);
        tData= (TextView) container.findViewById(R.id.tdata);
        tDisplay= (TextView) container.findViewById(R.id.tdisplay);
        cCardview= (CardView) container.findViewById(R.id.cCardview);
        imagetable= (ImageView) container.findViewById(R.id.imagetable);
        // Logs the AqiProgress ring percentage next to the raw values of the other two readings.
        JLog.i(position+"数值："+AqiProgress*100/500+"Pm25Progress:"+Pm25Progress+"CHCOProgree:"+CHCOProgree);

        // Positions past 2 fall to default: the page is added and returned without any data bound.
        switch (position) {
            case 0:
                // Integer percentage of a 500 scale: AqiProgress 175 gives 17500 / 500 = 35.
                mCircleProgress.setProgress(AqiProgress * 100 / 500);
                tCtable.setText(mActivity.getResources().getString(R.string
                        .indoorenvironment));
                tData.setText(""+AqiProgress);
                imagetable.setImageResource(R.drawable.circleaqi);
                // Because the values are ints, the bands are 0–50 (and anything negative), 51–100,
                // 101–150, 151–200, 201–300 and 301–500. Each band sets the card, ring and icon to
                // one colour plus a label. A value above 500 matches no band and leaves those as
                // the layout set them. For example, 175 lands in 151–200.
                if (AqiProgress<=50) {
                    cCardview.setCardBackgroundColor(mActivity.getResources().getColor(R.color.airpm251));
                    tDisplay.setText(mActivity.getResources().getString(R.string.excellent));
                    mCircleProgress.setForeStartColor(mActivity.getResources().getColor(R.color.airpm251));
                    mCircleProgress.setForeEndColcor(mActivity.getResources().getColor(R.color.airpm251));
                    mCircleProgress.setForeMiddleColor(mActivity.getResources().getColor(R.color.airpm251));
                    imagetable.setColorFilter(mActivity.getResources().getColor(R.color.airpm251));
                }else if (50<AqiProgress&&AqiProgress<=100){
                    cCardview.setCardBackgroundColor(mActivity.getResources().getColor(R.color.airpm252));
                    tDisplay.setText(mActivity.getResources().getString(R.string.good));
                    mCircleProgress.setForeStartColor(mActivity.getResources().getColor(R.color.airpm252));
                    mCircleProgress.setForeEndColcor(mActivity.getResources().getColor(R.color.airpm252));
                    mCircleProgress.setForeMiddleColor(mActivity.getResources().getColor(R.color.airpm252));
                    imagetable.setColorFilter(mActivity.getResources().getColor(R.color.airpm252));
                }else if (100<AqiProgress&&AqiProgress<=150){
                    cCardview.setCardBackgroundColor(mActivity.getResources().getColor(R.color.airpm253));
                    tDisplay.setText(mActivity.getResources().getString(R.string.Mildpollution));
                    mCircleProgress.setForeStartColor(mActivity.getResources().getColor(R.color.airpm253));
                    mCircleProgress.setForeEndColcor(mActivity.getResources().getColor(R.color.airpm253));
                    mCircleProgress.setForeMiddleColor(mActivity.getResources().getColor(R.color.airpm253));
                    imagetable.setColorFilter(mActivity.getResources().getColor(R.color.airpm253));
                }else if (150<AqiProgress&&AqiProgress<=200){
                    cCardview.setCardBackgroundColor(mActivity.getResources().getColor(R.color.airpm254));
                    tDisplay.setText(mActivity.getResources().getString(R.string.Moderatelypolluted));
                    mCircleProgress.setForeStartColor(mActivity.getResources().getColor(R.color.airpm254));
                    mCircleProgress.setForeEndColcor(mActivity.getResources().getColor(R.color.airpm254));
                    mCircleProgress.setForeMiddleColor(mActivity.getResources().getColor(R.color.airpm254));
                    imagetable.setColorFilter(mActivity.getResources().getColor(R.color.airpm254));
                }else if (200<AqiProgress&&AqiProgress<=300){
                    cCardview.setCardBackgroundColor(mActivity.getResources().getColor(R.color.airpm255));
                    tDisplay.setText(mActivity.getResources().getString(R.string.Heavypollution));
                    mCircleProgress.setForeStartColor(mActivity.getResources().getColor(R.color.airpm255));
                    mCircleProgress.setForeEndColcor(mActivity.getResources().getColor(R.color.airpm255));
                    mCircleProgress.setForeMiddleColor(mActivity.getResources().getColor(R.color.airpm255));
                    imagetable.setColorFilter(mActivity.getResources().getColor(R.color.airpm255));
                }else if (300<AqiProgress&&AqiProgress<=500){
                    cCardview.setCardBackgroundColor(mActivity.getResources().getColor(R.color.airpm256));
                    tDisplay.setText(mActivity.getResources().getString(R.string.Seriouspollution));
                    mCircleProgress.setForeStartColor(mActivity.getResources().getColor(R.color.airpm256));
                    mCircleProgress.setForeEndColcor(mActivity.getResources().getColor(R.color.airpm256));
                    mCircleProgress.setForeMiddleColor(mActivity.getResources().getColor(R.color.airpm256));
                    imagetable.setColorFilter(mActivity.getResources().getColor(R.color.airpm256));
                }
                break;
            case 1:
                imagetable.setImageResource(R.drawable.circlepm25);
                // Percentage of a 1000 scale: Pm25Progress 80 gives 8000 / 1000 = 8.
                mCircleProgress.setProgress(Pm25Progress * 100 / 1000);
                tCtable.setText(mActivity.getResources().getString(R.string.airpmw5));
                tData.setText(""+Pm25Progress);
                // Bands are 0–35, 36–75, 76–115, 116–150, 151–250 and 251–1000, using the same
                // colours and labels as the AQI page. For example, 80 falls in 76–115 and shows
                // the mild-pollution label. Values above 1000 match no band.
                if (Pm25Progress<=35) {
                    cCardview.setCardBackgroundColor(mActivity.getResources().getColor(R.color.airpm251));
                    tDisplay.setText(mActivity.getResources().getString(R.string.excellent));
                    mCircleProgress.setForeStartColor(mActivity.getResources().getColor(R.color.airpm251));
                    mCircleProgress.setForeEndColcor(mActivity.getResources().getColor(R.color.airpm251));
                    mCircleProgress.setForeMiddleColor(mActivity.getResources().getColor(R.color.airpm251));
                    imagetable.setColorFilter(mActivity.getResources().getColor(R.color.airpm251));
                }else if (35<Pm25Progress&&Pm25Progress<=75){
                    cCardview.setCardBackgroundColor(mActivity.getResources().getColor(R.color.airpm252));
                    tDisplay.setText(mActivity.getResources().getString(R.string.good));
                    mCircleProgress.setForeStartColor(mActivity.getResources().getColor(R.color.airpm252));
                    mCircleProgress.setForeEndColcor(mActivity.getResources().getColor(R.color.airpm252));
                    mCircleProgress.setForeMiddleColor(mActivity.getResources().getColor(R.color.airpm252));
                    imagetable.setColorFilter(mActivity.getResources().getColor(R.color.airpm252));
                }else if (75<Pm25Progress&&Pm25Progress<=115){
                    cCardview.setCardBackgroundColor(mActivity.getResources().getColor(R.color.airpm253));
                    tDisplay.setText(mActivity.getResources().getString(R.string.Mildpollution));
                    mCircleProgress.setForeStartColor(mActivity.getResources().getColor(R.color.airpm253));
                    mCircleProgress.setForeEndColcor(mActivity.getResources().getColor(R.color.airpm253));
                    mCircleProgress.setForeMiddleColor(mActivity.getResources().getColor(R.color.airpm253));
                    imagetable.setColorFilter(mActivity.getResources().getColor(R.color.airpm253));
                }else if (115<Pm25Progress&&Pm25Progress<=150){
                    cCardview.setCardBackgroundColor(mActivity.getResources().getColor(R.color.airpm254));
                    tDisplay.setText(mActivity.getResources().getString(R.string.Moderatelypolluted));
                    mCircleProgress.setForeStartColor(mActivity.getResources().getColor(R.color.airpm254));
                    mCircleProgress.setForeEndColcor(mActivity.getResources().getColor(R.color.airpm254));
                    mCircleProgress.setForeMiddleColor(mActivity.getResources().getColor(R.color.airpm254));
                    imagetable.setColorFilter(mActivity.getResources().getColor(R.color.airpm254));
                }else if (150<Pm25Progress&&Pm25Progress<=250){
                    cCardview.setCardBackgroundColor(mActivity.getResources().getColor(R.color.airpm255));
                    tDisplay.setText(mActivity.getResources().getString(R.string.Heavypollution));
                    mCircleProgress.setForeStartColor(mActivity.getResources().getColor(R.color.airpm255));
                    mCircleProgress.setForeEndColcor(mActivity.getResources().getColor(R.color.airpm255));
                    mCircleProgress.setForeMiddleColor(mActivity.getResources().getColor(R.color.airpm255));
                    imagetable.setColorFilter(mActivity.getResources().getColor(R.color.airpm255));
                }else if (250<Pm25Progress&&Pm25Progress<=1000){
                    cCardview.setCardBackgroundColor(mActivity.getResources().getColor(R.color.airpm256));
                    tDisplay.setText(mActivity.getResources().getString(R.string.Seriouspollution));
                    mCircleProgress.setForeStartColor(mActivity.getResources().getColor(R.color.airpm256));
                    mCircleProgress.setForeEndColcor(mActivity.getResources().getColor(R.color.airpm256));
                    mCircleProgress.setForeMiddleColor(mActivity.getResources().getColor(R.color.airpm256));
                    imagetable.setColorFilter(mActivity.getResources().getColor(R.color.airpm256));
                }
                break;
            case 2:
                imagetable.setImageResource(R.drawable.circlechco);
                // Only three bands here: 0–100, 101–400 and 401–5000. They use the first, third
                // and fourth colours, so the second colour never appears on this page. Above 5000
                // no band applies.
                if (CHCOProgree<=100) {
                    cCardview.setCardBackgroundColor(mActivity.getResources().getColor(R.color.airpm251));
                    tDisplay.setText(mActivity.getResources().getString(R.string.TOVC_N));
                    mCircleProgress.setForeStartColor(mActivity.getResources().getColor(R.color.airpm251));
                    mCircleProgress.setForeEndColcor(mActivity.getResources().getColor(R.color.airpm251));
                    mCircleProgress.setForeMiddleColor(mActivity.getResources().getColor(R.color.airpm251));
                    imagetable.setColorFilter(mActivity.getResources().getColor(R.color.airpm251));
                }else if (100<CHCOProgree&&CHCOProgree<=400){
                    cCardview.setCardBackgroundColor(mActivity.getResources().getColor(R.color.airpm253));
                    tDisplay.setText(mActivity.getResources().getString(R.string.Mildpollution));
                    mCircleProgress.setForeStartColor(mActivity.getResources().getColor(R.color.airpm253));
                    mCircleProgress.setForeEndColcor(mActivity.getResources().getColor(R.color.airpm253));
                    mCircleProgress.setForeMiddleColor(mActivity.getResources().getColor(R.color.airpm253));
                    imagetable.setColorFilter(mActivity.getResources().getColor(R.color.airpm253));
                }else if (400<CHCOProgree&&CHCOProgree<=5000){
                    cCardview.setCardBackgroundColor(mActivity.getResources().getColor(R.color.airpm254));
                    tDisplay.setText(mActivity.getResources().getString(R.string.Heavypollution));
                    mCircleProgress.setForeStartColor(mActivity.getResources().getColor(R.color.airpm254));
                    mCircleProgress.setForeEndColcor(mActivity.getResources().getColor(R.color.airpm254));
                    mCircleProgress.setForeMiddleColor(mActivity.getResources().getColor(R.color.airpm254));
                    imagetable.setColorFilter(mActivity.getResources().getColor(R.color.airpm254));
                }
                // Percentage of a 5000 scale, set after the band colours: 1200 gives 120000 / 5000
                // = 24.
                mCircleProgress.setProgress(CHCOProgree * 100 / 5000);

                tCtable.setText(mActivity.getResources().getString(R.string.airchco));
                // Shows the reading divided by 1000 as a float, so 1200 displays as 1.2 and 50 as
                // 0.05.
                tData.setText(""+(float)CHCOProgree/(float)1000);


                break;
            default:
                break;
        }


        // The same view added above is returned as the page key.
        return mViews.get(position);
    }


    /**
     * Left empty, so nothing extra happens when the pager finishes a batch of page changes.
     */
    @Override
    public void finishUpdate(View arg0) {

    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    /**
     * Returning null means the adapter saves no state, and restoreState above correspondingly does
     * nothing.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View arg0) {

    }

}
