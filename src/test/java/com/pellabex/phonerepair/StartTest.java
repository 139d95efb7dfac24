package com.pellabex.phonerepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.pellabex.phonerepair.views.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void launcherReachesHomeWithCategories() throws Exception {
		ActivityController<ClientActivity> splash = Robolectric.buildActivity(ClientActivity.class).setup();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash.get()).getNextStartedActivity();
		}
		assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, next).setup().get();
		ListView list = (ListView) home.findViewById(R.id.listV);
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(11, list.getAdapter().getCount());
	}
}
