/*
 * Shows the chapter list for one book, taking the book index "bn" and title "bs" from the
 * launching intent's extras. onCreate styles the screen from the SET_BOOK preferences, loads that
 * book's chapter array through setBcLis, and binds bookAdapter, which renders each entry and
 * highlights the saved chapter. Tapping a row saves it under "S_Cpt_<book>", then after a short
 * delay opens BText with the chapter id, its title and a combined heading. The saved chapter index
 * is what the list scrolls to when it opens and again after each tap.
 */
package com.dordalor.ce.e000;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class List extends AppCompatActivity {

	// UI
	private RelativeLayout activity_list;

	/**
	 * Adapter over sa_bs that reads the activity's i_cpt, i_book and sp_book, so it is created
	 * only after onCreate has filled them.
	 */
	public class bookAdapter extends BaseAdapter {

		private LayoutInflater myInflater;

		public bookAdapter(Context c) {
			myInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return sa_bs.length;
		}

		@Override
		public Object getItem(int position) {
			return sa_bs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so each row holds
			// its own listeners bound to its own position.
			View mView = myInflater.inflate(R.layout.list_item, null);

			// Each entry is "<chapter id>@<chapter title>"
			final String[] sa = sa_bs[position].split("@");

			final TextView txv_ls_cs = mView.findViewById(R.id.txv_ls_cs);

			// sa[1] needs every entry to contain "@"; an entry without it throws
			// ArrayIndexOutOfBoundsException here.
			txv_ls_cs.setText(sa[1]);
			// The current chapter keeps the saved green and blue but forces red to 255; with the
			// defaults SET_TG=0 and SET_TB=0 it shows rgb(255,0,0) while the other rows show
			// rgb(0,0,0).
			if (i_cpt == position) {
				txv_ls_cs.setTextColor(Color.rgb(255,
						sp_book.getInt("SET_TG", 0), sp_book.getInt("SET_TB", 0)));
			} else {
				txv_ls_cs.setTextColor(Color
						.rgb(sp_book.getInt("SET_TR", 0), sp_book.getInt(
								"SET_TG", 0), sp_book.getInt("SET_TB", 0)));
			}

			RelativeLayout rl_bs_item = mView.findViewById(R.id.rl_bs_item);
			rl_bs_item.setOnClickListener(new  View.OnClickListener() {
				public void onClick(View v) {
					// The chapter is recorded in memory and written with a synchronous commit
					// before the delayed launch.
					i_cpt = position;
					sp_book.edit()
							.putInt("S_Cpt_" + Integer.toString(i_book), position)
							.commit();

					// The tint is tap feedback for the 500 ms before navigation; the runnable
					// clears it.
					rl_bs_item.setBackgroundColor(Color.parseColor("#30000000"));

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							rl_bs_item.setBackgroundColor(Color
									.parseColor("#00000000"));

							Intent intent = new Intent();
							intent.setClass(List.this, BText.class);
							Bundle bundle = new Bundle();
							// "bn" carries the trimmed id part of the entry, "bs" the shown title,
							// and "bm" the book title in 《》 brackets followed by the chapter
							// title.
							bundle.putString("bn", sa[0].trim());
							bundle.putString("bs", txv_ls_cs.getText()
									.toString());
							bundle.putString("bm", 
									"《" + s_book + "》"
											+ txv_ls_cs.getText().toString());
							intent.putExtras(bundle);
							startActivity(intent);

							// Setting the adapter again redraws every row, so the highlight moves
							// to the newly chosen chapter before the list scrolls to it.
							lsv_bs.setAdapter(adapter);
							lsv_bs.setSelected(true);
							lsv_bs.setSelection(i_cpt);
						}
					}, 500);
				}
			});

			return mView;
		}

	}

	// Components
	private TextView txv_lis;
	private ListView lsv_bs;

	// Variables
	private bookAdapter adapter;
	/**
	 * Stays empty when the book index matches no case in setBcLis, which gives an empty list.
	 */
	private String[] sa_bs = new String[0];

	// Int
	private String s_book = "";
	/**
	 * i_cpt is the highlighted chapter; i_lug becomes 2 for zh_CN locales and otherwise stays 1.
	 */
	private int i_book = 0, i_cpt = 0, i_lug = 1;

	// Share Reference
	SharedPreferences sp_book;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		sp_book = getSharedPreferences("SET_BOOK", Context.MODE_PRIVATE);

		activity_list = (RelativeLayout) findViewById(R.id.activity_list);
		txv_lis = (TextView) findViewById(R.id.txv_lis);
		lsv_bs = (ListView) findViewById(R.id.lsv_bs);

		// Get Information
		Bundle bundle = this.getIntent().getExtras();
		// Extras must be present; the caller puts "bn" as an int and "bs" as a string.
		i_book = bundle.getInt("bn");
		s_book = bundle.getString("bs");
		// The key is per book, e.g. book 3 reads "S_Cpt_3", and defaults to the first chapter.
		i_cpt = sp_book.getInt("S_Cpt_" + Integer.toString(i_book), 0);
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.toString();
		if (language.trim().indexOf("zh_CN") > -1) {
			i_lug = 2;
		}

		// UI
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Landscape takes 4/5 of each side; portrait takes 24/25 of the width and 8/10 of the
		// height, so a 1080x1920 screen gives 1036 x 1536 after integer division.
		if (dm.heightPixels < dm.widthPixels) {
			lsv_bs.getLayoutParams().width = dm.widthPixels * 4 / 5;
			lsv_bs.getLayoutParams().height = dm.heightPixels * 4 / 5;
		} else {
			lsv_bs.getLayoutParams().width = dm.widthPixels * 24 / 25;
			lsv_bs.getLayoutParams().height = dm.heightPixels * 8 / 10;
		}

		// Seven header backgrounds chosen by "Tbg", default 2; a stored value outside 0..6 throws.
		String[] sa = { "#99000000", "#66000000", "#33000000", "#00000000",
				"#33FFFFFF", "#66FFFFFF", "#99FFFFFF" };
		txv_lis.setText(s_book);
		txv_lis.setBackgroundColor(Color.parseColor(sa[sp_book.getInt("Tbg", 2)]));
		txv_lis.setTextColor(Color.rgb(sp_book.getInt("SET_OR", 0),
				sp_book.getInt("SET_OG", 0), sp_book.getInt("SET_OB", 0)));
		// Each page background channel defaults to 255 when unset.
		activity_list.setBackgroundColor(Color.rgb(sp_book.getInt("SET_BR", 255),
				sp_book.getInt("SET_BG", 255), sp_book.getInt("SET_BB", 255)));

		setBcLis(i_book);

		// 绑定适配器
		// 监听器还是直接设定在BaseAdapter中去了，这就无需设置了。

		adapter = new bookAdapter(this);
		lsv_bs.setAdapter(adapter);
		lsv_bs.setSelected(true);
		lsv_bs.setSelection(i_cpt);

	}

	/**
	 * Maps book indexes 0..17 to the arrays cl_0..cl_17; any other index leaves sa_bs unchanged.
	 */
	private void setBcLis(int i) {
		switch (i) {
		case 0:
			sa_bs = getResources().getStringArray(R.array.cl_0);
			break;
		case 1:
			sa_bs = getResources().getStringArray(R.array.cl_1);
			break;
		case 2:
			sa_bs = getResources().getStringArray(R.array.cl_2);
			break;
		case 3:
			sa_bs = getResources().getStringArray(R.array.cl_3);
			break;
		case 4:
			sa_bs = getResources().getStringArray(R.array.cl_4);
			break;
		case 5:
			sa_bs = getResources().getStringArray(R.array.cl_5);
			break;
		case 6:
			sa_bs = getResources().getStringArray(R.array.cl_6);
			break;
		case 7:
			sa_bs = getResources().getStringArray(R.array.cl_7);
			break;
		case 8:
			sa_bs = getResources().getStringArray(R.array.cl_8);
			break;
		case 9:
			sa_bs = getResources().getStringArray(R.array.cl_9);
			break;
		case 10:
			sa_bs = getResources().getStringArray(R.array.cl_10);
			break;
		case 11:
			sa_bs = getResources().getStringArray(R.array.cl_11);
			break;
		case 12:
			sa_bs = getResources().getStringArray(R.array.cl_12);
			break;
		case 13:
			sa_bs = getResources().getStringArray(R.array.cl_13);
			break;
		case 14:
			sa_bs = getResources().getStringArray(R.array.cl_14);
			break;
		case 15:
			sa_bs = getResources().getStringArray(R.array.cl_15);
			break;
		case 16:
			sa_bs = getResources().getStringArray(R.array.cl_16);
			break;
		case 17:
			sa_bs = getResources().getStringArray(R.array.cl_17);
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key; back closes this list
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			List.this.finish();
			break;
		}
		// Returning true for every key keeps all keys, not only back, from reaching the default
		// handling.
		return true;
	}
}
