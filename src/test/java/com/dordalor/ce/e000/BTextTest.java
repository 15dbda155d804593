/*
 * Drives the reader activity under Robolectric, opening it with the extras the chapter list sends
 * and checking each feature through its views and the "SET_BOOK" preferences. Each test builds a
 * fresh reader with open(), reaches a row through the list adapter and clicks its controls. It
 * then checks either the views or the keys the reader wrote. Opening a second reader in the same
 * test shows what a later visit reads back. The expected strings hold chapter C003 to two
 * paragraphs, "C003 begins." and "The end.".
 */
package com.dordalor.ce.e000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class BTextTest {

	/**
	 * This is the same file the activity uses, so values put here before open() are what it reads,
	 * and values it writes are checked here afterwards.
	 */
	private final SharedPreferences sp = RuntimeEnvironment.getApplication()
			.getSharedPreferences("SET_BOOK", Context.MODE_PRIVATE);

	// The reader as the chapter list opens it for chapter 4 of Persuasion
	private BText open() {
		// These three extras match what the chapter list starts the reader with, as ListTest
		// checks, so these tests see the chapter the app would show.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), BText.class).putExtra("bn", "C003")
				.putExtra("bs", "Chapter 4").putExtra("bm", "《Persuasion》Chapter 4");
		return Robolectric.buildActivity(BText.class, it).setup().get();
	}

	private ListView list(BText a) {
		return (ListView) a.findViewById(R.id.lsv_txt);
	}

	/**
	 * Asks the adapter for a new row view at the position, so any row can be reached whether or
	 * not it is on screen.
	 */
	private View row(BText a, int position) {
		return list(a).getAdapter().getView(position, null, list(a));
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Shares go through a chooser, so the intent to check is the one carried in the chooser's
	 * EXTRA_INTENT rather than the started intent itself.
	 */
	private Intent sent(BText a) {
		return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void showsTheChapterSplitIntoParagraphsWithTheSavedSizeAndColour() {
		// Size setting 1 is expected to give 15 sp text. A green channel of 128 with no other
		// channel saved gives rgb(0, 128, 0).
		sp.edit().putInt("SET_siz", 1).putInt("SET_TG", 128).commit();
		BText a = open();
		assertEquals("Chapter 4", text(a.getWindow().getDecorView(), R.id.txv_ctn));
		assertEquals(2, list(a).getCount());
		TextView t = (TextView) row(a, 0).findViewById(R.id.txv_tc_ite);
		assertEquals("C003 begins.", t.getText().toString());
		// getTextSize() is in pixels, so dividing by scaledDensity turns it back into sp before
		// comparing.
		assertEquals(15f, t.getTextSize() / a.getResources().getDisplayMetrics().scaledDensity, 0.01);
		assertEquals(Color.rgb(0, 128, 0), t.getCurrentTextColor());
	}

	@Test
	public void toolRowTogglesBoldItalicUnderlineAndTheNextVisitShowsThem() {
		View r = row(open(), 0);
		r.findViewById(R.id.rl_bs_item).performClick();
		assertEquals(View.VISIBLE, r.findViewById(R.id.rl_ites).getVisibility());
		// Bold is tapped twice, so it ends off while italic and underline stay on.
		for (int id : new int[] { R.id.imv_iB, R.id.imv_iI, R.id.imv_iU, R.id.imv_iB }) {
			r.findViewById(id).performClick();
		}
		// The row's state is saved under the chapter name followed by the row position, here C0030
		// for row 0.
		assertEquals("0‡1‡1‡0‡0‡0", sp.getString("C0030", ""));
		// A second reader reads that string back and shows the paragraph with one italic span, no
		// bold and one underline.
		Spanned s = (Spanned) ((TextView) row(open(), 0).findViewById(R.id.txv_tc_ite)).getText();
		StyleSpan[] styles = s.getSpans(0, s.length(), StyleSpan.class);
		assertEquals(1, styles.length);
		assertEquals(Typeface.ITALIC, styles[0].getStyle());
		assertEquals(1, s.getSpans(0, s.length(), UnderlineSpan.class).length);
	}

	@Test
	public void bookmarksAreListedAndRemovingTheLastReturnsToTheText() {
		BText a = open();
		// Bookmarking row 1 stores "‡001" under the bare chapter key C003.
		row(a, 1).findViewById(R.id.imv_ibi).performClick();
		assertEquals("‡001", sp.getString("C003", ""));
		// With a bookmark saved, the panel button lists only bookmarked paragraphs, each with its
		// number and text.
		a.findViewById(R.id.imv_tbg).performClick();
		assertEquals(1, list(a).getCount());
		assertEquals("001  The end.", text(row(a, 0), R.id.txv_ett));
		row(a, 0).findViewById(R.id.rl_tk).performClick();
		assertEquals(2, list(a).getCount());
		a.findViewById(R.id.imv_tbg).performClick();
		// Removing the last bookmark empties C003 and resets row 1's saved state to all zeros. It
		// also closes the panel back onto the whole chapter.
		row(a, 0).findViewById(R.id.imv_ent).performClick();
		assertEquals("", sp.getString("C003", null));
		assertEquals("0‡0‡0‡0‡0‡0", sp.getString("C0031", ""));
		assertEquals(2, list(a).getCount());
		assertEquals(View.GONE, a.findViewById(R.id.cl_bt).getVisibility());
	}

	@Test
	public void searchListsTheParagraphsHoldingTheTextAndGoesToOne() {
		BText a = open();
		// With no bookmarks saved, the panel opens showing both paragraphs.
		a.findViewById(R.id.imv_tbg).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.cl_bt).getVisibility());
		assertEquals(2, list(a).getCount());
		EditText field = (EditText) a.findViewById(R.id.edt_bt_sh);
		// A term found nowhere leaves the list empty. "end" matches only "The end.", since
		// "begins" does not contain it.
		field.setText("nowhere");
		a.findViewById(R.id.imv_sh).performClick();
		assertEquals(0, list(a).getCount());
		field.setText("end");
		a.findViewById(R.id.imv_sh).performClick();
		assertEquals(1, list(a).getCount());
		row(a, 0).findViewById(R.id.rl_tk).performClick();
		assertEquals(2, list(a).getCount());
		assertEquals(View.GONE, a.findViewById(R.id.cl_bt).getVisibility());
	}

	@Test
	public void readAloudSpeaksTheParagraphUntilUnticked() {
		BText a = open();
		row(a, 0).findViewById(R.id.imv_isn).performClick();
		ShadowTextToSpeech tts = shadowOf(BText.ts);
		// The test fires onInit by hand with SUCCESS, and only then is the paragraph spoken.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("C003 begins.", tts.getLastSpokenText());
		// Unticking the read-aloud box stops speech and saves RD as false.
		a.findViewById(R.id.ckb_rd).performClick();
		assertTrue(tts.isStopped());
		assertFalse(sp.getBoolean("RD", true));
		// With reading off, tapping the row twice must not build a new engine, so the same static
		// instance stays.
		TextToSpeech before = BText.ts;
		View r = row(a, 0).findViewById(R.id.rl_bs_item);
		r.performClick();
		r.performClick();
		assertSame(before, BText.ts);
		// A newly opened reader shows the box unticked, read from the saved RD.
		assertFalse(((CheckBox) open().findViewById(R.id.ckb_rd)).isChecked());
		a.findViewById(R.id.btn_ss).performClick();
		assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void translateOpensGoogleTranslateWithTheWordsNumbered() {
		BText a = open();
		row(a, 0).findViewById(R.id.imv_its).performClick();
		// The expected address is exact, so any change in how words are numbered, spaced or joined
		// to the paragraph fails this test.
		assertEquals("https://translate.google.com.tw/?hl=zh-TW&tab=iT#en/en/[1]C003.  [2]begins"
				+ "  = == ******* == =  C003 begins.", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void shareSendsTheParagraphOrTheChapterWithTheAppsNameAndLink() {
		BText a = open();
		row(a, 0).findViewById(R.id.imv_isr).performClick();
		String body = sent(a).getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body.contains("C003 begins."));
		assertTrue(body.contains("《English Classics》"));
		assertTrue(body.contains("https://play.google.com/store/apps/details?id=com.dordalor.ce.e000"));
		// The chapter share button sends the whole chapter, so its text holds the last paragraph
		// too.
		a.findViewById(R.id.imv_pst).performClick();
		Intent chapter = sent(a);
		assertEquals("《Persuasion》Chapter ", chapter.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(chapter.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("The end."));
	}

	@Test
	public void settingsSetTheChosenColourSaveOnReleaseAndApplyOnClose() {
		BText a = open();
		a.findViewById(R.id.imv_set).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_set).getVisibility());
		SeekBar red = (SeekBar) a.findViewById(R.id.skb_r);
		// In the first mode the sliders set the background, whose other channels start at 255, so
		// red 100 previews rgb(100, 255, 255).
		red.setProgress(100);
		assertEquals(Color.rgb(100, 255, 255),
				((ColorDrawable) a.findViewById(R.id.rl_slb).getBackground()).getColor());
		// rdb_oc switches the sliders to the colour shown by txv_ow, which starts from black, so
		// red 200 gives rgb(200, 0, 0).
		a.findViewById(R.id.rdb_oc).performClick();
		red.setProgress(200);
		assertEquals(Color.rgb(200, 0, 0), ((TextView) a.findViewById(R.id.txv_ow)).getCurrentTextColor());
		a.findViewById(R.id.rdb_tc).performClick();
		((SeekBar) a.findViewById(R.id.skb_g)).setProgress(50);
		assertEquals(Color.rgb(0, 50, 0), ((TextView) a.findViewById(R.id.txv_tw)).getCurrentTextColor());
		// Releasing one slider saves every target's channels at once: the background red, the
		// second colour's red and the text green.
		shadowOf(red).getOnSeekBarChangeListener().onStopTrackingTouch(red);
		assertEquals(100, sp.getInt("SET_BR", 0));
		assertEquals(200, sp.getInt("SET_OR", 0));
		assertEquals(50, sp.getInt("SET_TG", 0));
		// Closing the panel applies the colours: the chapter title takes the second colour and the
		// activity takes the background.
		a.findViewById(R.id.imv_set).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.rl_set).getVisibility());
		assertEquals(Color.rgb(200, 0, 0), ((TextView) a.findViewById(R.id.txv_ctn)).getCurrentTextColor());
		assertEquals(Color.rgb(100, 255, 255),
				((ColorDrawable) a.findViewById(R.id.activity_btext).getBackground()).getColor());
	}

	@Test
	public void volumeKeysSetMusicVolumeAndBackClosesSettingsBeforeTheReader() {
		BText a = open();
		AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		// Volume keys move the music stream one step, 3 to 4 and back to 3, and a null event is
		// enough for them.
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		a.findViewById(R.id.imv_set).performClick();
		// The first Back only closes the open settings panel; the second finishes the reader.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(View.GONE, a.findViewById(R.id.rl_set).getVisibility());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isFinishing());
	}
}
