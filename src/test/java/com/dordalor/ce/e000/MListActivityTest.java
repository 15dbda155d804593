/*
 * Checks the book list: its count, colours and highlight from saved preferences, the pages it
 * opens, the delayed start of the chapter list, and the exit panel driven by Back. Each test
 * builds the activity with setupActivity, so preferences must be written before that call.
 */
package com.dordalor.ce.e000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MListActivityTest {

	private final SharedPreferences sp = RuntimeEnvironment.getApplication()
			.getSharedPreferences("SET_BOOK", Context.MODE_PRIVATE);

	private View row(MListActivity a, int position) {
		ListView lv = (ListView) a.findViewById(R.id.lsv_mbs);
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void listsTheBooksColouredWithTheCurrentOneInRed() {
		// I_Book marks the current book, and the three SET_B values are the background channels,
		// giving rgb(10, 20, 30).
		sp.edit().putInt("I_Book", 4).putInt("SET_BR", 10).putInt("SET_BG", 20).putInt("SET_BB", 30).commit();
		MListActivity a = Robolectric.setupActivity(MListActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.lsv_mbs);
		assertEquals(18, lv.getCount());
		assertEquals(Color.rgb(10, 20, 30),
				((ColorDrawable) a.findViewById(R.id.activity_list).getBackground()).getColor());
		// Row 4 is the saved book and is drawn red, while the row before it stays black.
		TextView current = (TextView) row(a, 4).findViewById(R.id.txv_mib);
		assertEquals("Wuthering Heights", current.getText().toString());
		assertEquals(Color.RED, current.getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) row(a, 3).findViewById(R.id.txv_mib)).getCurrentTextColor());
		// The list shows the saved book at the top only after the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, lv.getFirstVisiblePosition());
	}

	@Test
	public void infoIconOpensTheBooksWikipediaPage() {
		MListActivity a = Robolectric.setupActivity(MListActivity.class);
		// The info icon on the first row opens that book's Wikipedia page.
		row(a, 0).findViewById(R.id.imv_mibn).performClick();
		assertEquals("https://en.wikipedia.org/wiki/Pride_and_Prejudice",
				shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void tappingABookSavesItAndOpensItsChapterListAfterTheHighlight() {
		MListActivity a = Robolectric.setupActivity(MListActivity.class);
		// The tap saves the book at once, but nothing is started until 600 ms have passed.
		row(a, 2).findViewById(R.id.rl_mib).performClick();
		assertEquals(2, sp.getInt("I_Book", 0));
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(List.class.getName(), it.getComponent().getClassName());
		// The extras are the position as an int and the title, the same pair ListTest opens its
		// activity with.
		assertEquals(2, it.getIntExtra("bn", -1));
		assertEquals("Persuasion", it.getStringExtra("bs"));
	}

	@Test
	public void backTogglesTheExitPanelWhoseRateButtonOpensTheStore() {
		MListActivity a = Robolectric.setupActivity(MListActivity.class);
		View panel = a.findViewById(R.id.rl_sol);
		// Each Back flips the exit panel, so after three presses it is shown when the rate button
		// is tapped.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(View.VISIBLE, panel.getVisibility());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(View.GONE, panel.getVisibility());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// The rate button hides the panel and opens the app's store page.
		a.findViewById(R.id.btn_bak).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("https://play.google.com/store/apps/details?id=com.dordalor.ce.e000",
				shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void bannerAdIsInTheBookList() {
		MListActivity a = Robolectric.setupActivity(MListActivity.class);
		// The screen only counts as built if ad_gam inflates as an AdView.
		assertTrue(a.findViewById(R.id.ad_gam) instanceof AdView);
	}
}
