/*
 * Drives the rating and reminding prompts. press builds a screen with no extras, taps one button
 * and requires that the screen is finishing. The rating choices are then checked through the
 * intent the screen started and through the shouldShowRate flag in StandIn's preferences.
 */
package com.lorrilix.yourhkexstock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorrilix.yourhkcnstock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.StandIn;

/** The prompts the main screen opens after a load (it starts them with no extras). */
@RunWith(RobolectricTestRunner.class)
public class RateActivityTest {
	Activity press(Class<? extends Activity> screen, int button) {
		Activity a = Robolectric.buildActivity(screen).setup().get();
		a.findViewById(button).performClick();
		assertTrue(a.isFinishing());
		return a;
	}

	@Test public void rateNowOpensStorePageAndStopsAsking() {
		Intent i = shadowOf(press(RateActivity.class, R.id.btnRateNow)).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=com.lorrilix.yourhkcnstock", i.getDataString());
		assertFalse(StandIn.prefs().shouldShowRate());
	}

	/**
	 * "Later" starts nothing and leaves shouldShowRate true, while "never" turns it off. Only the
	 * second one stops the prompt from coming back.
	 */
	@Test public void laterOnlyClosesNeverStopsAsking() {
		assertNull(shadowOf(press(RateActivity.class, R.id.btnRateLater)).getNextStartedActivity());
		assertTrue(StandIn.prefs().shouldShowRate());
		press(RateActivity.class, R.id.btnRateNever);
		assertFalse(StandIn.prefs().shouldShowRate());
	}

	@Test public void remindingClosesWithOk() {
		press(RemindingActivity.class, R.id.btnOK);
	}
}
