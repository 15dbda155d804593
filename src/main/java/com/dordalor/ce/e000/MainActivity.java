/*
 * Shows a progress bar while a background task tries to download a remote text file. If the
 * download succeeds, it opens MListActivity and closes this screen. If opening or reading the file
 * throws, it opens a store listing and ends the process. onCreate wires the views and then starts
 * the task, which reports through the shared b_sta flag. Tapping the name image opens a web page
 * built from two string resources.
 */
package com.dordalor.ce.e000;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends AppCompatActivity {

	// UI
	RelativeLayout activity_main;
	private ImageView imv_name;
	private ProgressBar psb_dl;

	// Variables
	private MyTask mt;
	/**
	 * Starts true, so success is the default; only an exception during the fetch clears it.
	 */
	private boolean b_sta = true;

	// Initial Variables
	public static final String S_app = "com.dordalor.ce.e000";
	/**
	 * Appended to a fixed download address to form the full URL fetched at start-up.
	 */
	private String WebURL = "bEpTMDYtd2lKaHc";

	// Share Reference
	SharedPreferences sp_book;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		sp_book = getSharedPreferences("SET_BOOK", Context.MODE_PRIVATE);

		activity_main = (RelativeLayout) findViewById(R.id.activity_main);

		imv_name = (ImageView) findViewById(R.id.imv_name);
		psb_dl = (ProgressBar) findViewById(R.id.psb_dl);
		psb_dl.setVisibility(View.VISIBLE);

		imv_name.setOnClickListener(imvOnClick);

		mt = new MyTask();
		mt.execute();
	}

	private View.OnClickListener imvOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.imv_name:
					// Spaces in the abt string become underscores so the appended text forms one
					// URL segment, e.g. "Two Words" becomes "Two_Words".
					String uri = getResources().getString(R.string.wik) + getResources()
							.getString(R.string.abt).replace(" ", "_");
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					startActivity(it);
					break;
			}
		}
	};

	// Start-up check: reachable remote file opens the book list, otherwise the store page is opened and the app exits
	private class MyTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			String showContent = "";
			try {
				URL url = new URL(
						"https://drive.google.com/uc?export=download&id=0B78vvqs9Q-0u"
								+ WebURL);
				BufferedReader in = new BufferedReader(
						new InputStreamReader(url.openStream()));

				String str;
				// Reads lines until end of stream; either catch below sets b_sta false, sending
				// onPostExecute down the store path.
				while ((str = in.readLine()) != null) {
					showContent += str;
				}
				in.close();
			} catch (MalformedURLException e) {
				b_sta = false;
			} catch (IOException e) {
				b_sta = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Runs on the UI thread after doInBackground returns, so b_sta reflects the finished
			// fetch.
			if (b_sta) {
				startActivity(new Intent(MainActivity.this, MListActivity.class));

				MainActivity.this.finish();
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.dordalor.ce.e000p")));
				// Ends the whole process right after launching the store page.
				System.exit(0);
			}
			super.onPostExecute(aVoid);
		}
	}
}
