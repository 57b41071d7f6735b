/*
 * Shows a week of programme guide for one live TV channel, one page per day. onCreate looks the
 * channel up from the CHANNEL_NO extra and builds a ViewPager in code. It then calls populateDays,
 * which adds a radio button and a FragmentMediaLiveEpgList page for each day and opens on today.
 * The radio group and the pager are kept in step through currentPage: onCheckedChanged moves the
 * pager and onPageSelected checks the button, and each sets currentPage first so the echo of its
 * own change is ignored. Each page reads its day from EpgManager and asks it for data when the day
 * is empty.
 */
package com.solraren.phone;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solraren.common.UrlParams;
import com.solraren.epg.ChannelSchedule;
import com.solraren.epg.DaySchedule;
import com.solraren.epg.EpgListener;
import com.solraren.epg.EpgManager;
import com.solraren.epg.Program;
import com.solraren.media.MediaItem;
import com.solraren.media.MediaRepository;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 电视直播频道的频道单
 */
public class ActivityMediaLiveEpg extends FragmentActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private ImageButton backButton = null;
    private HorizontalScrollView epgScrollView = null;
    /**
     * Horizontal shift used when scrolling the day strip. onCreate sets it to a third of the
     * display width, so the selected day lands that far from the left edge.
     */
    private int scrollOffset = 0;
    private RadioGroup dayRadioGroup = null;
    private TextView titleView = null;
    private MediaItem channel = null;
    private FrameLayout pageContainer = null;
    private ViewPager viewPager = null;
    private LiveEpgPagerAdapter pagerAdapter = null;
    /**
     * Index of the shown day. It equals both the pager item and the checked radio button's id,
     * since each button's id is set to its index.
     */
    private int currentPage = 0;
    /**
     * Message code sent to handler 100 ms after populateDays has built the days.
     */
    private final int refreshWhat = 0x100;
    private Handler handler = new LiveEpgHandler(this);

    // 星期一为1，星期天为7；解析失败时为1
    public static int parseDayOfWeek(String date) {
        int day = 1;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTime(sdf.parse(date));
            // Calendar numbers Sunday 1 through Saturday 7. Sunday maps to 7 and the rest shift
            // down by one, so Monday (2) gives 1 and Saturday (7) gives 6.
            if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                day = 7;
            else
                day = c.get(Calendar.DAY_OF_WEEK) - 1;
        } catch (Exception e) {
        }
        return day;
    }

    private void closeWithAnimation() {
        // overridePendingTransition only takes effect when called directly after finish or
        // startActivity, which is why it follows finish here.
        this.finish();
        this.overridePendingTransition(R.anim.push_right_out,
                R.anim.push_right_in);
    }

    private void selectPage(int pageNo) {
        // currentPage is set before setCurrentItem, so the onPageSelected that follows sees no
        // change and does not check the radio button again.
        currentPage = pageNo;
        viewPager.setCurrentItem(pageNo);
    }

    private void populateDays() {
        dayRadioGroup.removeAllViews();
        Date now = UrlParams.getCurrentDate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(now);
        // Zero-based weekday of the current date, Monday 0 to Sunday 6. It is used as the index of
        // today's button, so button i stands for weekday i and the day list is read in
        // Monday-first order.
        int today = parseDayOfWeek(date) - 1;
        String[] epgDaysList = this.getResources().getStringArray(
                R.array.media_live_programguide_epgdays);
        for (int i = 0; i < epgDaysList.length; i++) {
            // Offset from today in whole days. On a Wednesday, today is 2, so button 0 is two days
            // back and button 6 is four days ahead. The product is int arithmetic and stays in
            // range while the gap between i and today is at most 24.
            Date aDay = new Date(now.getTime() + (i - today) * 24 * 3600 * 1000);
            String s = epgDaysList[i];
            View view = getLayoutInflater().inflate(
                    R.layout.media_radio_button_live_epg_day, null);

            RadioButton radioButton = (RadioButton) view
                    .findViewById(R.id.radioButton_liveEpgDay);
            // The id equals the index: onCheckedChanged passes it to selectPage, and
            // scrollToSelectedDay finds the button by it.
            radioButton.setId(i);
            radioButton.setText(s + (today == i ? this.getResources().getString(R.string.media_live_epg_today) : "") 
            		+ "\r\n" + sdf.format(aDay));
            radioButton.setGravity(Gravity.CENTER);
            RadioGroup.LayoutParams rp = new RadioGroup.LayoutParams(
                    MediaViewUtils.dpToPx(this, 126.0F), MediaViewUtils.dpToPx(
                            this, 58.0F));
            dayRadioGroup.addView(view, rp);
            // Pages are added in the same order as the buttons, so page i and button id i refer to
            // the same day.
            pagerAdapter.addPage(FragmentMediaLiveEpgList.newPage(channel.id, aDay));
            // A 1 by 32 px divider follows each of the first six buttons, so with seven days there
            // is one between every pair and none after the last.
            if (i < 6) { // 星期天不需要
                View split = new View(this);
                RadioGroup.LayoutParams spitlayout = new RadioGroup.LayoutParams(
                        1, 32);
                split.setBackgroundColor(this.getResources().getColor(
                        R.color.media_detail_split_radiobutton));
                split.setLayoutParams(spitlayout);
                dayRadioGroup.addView(split);
            }
        }
        pagerAdapter.notifyDataSetChanged();
        // The page is selected first. check(today) then fires onCheckedChanged, which finds
        // currentPage already equal and only scrolls the strip.
        selectPage(today);
        dayRadioGroup.check(today);
        dayRadioGroup.invalidate();
        handler.sendEmptyMessageDelayed(refreshWhat, 100);
    }

    final void scrollToSelectedDay() {
        // Any failure, such as no button with that id, is ignored and leaves the strip where it
        // is.
        try {
            RadioButton rb = (RadioButton) this.dayRadioGroup
                    .findViewById(currentPage);
            int top = epgScrollView.getScrollX();
            int left = rb.getLeft();
            // Before layout, getLeft is 0, so the position is estimated as 126 dp per button (the
            // width set in populateDays), ignoring the 1 px dividers. For page 3 this gives 378
            // dp.
            if (left <= 0) {
                left = MediaViewUtils.dpToPx(this, 126.0F) * currentPage;
            }
            // smoothScrollTo clamps its target to the scrollable range, so early days whose left
            // is less than the offset scroll to the start.
            epgScrollView.smoothScrollTo(left - scrollOffset, 0);

        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        closeWithAnimation();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // When the change came from a swipe, onPageSelected has already set currentPage, so only
        // the scroll runs.
        if (currentPage != checkedId) {
            selectPage(checkedId);
        }
        scrollToSelectedDay();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            closeWithAnimation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_media_live_epg);
        // A missing extra gives -1. If no item matches, the activity closes before any view is set
        // up, which is why onDestroy checks dayRadioGroup for null.
        int channelNo = this.getIntent().getIntExtra("CHANNEL_NO", -1);
        channel = MediaRepository.findItemById(channelNo);
        if (channel == null) {
            this.finish();
            return;
        }
        titleView = (TextView) findViewById(R.id.mediaLiveEpgTitle);
        titleView.setText(channel.title);

        backButton = (ImageButton) findViewById(R.id.mediaLiveEpgBack);
        backButton.setOnClickListener(this);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        scrollOffset = display.getWidth() / 3;

        pageContainer = (FrameLayout) this
                .findViewById(R.id.mediaLiveEpgsPage);
        viewPager = new ViewPager(this);
        // A view built in code has no id until one is set, and a view that hosts fragments needs
        // one.
        viewPager.setId(("VP").hashCode());
        pageContainer.removeAllViews();
        pageContainer.addView(viewPager, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        pagerAdapter = new LiveEpgPagerAdapter(this, this.getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        epgScrollView = (HorizontalScrollView) this.findViewById(R.id.mediaLiveEpgHorizontalScrollView);
        dayRadioGroup = (RadioGroup) this.findViewById(R.id.mediaLiveEpgDayRadio);
        dayRadioGroup.setOnCheckedChangeListener(this);

        // The checked-change listener is attached before this call, so the initial check(today)
        // reaches onCheckedChanged and scrolls the strip.
        populateDays();
    }

    @Override
    protected void onDestroy() {
        // Still null when onCreate closed early because the channel was unknown.
        if (dayRadioGroup != null) {
            dayRadioGroup.removeAllViews();
            dayRadioGroup = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Because currentPage is set before check, the resulting onCheckedChanged skips selectPage
        // and only scrolls the strip.
        if (currentPage != position) {
            currentPage = position;
            dayRadioGroup.check(position);
        }
    }

    /**
     * One day of the channel's programme guide ("HH:mm title" a row), from EpgManager. A day not
     * yet loaded asks for today's and the week's guide, and, if the week has no such day, for the
     * day itself; each answer refreshes the page.
     */
    public static class FragmentMediaLiveEpgList extends Fragment implements EpgListener {
        /**
         * Filled from the arguments in onCreateView. day stays null if the DATE argument does not
         * parse.
         */
        private int channelNo = -1;
        private Date day = null;
        /**
         * Backing list of adapter; refresh replaces its contents.
         */
        private final List<Program> programs = new ArrayList<Program>();
        private ArrayAdapter<Program> adapter = null;
        private Handler uiHandler = null;
        /**
         * These flags belong to the fragment rather than its view, so each kind of request is sent
         * at most once per fragment, even when the view is recreated.
         */
        private boolean requested = false;
        private boolean dayRequested = false;

        static FragmentMediaLiveEpgList newPage(int channelNo, Date aDay) {
            FragmentMediaLiveEpgList page = new FragmentMediaLiveEpgList();
            Bundle args = new Bundle();
            args.putInt("CHANNEL_NO", channelNo);
            // The date travels as a yyyy-MM-dd string in the arguments, which the FragmentManager
            // keeps when it re-creates the fragment.
            args.putString("DATE", new SimpleDateFormat("yyyy-MM-dd").format(aDay));
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            channelNo = getArguments().getInt("CHANNEL_NO");
            try {
                day = new SimpleDateFormat("yyyy-MM-dd").parse(getArguments().getString("DATE"));
            } catch (Exception e) {
                day = null;
            }
            ListView list = new ListView(getActivity());
            adapter = new ArrayAdapter<Program>(getActivity(),
                    android.R.layout.simple_list_item_1, programs);
            list.setAdapter(adapter);
            // Made in onCreateView, which runs on the main thread, so this Handler binds to the
            // main looper that post relies on.
            uiHandler = new Handler();
            // The listener is registered before the first refresh, so an answer to a request made
            // inside refresh is not missed.
            EpgManager.getInstance().addListener(this);
            refresh();
            return list;
        }

        @Override
        public void onDestroyView() {
            // Unregistering and dropping queued runnables stops refreshes from running after the
            // view is gone.
            EpgManager.getInstance().removeListener(this);
            uiHandler.removeCallbacksAndMessages(null);
            super.onDestroyView();
        }

        private void refresh() {
            // With an unparseable date nothing is read or requested, and the list stays empty.
            if (day == null) {
                return;
            }
            ChannelSchedule cs;
            // The schedule is read and its programmes copied while holding the EpgManager
            // instance's monitor. The copy is therefore one step with respect to other code that
            // locks the same object.
            synchronized (EpgManager.getInstance()) {
                cs = EpgManager.getInstance().findChannel(channelNo);
                DaySchedule ds = cs == null ? null : cs.findFreshDay(day);
                programs.clear();
                if (ds != null) {
                    programs.addAll(ds.programs);
                }
            }
            adapter.notifyDataSetChanged();
            // For an empty day: if the week is loaded but has no fresh entry for this day, only
            // the day is requested. If there is no schedule, or the week is not loaded, the full
            // guide is requested.
            if (programs.size() == 0) {
                if (cs != null && cs.weekLoaded) {
                    if (!dayRequested) {
                        dayRequested = true;
                        EpgManager.getInstance().requestDaily(channelNo, day);
                    }
                } else if (!requested) {
                    requested = true;
                    EpgManager.getInstance().requestEpg(channelNo);
                }
            }
        }

        // The listener is called on EpgManager's thread; the page is refreshed on its own.
        private void post(int cno) {
            // Updates for other channels are ignored.
            if (cno == channelNo) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            refresh();
                        }
                    }
                });
            }
        }

        @Override
        public void onTodayUpdated(int cno) {
            post(cno);
        }

        @Override
        public void onWeeklyUpdated(int cno) {
            post(cno);
        }

        @Override
        public void onEpgError(int cno) {
            // After an error the refresh just redraws. Because the request flag is already set, no
            // new request is sent.
            post(cno);
        }
    }
}
