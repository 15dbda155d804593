package com.dordalor.ce.e000;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {

	@Test
	public void bookListToReader() {
		MListActivity ml = Robolectric.setupActivity(MListActivity.class);
		ListView lv = (ListView) ml.findViewById(R.id.lsv_mbs);
		View row = lv.getAdapter().getView(2, null, lv);
		row.findViewById(R.id.rl_mib).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent i = shadowOf(ml).getNextStartedActivity();
		List l = Robolectric.buildActivity(List.class, i).setup().get();
		ListView lb = (ListView) l.findViewById(R.id.lsv_bs);
		lb.getAdapter().getView(3, null, lb).findViewById(R.id.rl_bs_item).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent j = shadowOf(l).getNextStartedActivity();
		BText b = Robolectric.buildActivity(BText.class, j).setup().get();
		ListView lt = (ListView) b.findViewById(R.id.lsv_txt);
		assertEquals(2, lt.getAdapter().getCount());
		TextView t = (TextView) lt.getAdapter().getView(0, null, lt).findViewById(R.id.txv_tc_ite);
		assertEquals("C003 begins.", t.getText().toString());
	}
}
