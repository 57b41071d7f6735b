/*
 * Base for screens with a sliding side menu: onCreate puts a MediaMenuFragment into the
 * behind-content frame and sets the menu's shadow, offset and fade, and the home action toggles
 * the menu. Subclasses pass a title resource to the constructor, which onCreate applies.
 */
package com.solraren.slidingmenu;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.actionbarsherlock.view.MenuItem;
import com.solraren.phone.MediaMenuFragment;
import com.solraren.phone.R;
import com.solraren.slidingmenu.lib.SlidingMenu;
import com.solraren.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 带侧滑菜单的基础Activity
 */
public class BaseActivity extends SlidingFragmentActivity {

	private int titleRes;
	protected Fragment menuFragment;

	public BaseActivity(int titleRes) {
		this.titleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 无标题栏，半透明窗口格式
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		// 标题
		setTitle(titleRes);
		
		// 设置菜单
		setBehindContentView(R.layout.slidingmenu_menu_frame);
		// onSaveInstanceState below saves no fragment, so the menu fragment is added again unless
		// the fragment manager holds one.
		if (savedInstanceState == null || this.getSupportFragmentManager().findFragmentById(R.id.menu_frame) == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			menuFragment = new MediaMenuFragment();
			t.replace(R.id.menu_frame, menuFragment);
			t.commit();
		} else {
			// Reuses the menu fragment the fragment manager already holds instead of adding a
			// second one.
			menuFragment = this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}

		// 配置滑动菜单
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.slidingmenu_shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(1);
	}
	
	/**
	 * Overrides without calling super, so no view or fragment state goes into outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home action opens or closes the sliding menu; every other item falls through to
			// the superclass.
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
