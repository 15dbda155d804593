/*
 * Checks one book's chapter list: which rows it shows and highlights from the saved chapter, and
 * what it starts when a chapter is tapped. The book is passed as number 2 with its title, as the
 * book list sends it.
 */
package com.dordalor.ce.e000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListTest {

	private final SharedPreferences sp = RuntimeEnvironment.getApplication()
			.getSharedPreferences("SET_BOOK", Context.MODE_PRIVATE);

	private List open() {
		// Book number 2 is the suffix of S_Cpt_2, the key where this book's current chapter is
		// kept.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), List.class)
				.putExtra("bn", 2).putExtra("bs", "Persuasion");
		return Robolectric.buildActivity(List.class, it).setup().get();
	}

	private View row(List a, int position) {
		ListView lv = (ListView) a.findViewById(R.id.lsv_bs);
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void showsTheBooksChaptersWithTheCurrentOneInRed() {
		// Saved chapter 5 is row 5, labelled "Chapter 6" since labels count from one. That row is
		// drawn red and the others black.
		sp.edit().putInt("S_Cpt_2", 5).commit();
		List a = open();
		ListView lv = (ListView) a.findViewById(R.id.lsv_bs);
		assertEquals("Persuasion", ((TextView) a.findViewById(R.id.txv_lis)).getText().toString());
		assertEquals(26, lv.getCount());
		TextView current = (TextView) row(a, 5).findViewById(R.id.txv_ls_cs);
		assertEquals("Chapter 6", current.getText().toString());
		assertEquals(Color.RED, current.getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) row(a, 0).findViewById(R.id.txv_ls_cs)).getCurrentTextColor());
		// The scroll to the saved row only takes effect once the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, lv.getFirstVisiblePosition());
	}

	@Test
	public void tappingAChapterSavesItAndOpensTheReaderAndBackClosesTheList() {
		List a = open();
		row(a, 3).findViewById(R.id.rl_bs_item).performClick();
		assertEquals(3, sp.getInt("S_Cpt_2", 0));
		// The reader starts only after a delay, so the clock is moved 600 ms forward before
		// looking for the intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(BText.class.getName(), it.getComponent().getClassName());
		// Tapping row 3 gives chapter name C003, which BTextTest opens directly.
		assertEquals("C003", it.getStringExtra("bn"));
		assertEquals("Chapter 4", it.getStringExtra("bs"));
		assertEquals("《Persuasion》Chapter 4", it.getStringExtra("bm"));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isFinishing());
	}
}
