/*
 * Shows one chapter of a book as a scrollable list of paragraphs, with per-paragraph bold, italic
 * and underline marks, bookmarks, speech, sharing and translation. The launching intent picks the
 * chapter by a letter-plus-number code; setData turns that into a string resource and splits it
 * into paragraphs in sa_text. BTAdapter draws either that full list or, in list mode, a filtered
 * list of search hits or bookmarks held in sa_ctx and ba. Display colors, text size, mark flags
 * and bookmarks all live in the "SET_BOOK" preferences, so the seek bars, row buttons and list
 * mode read and write the same keys. Back stops speech, then closes the settings panel or leaves
 * through an interstitial ad.
 */
package com.dordalor.ce.e000;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A single activity holds all the state; the inner adapter and anonymous listeners read and swap
 * its fields directly instead of receiving them as arguments.
 */
public class BText extends AppCompatActivity{
	private RelativeLayout rl_slb, rl_set, activity_btext;
	private ListView lsv_bt, lsv_tk;
	private BTAdapter btAdapter;
    private TextView txv_ow, txv_tw, txv_ctn;
    private SeekBar skb_sz,skb_mk, skb_r, skb_g, skb_b;
    private RadioButton rdb_bg,rdb_oc, rdb_tc;
    private ImageView imv_tbg, imv_set, imv_sh, imv_pst;
    private Button btn_ss;
    private EditText edt_bt_sh;
    private CheckBox ckb_rd;
    /**
     * i_w_s is the text-size step and i_mk the overlay index into sa_clr; both are saved as
     * "SET_siz" and "Tbg".
     */
    private int i_w_s,i_mk,i_txt,i_siz=0;
    /**
     * True while the list shows search hits or bookmarks instead of the whole chapter;
     * BTAdapter.getView picks its row layout from it.
     */
    private boolean b_in=false;
    /**
     * One bookmark flag per row of sa_ctx, only read in list mode; reSetBa must resize it whenever
     * sa_ctx is rebuilt there.
     */
    private boolean[]ba;
    /**
     * s_bn is the chapter code from the intent, also used as the preference key for its bookmark
     * string and as the prefix of each paragraph's mark key.
     */
    private String s_bn, s_bm="",s_txt, s_mtxt;
    /**
     * Static, so a later spkEn or tsStop can reach an engine made by an earlier call; b_spk tells
     * tsStop whether speech was started.
     */
    public static TextToSpeech ts;
    public  static boolean b_spk;
    private float scale;
    private ConstraintLayout cl_bt;
    private ArrayList<String> al_tak = new ArrayList<>();
    /**
     * sa_text always holds every paragraph of the chapter; sa_ctx is what the adapter shows,
     * either the same array or a built list of "NNN  text" rows.
     */
    private String[] sa_ctx, sa_text;
    /**
     * Background (b*), paragraph text (t*) and title/overlay text (o*) color channels, 0 to 255;
     * i_lug becomes 2 when the locale contains "zh_CN" and stays 1 otherwise.
     */
    private int i_br,i_bg,i_bb,i_tr,i_tg,i_tb,i_ob,i_og,i_or,i_lug=1;
    /**
     * ARGB overlay colors picked by index: 0 is the darkest black tint, 3 is fully transparent and
     * 6 is the lightest white tint.
     */
    String[] sa_clr = {"#99000000","#66000000","#33000000","#00000000",
    				   "#33FFFFFF","#66FFFFFF","#99FFFFFF"};
    private SharedPreferences sp_book;
    private DisplayMetrics dm = new DisplayMetrics();
    InterstitialAd mInterstitialAd;

    /**
     * Reads the chapter code, saved look and chapter text, then wires every listener; setData must
     * run before the adapter is set because getCount reads sa_ctx.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_btext);
		sp_book = getSharedPreferences("SET_BOOK", MODE_PRIVATE);
		activity_btext = (RelativeLayout) findViewById(R.id.activity_btext);
		// Expects extras "bn", "bm" and "bs"; with no extras bd is null, and a code shorter than
		// two characters makes the parse below throw.
		Bundle bd = getIntent().getExtras();
		s_bn = bd.getString("bn");
		s_bm = bd.getString("bm");
		i_txt = Integer.parseInt(s_bn.substring(1));
		s_txt = bd.getString("bs");
		i_siz = sp_book.getInt("SET_siz", 3);
		Locale locale = getResources().getConfiguration().locale;
		String localLug = locale.toString().trim();
		if(localLug.indexOf("zh_CN")>-1)i_lug=2;
		cl_bt = (ConstraintLayout) findViewById(R.id.cl_bt);
		lsv_bt = (ListView) findViewById(R.id.lsv_txt);
		btAdapter = new BTAdapter(this);
		txv_ctn = (TextView) findViewById(R.id.txv_ctn);
		imv_tbg = (ImageView) findViewById(R.id.imv_tbg);
		imv_pst = (ImageView) findViewById(R.id.imv_pst);
		btn_ss = (Button) findViewById(R.id.btn_ss);
		imv_sh  = (ImageView) findViewById(R.id.imv_sh);
		edt_bt_sh = (EditText) findViewById(R.id.edt_bt_sh);
		txv_ow = (TextView) findViewById(R.id.txv_ow);
		txv_tw = (TextView) findViewById(R.id.txv_tw);
		ckb_rd = (CheckBox)findViewById(R.id.ckb_rd);

		txv_ctn.setText(s_txt);
		imv_set = (ImageView) findViewById(R.id.imv_set);

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		scale = getResources().getDisplayMetrics().density;
		// Subtracts 103 dp from the screen height in pixels; for example 1920 px at density 3
		// gives (640 − 103) × 3 = 1611 px for the list.
		lsv_bt.getLayoutParams().height = (int)((dm.heightPixels/scale-103)*scale);
		rl_slb = (RelativeLayout) findViewById(R.id.rl_slb);
		rl_set = (RelativeLayout) findViewById(R.id.rl_set);
		skb_sz = (SeekBar) findViewById(R.id.skb_sz);
		skb_mk = (SeekBar) findViewById(R.id.skb_mk);
		skb_r = (SeekBar) findViewById(R.id.skb_r);
		skb_g = (SeekBar) findViewById(R.id.skb_g);
		skb_b = (SeekBar) findViewById(R.id.skb_b);
		rdb_bg = (RadioButton) findViewById(R.id.rdb_bg);	
		rdb_oc = (RadioButton) findViewById(R.id.rdb_oc);
		rdb_tc = (RadioButton) findViewById(R.id.rdb_tc);
		skb_sz.setOnSeekBarChangeListener(skbChange);
		skb_mk.setOnSeekBarChangeListener(skbChange);
		skb_r.setOnSeekBarChangeListener(skbChange);
		skb_g.setOnSeekBarChangeListener(skbChange);		
		skb_b.setOnSeekBarChangeListener(skbChange);

    	// Each key here is read with the same default used in setSkb and the listeners, so the
    	// views start in step with the seek bars.
    	i_w_s = sp_book.getInt("SET_siz", 3);
    	i_mk = sp_book.getInt("Tbg", 2);
    	i_br = sp_book.getInt("SET_BR", 255);
    	i_bg = sp_book.getInt("SET_BG", 255);
    	i_bb = sp_book.getInt("SET_BB", 255);
    	i_or = sp_book.getInt("SET_OR", 0);
    	i_og = sp_book.getInt("SET_OG", 0);
    	i_ob = sp_book.getInt("SET_OB", 0);
    	i_tr = sp_book.getInt("SET_TR", 0);
    	i_tg = sp_book.getInt("SET_TG", 0);
    	i_tb = sp_book.getInt("SET_TB", 0);
    	// setSkb reads SET_BR/BG/BB with a default of 0, so an unset white background is written
    	// out as 255 here to keep the background seek bars from showing 0.
    	if(sp_book.getInt("SET_BR", 255)==255&&sp_book.getInt("SET_BG", 255)==255
    	 &&sp_book.getInt("SET_BB", 255)==255){
	    	sp_book.edit().putInt("SET_BR",255).commit();
	    	sp_book.edit().putInt("SET_BG",255).commit();
	    	sp_book.edit().putInt("SET_BB",255).commit();
    	}
    	// The read-aloud checkbox stays at its layout state unless "RD" was saved as false.
    	if(!sp_book.getBoolean("RD",true))ckb_rd.setChecked(false);
    	setSkb("B");
    	// Size step s maps to 3s + 12 sp, so the default step 3 gives 21 sp.
    	txv_tw.setTextSize(3 * i_w_s + 12);
    	txv_ow.setTextColor(Color.rgb(i_or,i_og,i_ob));
    	txv_tw.setTextColor(Color.rgb(i_tr,i_tg,i_tb));
    	txv_ow.setBackgroundColor(Color.parseColor(sa_clr[sp_book.getInt("Tbg", 2)]));
    	rl_slb.setBackgroundColor(Color.rgb(i_br,i_bg,i_bb));
    	activity_btext.setBackgroundColor(Color.rgb(i_br,i_bg,i_bb));
    	txv_ctn.setBackgroundColor(Color.parseColor(sa_clr[sp_book.getInt("Tbg", 2)]));
    	txv_ctn.setTextColor(Color.rgb(i_or,i_og,i_ob));

		// Fills sa_text and sa_ctx before the adapter is attached.
		setData(s_bn);
		lsv_bt.setAdapter(btAdapter);

		imv_set.setOnClickListener(imvOnClick);
		imv_pst.setOnClickListener(imvOnClick);
		imv_tbg.setOnClickListener(imvOnClick);
		rl_set.setOnClickListener(imvOnClick);
		rdb_bg.setOnClickListener(imvOnClick);	
		rdb_oc.setOnClickListener(imvOnClick);	
		rdb_tc.setOnClickListener(imvOnClick);
		ckb_rd.setOnClickListener(imvOnClick);
		btn_ss.setOnClickListener(imvOnClick);
		imv_sh.setOnClickListener(imvOnClick);

		// The close listener calls finish, so once the ad has been shown, dismissing it ends the
		// activity.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		requestNewInterstitial();
		mInterstitialAd.setAdListener(new AdListener(){
			@Override
			public void onAdClosed() {
				finish();
			}
		});
	}

	/**
	 * Splits bn into a letter and a number, e.g. "C012" selects the C array and index 12; the
	 * letter must be A to R and the number a valid index, or the lookup throws.
	 */
	private void setData(String bn){
		String sbn_0 = bn.substring(0,1), sbn_1 = bn.substring(1);
		int i_bn = Integer.parseInt(sbn_1), bm_id[];
		if(sbn_0.equals("A")){ bm_id = new int[]{
				R.string.A000,R.string.A001,R.string.A002,R.string.A003,R.string.A004,
				R.string.A005,R.string.A006,R.string.A007,R.string.A008,R.string.A009,
				R.string.A010};
		} else if(sbn_0.equals("B")){ bm_id = new int[]{
				R.string.B000,R.string.B001,R.string.B002,R.string.B003,R.string.B004,
				R.string.B005,R.string.B006,R.string.B007,R.string.B008,R.string.B009,
				R.string.B010,R.string.B011,R.string.B012};	
		} else if(sbn_0.equals("C")){ bm_id = new int[]{
				R.string.C000,R.string.C001,R.string.C002,R.string.C003,R.string.C004,
				R.string.C005,R.string.C006,R.string.C007,R.string.C008,R.string.C009,
				R.string.C010,R.string.C011,R.string.C012,R.string.C013,R.string.C014,
				R.string.C015,R.string.C016,R.string.C017,R.string.C018,R.string.C019,
				R.string.C020,R.string.C021,R.string.C022,R.string.C023,R.string.C024,R.string.C025};
		} else if(sbn_0.equals("D")){ bm_id = new int[]{
				R.string.D000,R.string.D001,R.string.D002,R.string.D003,R.string.D004,
				R.string.D005,R.string.D006,R.string.D007,R.string.D008,R.string.D009,
				R.string.D010,R.string.D011};	
		} else if(sbn_0.equals("E")){ bm_id = new int[]{
				R.string.E000,R.string.E001,R.string.E002,R.string.E003,R.string.E004,
				R.string.E005,R.string.E006,R.string.E007,R.string.E008,R.string.E009,
				R.string.E010,R.string.E011,R.string.E012,R.string.E013,R.string.E014,
				R.string.E015,R.string.E016,R.string.E017,R.string.E018,R.string.E019,
				R.string.E020,R.string.E021,R.string.E022,R.string.E023,R.string.E024,
				R.string.E025,R.string.E026,R.string.E027,R.string.E028,R.string.E029,
				R.string.E030};	
		} else if(sbn_0.equals("F")){ bm_id = new int[]{
				R.string.F000,R.string.F001,R.string.F002,R.string.F003,R.string.F004,
				R.string.F005,R.string.F006,R.string.F007,R.string.F008,R.string.F009,
				R.string.F010,R.string.F011,R.string.F012,R.string.F013,R.string.F014,
				R.string.F015,R.string.F016,R.string.F017,R.string.F018,R.string.F019,
				R.string.F020,R.string.F021,R.string.F022,R.string.F023,R.string.F024,
				R.string.F025,R.string.F026};	
		} else if(sbn_0.equals("G")){ bm_id = new int[]{
				R.string.G000,R.string.G001,R.string.G002,R.string.G003,R.string.G004,
				R.string.G005,R.string.G006,R.string.G007,R.string.G008,R.string.G009,
				R.string.G010,R.string.G011,R.string.G012,R.string.G013,R.string.G014,
				R.string.G015,R.string.G016,R.string.G017,R.string.G018,R.string.G019,
				R.string.G020,R.string.G021,R.string.G022,R.string.G023,R.string.G024,
				R.string.G025,R.string.G026,R.string.G027,R.string.G028,R.string.G029,
				R.string.G030,R.string.G031,R.string.G032,R.string.G033,R.string.G034,
				R.string.G035,R.string.G036,R.string.G037,R.string.G038,R.string.G039,
				R.string.G040,R.string.G041,R.string.G042,R.string.G043,R.string.G044,
				R.string.G045,R.string.G046,R.string.G047,R.string.G048,R.string.G049,
				R.string.G050,R.string.G051,R.string.G052,R.string.G053,R.string.G054};	
		} else if(sbn_0.equals("H")){ bm_id = new int[]{
				R.string.H000,R.string.H001,R.string.H002,R.string.H003,R.string.H004,
				R.string.H005,R.string.H006,R.string.H007,R.string.H008,R.string.H009,
				R.string.H010,R.string.H011,R.string.H012,R.string.H013,R.string.H014,
				R.string.H015,R.string.H016,R.string.H017,R.string.H018,R.string.H019,
				R.string.H020,R.string.H021,R.string.H022,R.string.H023,R.string.H024,
				R.string.H025,R.string.H026,R.string.H027,R.string.H028,R.string.H029,
				R.string.H030,R.string.H031,R.string.H032,R.string.H033,R.string.H034,
				R.string.H035,R.string.H036,R.string.H037,R.string.H038,R.string.H039,
				R.string.H040,R.string.H041};	
		} else if(sbn_0.equals("I")){ bm_id = new int[]{
				R.string.I000,R.string.I001,R.string.I002,R.string.I003,R.string.I004,
				R.string.I005,R.string.I006,R.string.I007,R.string.I008,R.string.I009,
				R.string.I010,R.string.I011,R.string.I012,R.string.I013,R.string.I014,
				R.string.I015,R.string.I016,R.string.I017,R.string.I018,R.string.I019,
				R.string.I020,R.string.I021,R.string.I022,R.string.I023,R.string.I024,
				R.string.I025,R.string.I026,R.string.I027,R.string.I028,R.string.I029,
				R.string.I030,R.string.I031,R.string.I032,R.string.I033,R.string.I034,
				R.string.I035,R.string.I036,R.string.I037,R.string.I038,R.string.I039,
				R.string.I040,R.string.I041,R.string.I042,R.string.I043,R.string.I044,
				R.string.I045,R.string.I046};	
		} else if(sbn_0.equals("J")){ bm_id = new int[]{
				R.string.J000,R.string.J001,R.string.J002,R.string.J003,R.string.J004,
				R.string.J005,R.string.J006,R.string.J007,R.string.J008,R.string.J009,
				R.string.J010,R.string.J011,R.string.J012,R.string.J013};	
		} else if(sbn_0.equals("K")){ bm_id = new int[]{
				R.string.K000,R.string.K001,R.string.K002,R.string.K003,R.string.K004,
				R.string.K005,R.string.K006,R.string.K007,R.string.K008,R.string.K009,
				R.string.K010,R.string.K011,R.string.K012,R.string.K013,R.string.K014,
				R.string.K015,R.string.K016,R.string.K017,R.string.K018,R.string.K019,
				R.string.K020,R.string.K021,R.string.K022,R.string.K023,R.string.K024,
				R.string.K025,R.string.K026,R.string.K027,R.string.K028,R.string.K029,
				R.string.K030,R.string.K031,R.string.K032,R.string.K033,R.string.K034,
				R.string.K035,R.string.K036,R.string.K037,R.string.K038,R.string.K039,
				R.string.K040,R.string.K041,R.string.K042,R.string.K043,R.string.K044,
				R.string.K045,R.string.K046,R.string.K047,R.string.K048,R.string.K049,R.string.K050};	
		} else if(sbn_0.equals("L")){ bm_id = new int[]{
				R.string.L000,R.string.L001,R.string.L002,R.string.L003,R.string.L004,
				R.string.L005,R.string.L006,R.string.L007,R.string.L008,R.string.L009,
				R.string.L010,R.string.L011,R.string.L012,R.string.L013,R.string.L014,
				R.string.L015,R.string.L016,R.string.L017,R.string.L018,R.string.L019,
				R.string.L020,R.string.L021};	
		} else if(sbn_0.equals("M")){ bm_id = new int[]{
				R.string.M000,R.string.M001,R.string.M002,R.string.M003,R.string.M004,
				R.string.M005,R.string.M006,R.string.M007,R.string.M008,R.string.M009,
				R.string.M010,R.string.M011,R.string.M012,R.string.M013,R.string.M014,
				R.string.M015,R.string.M016,R.string.M017,R.string.M018,R.string.M019,
				R.string.M020,R.string.M021,R.string.M022,R.string.M023,R.string.M024,
				R.string.M025,R.string.M026,R.string.M027,R.string.M028,R.string.M029,
				R.string.M030,R.string.M031,R.string.M032};	
		} else if(sbn_0.equals("N")){ 	bm_id = new int[]{
				R.string.N000,R.string.N001,R.string.N002,R.string.N003,R.string.N004,
				R.string.N005,R.string.N006,R.string.N007,R.string.N008,R.string.N009,
				R.string.N010,R.string.N011,R.string.N012,R.string.N013,R.string.N014,
				R.string.N015,R.string.N016,R.string.N017,R.string.N018,R.string.N019,
				R.string.N020,R.string.N021,R.string.N022,R.string.N023,R.string.N024,
				R.string.N025,R.string.N026,R.string.N027,R.string.N028,R.string.N029,
				R.string.N030};	
		} else if(sbn_0.equals("O")){bm_id = new int[]{
				R.string.O000,R.string.O001,R.string.O002,R.string.O003,R.string.O004,
				R.string.O005,R.string.O006,R.string.O007,R.string.O008,R.string.O009,
				R.string.O010,R.string.O011,R.string.O012,R.string.O013,R.string.O014,
				R.string.O015,R.string.O016,R.string.O017,R.string.O018,R.string.O019,
				R.string.O020,R.string.O021,R.string.O022,R.string.O023,R.string.O024,
				R.string.O025,R.string.O026,R.string.O027,R.string.O028,R.string.O029,
				R.string.O030,R.string.O031,R.string.O032,R.string.O033,R.string.O034,
				R.string.O035,R.string.O036,R.string.O037};	
		} else if(sbn_0.equals("P")){ 	bm_id = new int[]{
				R.string.P000,R.string.P001,R.string.P002,R.string.P003,R.string.P004,
				R.string.P005,R.string.P006,R.string.P007,R.string.P008,R.string.P009,
				R.string.P010,R.string.P011,R.string.P012,R.string.P013};	
		} else if(sbn_0.equals("Q")){ 	bm_id = new int[]{
				R.string.Q000,R.string.Q001,R.string.Q002,R.string.Q003,R.string.Q004,
				R.string.Q005,R.string.Q006,R.string.Q007,R.string.Q008,R.string.Q009,
				R.string.Q010,R.string.Q011,R.string.Q012,R.string.Q013,R.string.Q014,
				R.string.Q015,R.string.Q016,R.string.Q017,R.string.Q018,R.string.Q019,
				R.string.Q020,R.string.Q021,R.string.Q022,R.string.Q023,R.string.Q024,
				R.string.Q025,R.string.Q026,R.string.Q027,R.string.Q028,R.string.Q029,
				R.string.Q030,R.string.Q031,R.string.Q032,R.string.Q033,R.string.Q034,
				R.string.Q035,R.string.Q036,R.string.Q037};	
		} else if(sbn_0.equals("R")){ 	bm_id = new int[]{
				R.string.R000,R.string.R001,R.string.R002,R.string.R003,R.string.R004,
				R.string.R005,R.string.R006,R.string.R007,R.string.R008,R.string.R009,
				R.string.R010,R.string.R011,R.string.R012,R.string.R013,R.string.R014,
				R.string.R015,R.string.R016,R.string.R017,R.string.R018,R.string.R019,
				R.string.R020,R.string.R021,R.string.R022,R.string.R023,R.string.R024,
				R.string.R025,R.string.R026,R.string.R027,R.string.R028,R.string.R029,
				R.string.R030,R.string.R031,R.string.R032,R.string.R033,R.string.R034,
				R.string.R035,R.string.R036,R.string.R037,R.string.R038,R.string.R039,
				R.string.R040,R.string.R041};	
		} else { bm_id = new int[0];
		}
		// Paragraphs are split on the "㊣" marker; after the replaces, "#" marks a sentence end for
		// getCtx to turn into line breaks.
		s_mtxt = getResources().getString(bm_id[i_bn]);
		// Tracing "Hi. There.㊣Next.": every "." becomes ".#", giving "Hi.# There.#㊣Next.#"; "#㊣"
		// collapses to "㊣", so the split yields "Hi.# There." and "Next.#". Original "#" become
		// spaces first, and the closing ], ), } or ” is moved before the "#".
		sa_text = s_mtxt.replace("㊣㊣","㊣").replace("#"," ").replace(".",".#").replace(".#]",".]#")
			.replace(".#)",".)#").replace(".#}",".}#").replace(".#”",".”#")
			.replace("#㊣","㊣").split("㊣");

		// Starts in whole-chapter mode with both arrays pointing at the same paragraphs.
		sa_ctx = sa_text;
	}

	/**
	 * Shared by all five seek bars; changes preview at once but are saved only when a drag ends.
	 */
	private OnSeekBarChangeListener skbChange = new OnSeekBarChangeListener(){		
		@Override
		public void onProgressChanged(SeekBar pSeekBar, int progress,boolean pFromUser) {
			switch(pSeekBar.getId()){
				case R.id.skb_sz:
					// Paragraph rows read i_w_s when drawn, so only txv_tw changes now; the list
					// picks up the new size when setEnd resets the adapter.
					txv_tw.setTextSize(3 * progress + 12);
					i_w_s= progress;
					break;				
				case R.id.skb_mk:
					// Progress indexes sa_clr, so the seek bar's max must not exceed 6.
					txv_ow.setBackgroundColor(Color.parseColor(sa_clr[progress]));
					i_mk = progress;
					break;				
				case R.id.skb_r:
					// The checked radio button decides which of the three colors the R, G and B
					// bars edit; the other two channels come from the stored fields.
					if(rdb_bg.isChecked()){
						// Only rl_slb previews the background; the activity background and txv_ctn
						// follow in setEnd.
						rl_slb.setBackgroundColor(Color.rgb(progress, i_bg, i_bb));
						i_br = progress;
					}else if(rdb_oc.isChecked()){
						txv_ow.setTextColor(Color.rgb(progress, i_og, i_ob));
						i_or = progress;
					}else{
						txv_tw.setTextColor(Color.rgb(progress, i_tg, i_tb));
						i_tr = progress;
					}
					break;
				case R.id.skb_g:
					if(rdb_bg.isChecked()){
						rl_slb.setBackgroundColor(Color.rgb(i_br, progress, i_bb));
						i_bg = progress;
					}else if(rdb_oc.isChecked()){
						txv_ow.setTextColor(Color.rgb(i_or, progress, i_ob));
						i_og = progress;
					}else{
						txv_tw.setTextColor(Color.rgb(i_tr, progress, i_tb));
						i_tg = progress;
					}
					break;
				case R.id.skb_b:
					if(rdb_bg.isChecked()){
						rl_slb.setBackgroundColor(Color.rgb(i_br, i_bg, progress));
						i_bb = progress;
					}else if(rdb_oc.isChecked()){
						txv_ow.setTextColor(Color.rgb(i_or, i_og, progress));
						i_ob = progress;
					}else{
						txv_tw.setTextColor(Color.rgb(i_tr, i_tg, progress));
						i_tb = progress;
					}
					break;
			}
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Saves all eleven values together, so one drag also writes any values set earlier by
			// code.
			sp_book.edit().putInt("SET_siz", i_w_s)
						  .putInt("Tbg", i_mk)
						  .putInt("SET_OR", i_or)
						  .putInt("SET_OG", i_og)
						  .putInt("SET_OB", i_ob)
						  .putInt("SET_TR", i_tr)
						  .putInt("SET_TG", i_tg)
						  .putInt("SET_TB", i_tb)
						  .putInt("SET_BR", i_br)
						  .putInt("SET_BG", i_bg)
						  .putInt("SET_BB", i_bb)
						  .commit();
		}	
	};
	/**
	 * Handles the toolbar, settings panel, radio buttons, read-aloud checkbox and search buttons
	 * by view id.
	 */
	private OnClickListener imvOnClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.imv_set:
				// The settings icon toggles the panel; closing it goes through setEnd so the new
				// colors reach the rest of the screen.
				if(rl_set.getVisibility()==View.GONE){
					rl_set.setVisibility(View.VISIBLE);
				}else{
					setEnd();
				}
				break;
			case R.id.imv_tbg:
				// Toggles list mode; leaving it restores the full chapter and hides the search
				// bar.
				if(b_in){
					b_in=false;
					sa_ctx=sa_text;
					lsv_bt.setAdapter(btAdapter);
					doClGon();
				}else{
					b_in=true;
					// The bookmark string holds "‡NNN" entries; when it has none, list mode opens
					// with a search on the current query, and an empty query matches every
					// paragraph because indexOf("") is 0.
					if(sp_book.getString(s_bn,"").indexOf("‡")<0){
						setDatSch(edt_bt_sh.getText().toString().trim());
					}else{
						// A string such as "‡003‡017" drops its first marker and splits into "003"
						// and "017"; every row found this way is bookmarked, so each flag is set.
						String[] sa_tomp = sp_book.getString(s_bn, "").substring(1).split("‡");
						reSetBa(sa_tomp.length);
						sa_ctx = new String[sa_tomp.length];
						for(int i=0; i<sa_tomp.length; i++){
							ba[i]=true;
							// getIntFmtStr turns "003" back into a three-digit prefix that the row
							// click handler parses to jump back.
							sa_ctx[i]=getIntFmtStr(sa_tomp[i],3)+"  "+sa_text[Integer.parseInt(sa_tomp[i])];
						}
					}
					lsv_bt.setAdapter(btAdapter);
					cl_bt.setVisibility(View.VISIBLE);
				}				
				break;
			case R.id.rl_set:
				break;
			case R.id.rdb_bg:
				setSkb("B");
				break;
			case R.id.rdb_oc:
				setSkb("O");
				break;
			case R.id.rdb_tc:
				setSkb("T");
				break;
			// Unchecking also stops any speech in progress.
			case R.id.ckb_rd:
				if(ckb_rd.isChecked()){
					sp_book.edit().putBoolean("RD",true).commit();
				}else{
					sp_book.edit().putBoolean("RD",false).commit();
					tsStop();
				}
				break;
			case R.id.imv_pst:
				// Shares the whole chapter: paragraph markers become blank lines and sentence
				// marks become line breaks, followed by the app name and store link.
				String s_title=s_mtxt.replace("㊣","<br/><br/>").replace("#","<br/>");
				String s_share = "<br/>"+s_title+"<br/><br/><p><p style=\"text-align: left;\"><font face=\"'Segoe UI'\"><b>《"
					+ getResources().getString(R.string.app_name)
					+"》</b><br></font><span style=\"font-family: 'Segoe UI'; text-align: left; \">"
					+ "https://play.google.com/store/apps/details?id=" + MainActivity.S_app
					+"</span></p></p></p>";
				
				Intent intent=new Intent(Intent.ACTION_SEND); 
				intent.setType("plain/text");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{});  
				// repSub strips digits and ". " from the "bm" extra for the subject line.
				intent.putExtra(Intent.EXTRA_SUBJECT, repSub(s_bm));  
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(s_share));  
				startActivity(Intent.createChooser(intent, "..."));
				break;
			case R.id.btn_ss:
				// Opens the system text-to-speech settings screen.
				intent=new Intent("com.android.settings.TTS_SETTINGS");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case R.id.imv_sh:
				// Rebuilds sa_ctx and ba from the query and redraws; it does not set b_in, so rows
				// follow the current mode.
				setDatSch(edt_bt_sh.getText().toString().trim());
				lsv_bt.setAdapter(btAdapter);
				break;
			}
		}		
	};

	/**
	 * Scans every installed application for an exact package-name match.
	 */
	private boolean checkAppInstalled(String uri) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(uri)) {
				installed = true;
				break;
			}				
		}
		return installed; //false -- App不存在，true -- 存在
	}

	/**
	 * Starts loading an ad; show is only called in onKeyDown after isLoaded returns true.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Returns 0 once i exceeds 3; otherwise increments the shared i_siz field and returns it.
	 */
	private int getSiz(int i){
		if(i>3){
			i_siz=0;
		}else{
			i_siz++;
		}
		return i_siz;
	}

	/**
	 * Closes the settings panel and applies the chosen colors to the parts that were not
	 * previewed; resetting the adapter redraws rows with the new size and text color.
	 */
	private void setEnd(){
		rl_set.setVisibility(View.GONE);
		lsv_bt.setAdapter(btAdapter);
		activity_btext.setBackgroundColor(Color.rgb(i_br, i_bg, i_bb));
		txv_ctn.setTextColor(Color.rgb(i_or, i_og, i_ob));
		txv_ctn.setBackgroundColor(Color.parseColor(sa_clr[sp_book.getInt("Tbg", 2)]));
	}

	/**
	 * For example "12. Title" loses ". " and then every digit, leaving "Title".
	 */
	private String repSub(String strVol){
		String output = strVol.replace(". ","");
		output = output.replace("0","").replace("1","")
		.replace("2","").replace("3","").replace("4","")
		.replace("5","").replace("6","").replace("7","")
		.replace("8","").replace("9","");
		return output;
	}

	/**
	 * Reads sa_ctx, ba and b_in from the activity at draw time, so callers swap those fields and
	 * then call setAdapter to redraw.
	 */
	public class BTAdapter extends BaseAdapter {
		private LayoutInflater myInflater;
		public BTAdapter(Context c) {
			myInflater = LayoutInflater.from(c);
		}
		public int getCount() {
			// Count follows whichever array sa_ctx points to now.
			return sa_ctx.length;
		}
		public Object getItem(int position) {
			return sa_ctx[position];
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Inflates a new row on each call without reusing convertView, so every row state is
		 * rebuilt from preferences and the activity fields.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View ll;
			// List-mode rows show "NNN  text" with a bookmark toggle; whole-chapter rows show
			// formatted text with a tool panel.
			if(b_in){
				ll = myInflater.inflate(R.layout.talk_item, null);
				RelativeLayout rl_tk = ll.findViewById(R.id.rl_tk);
				final ImageView imv = ll.findViewById(R.id.imv_ent);
				TextView txv_ett = ll.findViewById(R.id.txv_ett);
				txv_ett.setText(sa_ctx[position].replace("　","").replace("#",""));
				rl_tk.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						b_in=false;
						// The first three characters are the zero-padded paragraph index, e.g.
						// "017" jumps to row 17 of the full chapter.
						int i_gp = Integer.parseInt(sa_ctx[position].substring(0,3));
						sa_ctx=sa_text;
						lsv_bt.setAdapter(btAdapter);
						lsv_bt.setSelected(true);
						lsv_bt.setSelection(i_gp);
						doClGon();
					}				
				});
				// Flagged rows show the filled bookmark drawable; others keep the layout's
				// default.
				if(ba[position])imv.setBackgroundResource(R.drawable.tol71);
				// Matches the "‡NNN" form stored in the chapter's bookmark string.
				final String s_in="‡"+sa_ctx[position].substring(0,3);
				imv.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Drops the zero padding, e.g. "007" becomes s_bn + "7", so it hits the
						// same mark key the whole-chapter row uses for position 7.
						String s_id=s_bn+Integer.toString(Integer.parseInt(sa_ctx[position].substring(0,3)));
						// A mark record has six "‡"-separated fields: bold, italic, underline,
						// bookmark, then two more; a missing key reads as all zeros.
						String[] sa_icon = sp_book.getString(s_id, "0‡0‡0‡0‡0‡0").split("‡");
						if(ba[position]){
							ba[position]=false;sa_icon[3]="0";
							imv.setBackgroundResource(R.drawable.tol7);
							// Removing the last bookmark leaves an empty string, which sends the
							// screen back to the full chapter below.
							sp_book.edit().putString(s_bn, sp_book.getString(s_bn, "")
								.replace(s_in, "")).commit();
							if(sp_book.getString(s_bn, "").trim().equals("")){
								b_in=false;
								sa_ctx=sa_text;
								lsv_bt.setAdapter(btAdapter);
								doClGon();
							}
						}else{
							ba[position]=true;sa_icon[3]="1";
							imv.setBackgroundResource(R.drawable.tol71);
							// Appending keeps earlier entries, so the string grows as "‡003‡017…".
							sp_book.edit().putString(s_bn, sp_book.getString(s_bn, "")+s_in).commit();
						}
						savNote(s_id,sa_icon);
					}				
				});
			}else{
				// Whole-chapter row: s_id and sa_icon are captured once and shared by all its
				// click handlers, so each toggle sees the others' changes.
				ll = myInflater.inflate(R.layout.text_item, null);			
				final String s_id = s_bn + Integer.toString(position);
				final String[] sa_icon = sp_book.getString(s_id, "0‡0‡0‡0‡0‡0").split("‡");
				RelativeLayout rl_bt_item = ll.findViewById(R.id.rl_bs_item);
				final TextView txv_tc = ll.findViewById(R.id.txv_tc_ite);
				final RelativeLayout rl_ites = ll.findViewById(R.id.rl_ites);
				final ImageView imv_ib = ll.findViewById(R.id.imv_iB);
				final ImageView imv_ii = ll.findViewById(R.id.imv_iI);
				final ImageView imv_iu = ll.findViewById(R.id.imv_iU);
				final ImageView imv_ibi = ll.findViewById(R.id.imv_ibi);
				ImageView imv_isn = ll.findViewById(R.id.imv_isn);
				ImageView imv_its = ll.findViewById(R.id.imv_its);
				ImageView imv_isr = ll.findViewById(R.id.imv_isr);

				// getCtx wraps the paragraph in the active bold, italic and underline tags before
				// Html.fromHtml renders it.
				txv_tc.setText(Html.fromHtml(getCtx(sa_icon, sa_ctx[position])));
				txv_tc.setTextSize(3 * i_w_s + 12);
				txv_tc.setTextColor(Color.rgb(i_tr, i_tg, i_tb));
				// 168 of 255 makes the tool panel background about two-thirds opaque.
				rl_ites.getBackground().setAlpha(168);
				if(sa_icon[0].equals("1"))imv_ib.setBackgroundResource(R.drawable.tol61);
				// Each style button flips its field, saves the record and re-renders the text, so
				// the drawable, preference and text stay in step.
				imv_ib.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(sa_icon[0].equals("0")){ sa_icon[0]="1";
							imv_ib.setBackgroundResource(R.drawable.tol61);}
						else{ sa_icon[0] = "0";
							imv_ib.setBackgroundResource(R.drawable.tol6);}
						savNote(s_id, sa_icon);
						txv_tc.setText(Html.fromHtml(getCtx(sa_icon, sa_ctx[position])));
					}				
				});
				if(sa_icon[1].equals("1"))imv_ii.setBackgroundResource(R.drawable.tol51);
				imv_ii.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(sa_icon[1].equals("0")){ sa_icon[1]="1";
							imv_ii.setBackgroundResource(R.drawable.tol51);}
						else{ sa_icon[1] = "0";
							imv_ii.setBackgroundResource(R.drawable.tol5);}
						savNote(s_id, sa_icon);
						txv_tc.setText(Html.fromHtml(getCtx(sa_icon, sa_ctx[position])));
					}				
				});
				if(sa_icon[2].equals("1"))imv_iu.setBackgroundResource(R.drawable.tol41);
				imv_iu.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(sa_icon[2].equals("0")){ sa_icon[2]= "1";
							imv_iu.setBackgroundResource(R.drawable.tol41);}
						else{ sa_icon[2] = "0";
							imv_iu.setBackgroundResource(R.drawable.tol4);}
						savNote(s_id, sa_icon);
						txv_tc.setText(Html.fromHtml(getCtx(sa_icon, sa_ctx[position])));
					}				
				});
				// Pads the position to three digits, e.g. 7 gives "‡007", the same entry form list
				// mode parses.
				final String s_in="‡"+getIntFmtStr(Integer.toString(position), 3);
				if(sa_icon[3].equals("1"))imv_ibi.setBackgroundResource(R.drawable.tol71);
				imv_ibi.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(sa_icon[3].equals("0")){ sa_icon[3]= "1";
							imv_ibi.setBackgroundResource(R.drawable.tol71);
							// The bookmark is stored twice: in the chapter's bookmark string and
							// as field 3 of the paragraph's mark record, which savNote writes
							// below.
							sp_book.edit().putString(s_bn, sp_book.getString(s_bn, "")+s_in).commit();
						}
						else{ sa_icon[3] = "0";
							imv_ibi.setBackgroundResource(R.drawable.tol7);
							sp_book.edit().putString(s_bn, sp_book.getString(s_bn, "")
								.replace(s_in, "")).commit();
						}
						savNote(s_id, sa_icon);
					}				
				});
				imv_isn.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Speaks only while the read-aloud checkbox is checked; markers are
						// removed first.
						if(ckb_rd.isChecked()){
							String subStr=sa_ctx[position].replace("㊣","").replace("#","");
							spkEn(subStr);
						}
					}				
				});
				imv_isr.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Shares one paragraph with an empty subject.
						String s_title=sa_ctx[position].replace("㊣","<br/>").replace("#","<br/>");
						String s_share = "<br/>"+s_title+"<br/><br/><p><p style=\"text-align: left;\"><font face=\"'Segoe UI'\"><b>《"
							+ getResources().getString(R.string.app_name)
							+"》</b><br></font><span style=\"font-family: 'Segoe UI'; text-align: left; \">"
							+ "https://play.google.com/store/apps/details?id=" + MainActivity.S_app
							+"</span></p></p></p>";
						
						Intent intent=new Intent(Intent.ACTION_SEND); 
						intent.setType("plain/text");
						intent.putExtra(Intent.EXTRA_EMAIL, new String[]{});  //收件人 
						intent.putExtra(Intent.EXTRA_SUBJECT, "");  //标题 
						intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(s_share));  //内容 
						startActivity(Intent.createChooser(intent, "..."));
					}				
				});
				rl_bt_item.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// The first tap opens the tool panel and scrolls to the row; a tap while
						// it is open reads the paragraph aloud.
						if(rl_ites.getVisibility()==View.GONE){
							rl_ites.setVisibility(View.VISIBLE);
							lsv_bt.setSelected(true);
							lsv_bt.setSelection(position);
						}else{
							if(ckb_rd.isChecked()){
								String subStr=sa_ctx[position].replace("㊣","").replace("#","");
								spkEn(subStr);
							}
						}
					}				
				});
				imv_its.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Strips punctuation and sentence marks, then numbers each space-separated
						// word, e.g. "Hi, there." becomes "[1]Hi.  [2]there".
						String s_txt=sa_ctx[position].replace(".","").replace("'","")
									.replace("\"","").replace(",","")
						.replace(";","").replace("#","");
						String s_vol[] = s_txt.split(" ");
						s_txt="["+1+"]"+s_vol[0];
						for(int i=1; i<s_vol.length; i++ ){
							int i_nb=i+1;
							s_txt=s_txt+".  "+"["+Integer.toString(i_nb)+"]"+s_vol[i];
						}
						// Locales containing "TW" or "CN" map to "zh-TW" or "zh-CN"; any other
						// uses its first two letters, e.g. "fr_FR" gives "fr".
						String s_lu=getResources().getConfiguration().locale.toString();
						if(s_lu.indexOf("TW")>-1)s_lu="zh-TW";
						else if(s_lu.indexOf("CN")>-1)s_lu="zh-CN";
						else s_lu=s_lu.substring(0,2);
						s_txt=s_txt+"  = == ******* == =  "+sa_ctx[position].replace("#","");
						// Opens the numbered words and the full paragraph in a browser as an
						// English-to-locale translation page.
						Uri uri=Uri.parse("https://translate.google.com.tw/?hl=zh-TW&tab=iT#en/"+s_lu+"/"+s_txt);
						Intent it=new Intent(Intent.ACTION_VIEW,uri);
						startActivity(it);
					}				
				});
				rl_ites.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						rl_ites.setVisibility(View.GONE);
					}				
				});
			}
			return ll;
		}
	}

	/**
	 * Loads the size, overlay and the chosen target's R, G and B ("B", "O" or "T") into the bars;
	 * a changed value fires skbChange, which writes into the target picked by the checked radio
	 * button.
	 */
	private void setSkb(String s) {
		skb_sz.setProgress(sp_book.getInt("SET_siz", 3));
		skb_mk.setProgress(sp_book.getInt("Tbg", 2));
		skb_r.setProgress(sp_book.getInt("SET_"+s+"R", 0));
		skb_g.setProgress(sp_book.getInt("SET_"+s+"G", 0));
		skb_b.setProgress(sp_book.getInt("SET_"+s+"B", 0));
	}

	/**
	 * Hides the search bar, clears the query and dismisses the keyboard when leaving list mode.
	 */
	private void doClGon(){
		cl_bt.setVisibility(View.GONE);
		edt_bt_sh.setText("");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt_bt_sh.getWindowToken(), 0);
	}

	/**
	 * Builds list-mode rows for every paragraph containing s (case-sensitive), each prefixed with
	 * its three-digit index, and sets ba from the saved bookmark string.
	 */
	private void setDatSch(String s){
		ArrayList<String> al_tomp = new ArrayList<>();
		for(int i=0; i<sa_text.length; i++){
			if(sa_text[i].indexOf(s)>-1)al_tomp.add(getIntFmtStr(Integer.toString(i),3)
				+"  "+sa_text[i]);
		}
		reSetBa(al_tomp.size());
		sa_ctx = new String[al_tomp.size()];
		String pp=sp_book.getString(s_bn,"");
		for(int i=0; i<al_tomp.size(); i++) {
			sa_ctx[i] = al_tomp.get(i);
			// A row is flagged when "‡" plus its three-digit prefix appears in the bookmark
			// string.
			if (pp.indexOf("‡" + al_tomp.get(i).substring(0, 3)) > -1) ba[i] = true;
			else ba[i] = false;
		}
	}

	/**
	 * Gives ba one false flag per row of the new sa_ctx.
	 */
	private void reSetBa(int i){
		ba = new boolean[i];
		for(int i_i=0; i_i<ba.length; i_i++){
			ba[i_i] = false;
		}
	}
	/**
	 * Keeps the lowest i_dig digits, left-padded with zeros: "42" with 3 gives "042", "1234" with
	 * 3 gives "234"; s must parse as a long.
	 */
	public static String getIntFmtStr(final String s, final int i_dig){ //i_dig:2=>01、3=>001	
		String s_get="";
		long i_sva=Long.parseLong(s);
		for(int i_i=0; i_i<i_dig; i_i++){
			s_get=Long.toString(i_sva%10)+s_get;
			i_sva=i_sva/10;
		}
		return s_get;
	}

	/**
	 * Stops only if spkEn started speech, then clears the flag.
	 */
	private void tsStop(){
		if(b_spk){
			ts.stop();
			b_spk=false;
		}
	}
	/**
	 * Stops any current speech and makes a new engine each call; speaking waits for onInit, so the
	 * call returns before any audio starts.
	 */
	private void spkEn(final String s){
		tsStop();
		ts = new TextToSpeech(getApplicationContext(),
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						// Speaks in US English and replaces anything queued; text is cut to its
						// first 3000 characters.
						if (status != TextToSpeech.ERROR) {
							ts.setLanguage(Locale.US);
							String st=s;
							if(st.length()>3000)st=st.substring(0, 3000);
							ts.speak(st, TextToSpeech.QUEUE_FLUSH, null);
							b_spk=true;
						}
					}
				});
	}

	/**
	 * Opens tags in bold, italic, underline order and closes them in that same order; sentence
	 * marks become blank lines.
	 */
	private String getCtx(String[] sa, String ctx){
		String chg_b="", chg_e="";
		if(sa[0].equals("1")){
			chg_b=chg_b+"<b>";
			chg_e=chg_e+"</b>";
		}
		if(sa[1].equals("1")){
			chg_b=chg_b+"<i>";
			chg_e=chg_e+"</i>";
		}
		if(sa[2].equals("1")){
			chg_b=chg_b+"<u>";
			chg_e=chg_e+"</u>";
		}
		ctx = ctx.replace("#", "<br/><br/>");
		return chg_b+ctx+chg_e;
	}

	/**
	 * Joins fields with "‡" and drops the leading marker, e.g. {"1","0","0","1","0","0"} becomes
	 * "1‡0‡0‡1‡0‡0"; at least one field is needed or substring(1) throws.
	 */
	private void savNote(String s, String[] sa){
		String s_str = "";
		for(int i=0; i<sa.length; i++){
			s_str = s_str+"‡"+sa[i].trim();
		}
		sp_book.edit().putString(s, s_str.substring(1)).commit();
	}

	/**
	 * Volume keys step the music stream and show the system volume UI; Back stops speech, then
	 * closes the settings panel if open, otherwise shows a loaded ad or finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager mAudioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch(keyCode){
			case KeyEvent.KEYCODE_VOLUME_UP:
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI);
				return true;
			case KeyEvent.KEYCODE_BACK:
				tsStop();
				if(rl_set.getVisibility()==View.GONE){
					if(mInterstitialAd.isLoaded()){
						mInterstitialAd.show();
					}else{
						finish();
					}
				}else{setEnd();}
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}
}
