/*
 * Builds the live TV tab: a scrollable strip of radio buttons, one per channel group, kept in step
 * with a ViewPager holding one ChannelListFragment per group. Each view creation starts a now/next
 * guide fetch. When the repository has no items, it also starts a channel list fetch behind a wait
 * layout. Both fetches finish through LiveHandler: message 256 builds the groups and 257 refreshes
 * the pages. Picking a button moves the pager and swiping the pager checks the button, with
 * selectedIndex keeping each change from bouncing back. A tapped channel opens the player with its
 * group and channel indexes.
 */
package com.solraren.phone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solraren.fetch.ChannelListFetchThread;
import com.solraren.fetch.EntryFetchThread;
import com.solraren.media.Channel;
import com.solraren.media.MediaItem;
import com.solraren.media.MediaRepository;

public class LiveFragment extends Fragment implements ViewPager.OnPageChangeListener,
		RadioGroup.OnCheckedChangeListener, ChannelClickListener {

	private final int MSG_CHANNELS_READY = 0x100;
	private final int MSG_REFRESH_POSTERS = 0x101;
	private HorizontalScrollView groupScroll = null;
	private RadioGroup groupRadio = null;
	private int selectedIndex = 0;
	private FrameLayout channelsPage = null;
	private ViewPager viewPager = null;
	LiveGroupAdapter pagerAdapter = null;
	LinearLayout waitLayout = null;
	/**
	 * Equals a third of the display width. The strip scrolls so that the checked button's left
	 * edge sits this many pixels from the strip's visible left.
	 */
	private int scrollOffset = 0;
	/**
	 * Created with the fragment and nulled in onDestroy. Both fetch listeners check for null
	 * before posting.
	 */
	Handler handler = new LiveHandler(this);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.media_fragment_live, null);
		waitLayout = (LinearLayout) root
				.findViewById(R.id.mediaLiveWaitforInit);
		groupScroll = (HorizontalScrollView) root
				.findViewById(R.id.mediaLiveGroupHorizontalScrollView);
		groupRadio = (RadioGroup) root.findViewById(R.id.mediaLiveGroupRadio);
		groupRadio.setOnCheckedChangeListener(this);

		channelsPage = (FrameLayout) root.findViewById(R.id.mediaLiveChannelsPage);
		viewPager = new ViewPager(getActivity());
		// The pager needs a view id for its fragment pages to be attached. This one is the hash of
		// a fixed string.
		viewPager.setId("VP".hashCode());
		channelsPage.removeAllViews();
		channelsPage.addView(viewPager, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		pagerAdapter = new LiveGroupAdapter(this, getActivity().getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		Display display = getActivity().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		scrollOffset = display.getWidth() / 3;

		// The now/next entries of every channel are fetched each time the page opens. Completion
		// posts 257, which refreshes every channel page.
		{
			EntryFetchThread thread = new EntryFetchThread(getActivity(), null);
			thread.setListener(new PostersLoadListener(this));
			thread.startFetch();
		}

		// With no cached items, the groups are built later from message 256. Otherwise they are
		// built at once.
		if (MediaRepository.getItems().size() == 0) {

			waitLayout.setVisibility(View.VISIBLE);
			ChannelListFetchThread thread = new ChannelListFetchThread(
					getActivity(), "live_channels");
			thread.setListener(new ChannelsLoadListener(this));
			thread.startFetch();
		} else {
			populateGroups();
		}
		return root;
	}

	@Override
	public void onDestroy() {

		// Drops any queued 256 or 257 so none runs against a destroyed fragment.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {

		if (viewPager != null) {
			viewPager.removeAllViews();
		}

		if (channelsPage != null) {
			channelsPage.removeAllViews();
		}

		if (groupRadio != null) {
			groupRadio.removeAllViews();
		}

		// Drops the adapter's page list, so a later populateGroups starts from zero pages. The pages
		// sit in the activity's FragmentManager, so they are removed there when this tab is replaced.
		if (pagerAdapter != null) {
			if (isRemoving()) {
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					Fragment page = pagerAdapter.getItem(i);
					if (page.isAdded()) {
						ft.remove(page);
					}
				}
				ft.commitAllowingStateLoss();
			}
			pagerAdapter.clearFragments();
		}

		super.onDestroyView();
	}

	/**
	 * Rebuilds the group strip and appends one list page per repository channel group. Pages are
	 * only appended, never cleared here. A 1-by-32 pixel divider goes between neighbouring
	 * buttons, so three groups give button, divider, button, divider, button. Page 0 is selected
	 * before its button is checked, so the resulting check callback finds selectedIndex already 0
	 * and only scrolls the strip.
	 */
	final void populateGroups() {

		groupRadio.removeAllViews();
		int count = MediaRepository.getChannels().size();

		if (count > 0) {

			for (int i = 0; i < count; i++) {

				Channel c = (Channel) MediaRepository.getChannels().get(i);
				RadioButton rbtn = (RadioButton) getActivity()
						.getLayoutInflater()
						.inflate(R.layout.media_radio_button_live_channel_group, null)
						.findViewById(R.id.radioButton_hotItemDetail);
				// The button id equals the group index, so checked ids and pager positions are
				// used as the same number.
				rbtn.setId(i);
				rbtn.setText(c.title);
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
				// Sets a height of 48 dp, converted to pixels.
				lp.height = MediaViewUtils.dpToPx(getActivity(), 48);
				groupRadio.addView(rbtn, lp);

				if (i < count - 1) {

					View splitIndicate = new View(getActivity());
					RadioGroup.LayoutParams lpSplitIndicate = new RadioGroup.LayoutParams(
							1, 32);
					splitIndicate.setBackgroundColor(getResources().getColor(
							R.color.media_detail_split_radiobutton));
					splitIndicate.setLayoutParams(lpSplitIndicate);
					groupRadio.addView(splitIndicate);
				}

				ChannelListFragment frag = new ChannelListFragment(c, i);
				frag.setClickListener(this);
				pagerAdapter.addFragment(frag);
			}

			selectedIndex = 0;
			selectPage(selectedIndex);
			groupRadio.check(selectedIndex);
		}
		groupRadio.invalidate();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {

		if (selectedIndex != checkId) {
			selectPage(checkId);
		}

		// For example, a button at left 500 with scroll 100 and offset 240 lies 400 from the
		// visible edge, so the strip scrolls by 160.
		RadioButton rg = (RadioButton) groupRadio
				.findViewById(checkId);
		int sx = groupScroll.getScrollX();
		int xLeft = rg.getLeft() - sx;
		groupScroll.smoothScrollBy(xLeft - scrollOffset, 0);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		// Updating selectedIndex before check means the check callback sees no difference and does
		// not move the pager again.
		if (selectedIndex != position) {
			selectedIndex = position;
			groupRadio.check(position);
		}
	}

	private void selectPage(int position) {
		selectedIndex = position;
		viewPager.setCurrentItem(position);
	}

	@Override
	public void onChannelChanged(int groupIdx, int channelIdx, MediaItem item) {
		Intent i = new Intent(getActivity(), ActivityMediaLivePlayer.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("GROUP_INDEX", groupIdx);
		i.putExtra("CHANNEL_INDEX", channelIdx);
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
}
