/*
 * Shows the list of books, with an ad banner and an exit panel. onCreate applies the same SET_BOOK
 * colour preferences as the chapter list, loads the books array and binds booksAdapter with the
 * last chosen book ("I_Book") highlighted and scrolled to. Tapping a row saves it as I_Book and,
 * after a short delay, opens List with the book index and title; the icon in a row opens a view
 * intent built from the wik string resource and the title. The back key toggles the exit panel,
 * whose buttons open the app's store page or end the process.
 */
package com.dordalor.ce.e000;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class MListActivity extends AppCompatActivity {

	// UI
	private RelativeLayout activity_list;
	private RelativeLayout rl_sol;

	/**
	 * Adapter over sa_book that reads the activity's i_book and sp_book; it is bound after sa_book
	 * is loaded because getCount reads its length.
	 */
	public class booksAdapter extends BaseAdapter {

		private LayoutInflater myInflater;

		public booksAdapter(Context c) {
			myInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return sa_book.length;
		}

		@Override
		public Object getItem(int position) {
			return sa_book[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call with no recycling, so each row's listeners
			// capture its own position.
			View mView = myInflater.inflate(R.layout.book_item, null);

			TextView mTextView = mView.findViewById(R.id.txv_mib);

			final ImageView imv_mibn = mView.findViewById(R.id.imv_mibn);

			mTextView.setText(sa_book[position]);
			// Same highlight as the chapter list: red is forced to 255 for the last chosen book.
			if (i_book == position) {
				mTextView.setTextColor(Color.rgb(255,
						sp_book.getInt("SET_TG", 0), sp_book.getInt("SET_TB", 0)));
			} else {
				mTextView.setTextColor(Color.rgb(
						sp_book.getInt("SET_TR", 0),
						sp_book.getInt("SET_TG", 0),
						sp_book.getInt("SET_TB", 0)));
			}

			imv_mibn.setOnClickListener(new  View.OnClickListener() {
				public void onClick(View v) {
					// Spaces in the title become underscores, so "Book Name" is appended as
					// "Book_Name".
					String uri = getResources().getString(R.string.wik) + sa_book[position].replace(" ","_");
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					startActivity(it);
				}
			});

			final RelativeLayout rl_mib = mView.findViewById(R.id.rl_mib);

			rl_mib.setOnClickListener(new  View.OnClickListener() {
				public void onClick(View v) {
					i_book = position;
					// Saved before the delay; List keys its chapter as "S_Cpt_<position>", so this
					// index ties the two screens together.
					sp_book.edit().putInt("I_Book", position).commit();

					rl_mib.setBackgroundColor(Color.parseColor("#37000000"));

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							rl_mib.setBackgroundColor(Color
									.parseColor("#00000000"));

							Intent intent = new Intent();
							intent.setClass(MListActivity.this, List.class);
							Bundle bundle = new Bundle();
							// List picks its chapter array cl_<bn> from this index, so the order
							// of the books array has to match the cl_ arrays.
							bundle.putInt("bn", position);
							bundle.putString("bs", sa_book[position]);
							intent.putExtras(bundle);
							startActivity(intent);

							// Setting the adapter again redraws the rows so the highlight follows
							// the new choice.
							lsv_mbs.setAdapter(adapter);
							lsv_mbs.setSelected(true);
							lsv_mbs.setSelection(i_book);
						}
					}, 500);
				}
			});

			return mView;
		}

	}

	// Components
	private TextView txv_mlis;
	private ListView lsv_mbs;
	private Button btn_bak;
	private Button btn_lef;

	// Variables
	private booksAdapter adapter;
	/**
	 * Null until onCreate loads the books array.
	 */
	private String[] sa_book;

	// Int
	private int i_lug = 1;
	private int i_book;

	// Share Reference
	SharedPreferences sp_book;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mlist);
		sp_book = getSharedPreferences("SET_BOOK", Context.MODE_PRIVATE);

		activity_list = (RelativeLayout) findViewById(R.id.activity_list);
		rl_sol = (RelativeLayout) findViewById(R.id.rl_sol);
		txv_mlis = (TextView) findViewById(R.id.txv_mlis);
		lsv_mbs = (ListView) findViewById(R.id.lsv_mbs);
		btn_bak = (Button) findViewById(R.id.btn_bak);
		btn_lef = (Button) findViewById(R.id.btn_lef);

		// Get Information
		i_book = sp_book.getInt("I_Book", 0);
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.toString();
		if (language.trim().indexOf("zh_CN") > -1) {
			i_lug = 2;
		}

		// UI
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Same sizing rule as the chapter list: 4/5 of each side in landscape, 24/25 width and
		// 8/10 height in portrait.
		if (dm.heightPixels < dm.widthPixels) {
			lsv_mbs.getLayoutParams().width = dm.widthPixels * 4 / 5;
			lsv_mbs.getLayoutParams().height = dm.heightPixels * 4 / 5;
		} else {
			lsv_mbs.getLayoutParams().width = dm.widthPixels * 24 / 25;
			lsv_mbs.getLayoutParams().height = dm.heightPixels * 8 / 10;
		}

		// The header background is chosen by "Tbg", default 2; a value outside 0..6 throws.
		String[] sa = { "#99000000", "#66000000", "#33000000", "#00000000",
				"#33FFFFFF", "#66FFFFFF", "#99FFFFFF" };
		txv_mlis.setBackgroundColor(Color.parseColor(sa[sp_book.getInt("Tbg", 2)]));
		txv_mlis.setTextColor(Color.rgb(sp_book.getInt("SET_OR", 0),
				sp_book.getInt("SET_OG", 0), sp_book.getInt("SET_OB", 0)));
		activity_list.setBackgroundColor(Color.rgb(sp_book.getInt("SET_BR", 255),
				sp_book.getInt("SET_BG", 255), sp_book.getInt("SET_BB", 255)));

		sa_book = getResources().getStringArray(R.array.books);

		// 绑定适配器
		// 监听器还是直接设定在BaseAdapter中去了，这就无需设置了。

		adapter = new booksAdapter(this);
		lsv_mbs.setAdapter(adapter);
		lsv_mbs.setSelected(true);
		lsv_mbs.setSelection(i_book);


		btn_bak.setOnClickListener(lsOnClick);
		btn_lef.setOnClickListener(lsOnClick);

		// Loads a banner into ad_gam with a default request.
		AdView mAdView = (AdView) findViewById(R.id.ad_gam);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key; back toggles the exit panel
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back shows the panel when hidden and hides it otherwise; it never finishes this
				// activity.
				if (rl_sol.getVisibility() == View.GONE) {
					rl_sol.setVisibility(View.VISIBLE);
				} else {
					rl_sol.setVisibility(View.GONE);
				}
				break;
		}

		return true;
	}

	/**
	 * One listener for both panel buttons, dispatched by view id.
	 */
	private View.OnClickListener lsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_bak:
					// The panel is hidden before leaving for the store page of the package named
					// by MainActivity.S_app.
					rl_sol.setVisibility(View.GONE);
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.S_app)));
					break;

				case R.id.btn_lef:
					// finish followed by System.exit(0) ends the whole process, not just this
					// screen.
					MListActivity.this.finish();
					System.exit(0);
					break;
			}
		}
	};

}
