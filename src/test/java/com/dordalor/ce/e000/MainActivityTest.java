/*
 * Checks the splash screen while its one start-up background task stays queued and unrun.
 */
package com.dordalor.ce.e000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	// The start-up check is held, never run: it would reach the network and call System.exit.
	private final ArrayList<Runnable> held = new ArrayList<>();

	private MainActivity start() {
		// The executor must be replaced before the activity is built, so the task started during
		// setup lands in held.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return Robolectric.setupActivity(MainActivity.class);
	}

	@Test
	public void splashNameImageOpensTheSubjectsWikipediaPage() {
		MainActivity a = start();
		// The progress bar psb_dl is showing while the check is pending.
		assertEquals(View.VISIBLE, a.findViewById(R.id.psb_dl).getVisibility());
		a.findViewById(R.id.imv_name).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("https://en.wikipedia.org/wiki/English_literature", it.getDataString());
	}

	@Test
	public void startUpCheckRunsBeforeTheBookListOpens() {
		MainActivity a = start();
		// Exactly one task is queued, and with it unrun no activity has been started yet.
		assertEquals(1, held.size());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
