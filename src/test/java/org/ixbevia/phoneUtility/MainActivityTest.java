/*
 * Drives the main activity under Robolectric to check its navigation drawer. The drawer opens with
 * three rows and the SMS reply screen, each chosen row swaps the content frame's fragment and the
 * action bar title, and the chosen screen survives recreation. Drawer moves are animated, so each
 * open or close is followed by slide, which advances the main looper and draws the window until
 * the motion has finished.
 */
package org.ixbevia.phoneUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.ixbevia.phoneUtility.app.fragment.BackupAndRestoreFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyFragment;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsScheduleFragment;
import org.ixbevia.phoneUtility.stubs.PhoneContentProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void drawerSwitchesTheScreens() {
		// Registered before the activity starts, so the screens it builds can query the stub
		// provider.
		PhoneContentProvider.register();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs everything the activity posted to the main looper during setup before any check is
		// made.
		shadowOf(Looper.getMainLooper()).idle();
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		assertEquals(3, drawer.getAdapter().getCount());
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SmsReplyFragment);

		DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		Class<?>[] screens = {SmsScheduleFragment.class, BackupAndRestoreFragment.class};
		// Rows 1 and 2 map to screens[0] and screens[1]; row 0 is the screen already shown.
		for (int position = 1; position <= 2; position++) {
			drawerLayout.openDrawer(GravityCompat.START);
			slide(activity);
			// choosing a row closes the drawer, whose close callback puts the chosen screen in place
			shadowOf(drawer).performItemClick(position);
			slide(activity);
			assertTrue(screens[position - 1].isInstance(activity.getFragmentManager().findFragmentById(R.id.content_frame)));
			// The title is the phone_utility_functions entry at the row's own index, e.g. row 2
			// gives entry 2.
			assertEquals(activity.getResources().getStringArray(R.array.phone_utility_functions)[position], activity.getActionBar().getTitle());
		}
	}

	@Test
	public void theChosenScreenIsKeptWhenTheActivityIsRecreated() {
		PhoneContentProvider.register();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		((DrawerLayout) controller.get().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
		slide(controller.get());
		shadowOf((ListView) controller.get().findViewById(R.id.left_drawer)).performItemClick(1);
		slide(controller.get());

		// the checked drawer row is saved with the activity's state, as on a rotation
		MainActivity activity = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SmsScheduleFragment);
		assertEquals(activity.getResources().getStringArray(R.array.phone_utility_functions)[1], activity.getActionBar().getTitle());

		// started with extras that name no row, so none is checked; recreated, it keeps the first screen
		Intent intent = new Intent(activity, MainActivity.class).putExtras(new Bundle());
		// setup followed by recreate saves and restores the state once, like a rotation, before
		// the checks.
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SmsReplyFragment);
	}

	/** Lets the drawer's slide run: the drawer moves while the screen is drawn. */
	private static void slide(MainActivity activity) {
		View screen = activity.getWindow().getDecorView();
		// The bitmap matches the decor view's size, so each draw covers the whole window.
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// 40 frames of 50 ms give the drawer two seconds of looper time to finish sliding.
		for (int frame = 0; frame < 40; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			screen.draw(canvas);
		}
	}
}
