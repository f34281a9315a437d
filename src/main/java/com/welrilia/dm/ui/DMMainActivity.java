/*
 * Runs the app's main screen: a horizontally scrolling row of nine tabs whose content is swapped,
 * as fragments, in one container. On creation it reads launch flags, fills the application-wide
 * data lists from a cached data file when any of them is empty, builds the tabs and picks the
 * first one to show. Each tab change detaches every tagged tab fragment, then adds or reattaches
 * the selected one, centers its tab in the scroll view and restyles the tab row. The back key
 * opens a confirm dialog whose yes button wipes image caches, the application's data and the cache
 * directory before the activity finishes.
 */
package com.welrilia.dm.ui;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.welrilia.dm.DM;
import com.welrilia.dm.R;
import com.welrilia.dm.TabContentStub;
import com.welrilia.dm.ZbirnoParser;
import com.welrilia.dm.cache.FileCache;
import com.welrilia.dm.ui2.FontLoader;
import com.welrilia.dm.ui.Vesti.AktuelnoFragment;
import com.welrilia.dm.ui.discount.DiscountFragment;
import com.welrilia.dm.ui.Novo.PonudaListFragment;
import com.welrilia.dm.ui.Lokacije.LocationsFragment;
import com.welrilia.dm.ui.shop.ShopFragment;
import com.welrilia.dm.ui.Frizure.HairstyleFragment;
import com.welrilia.dm.ui.Nokti.NoktiFragment;
import com.welrilia.dm.ui.info.InfoFragment;
import com.welrilia.dm.ui.Promocije.PromocijeGridFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DMMainActivity extends BaseActivity
{
    /**
     * Set in onCreate and used by the tab listener, which also hands it to the news fragment.
     */
    TabHost tabHost;
    /**
     * The scroll view that holds the tab row; the listener scrolls it so the chosen tab sits in
     * the middle.
     */
    HorizontalScrollView scrollView;
    

    /**
     * Builds the path as the named FileCache directory plus the file name, and returns null rather
     * than a File when nothing exists there, so callers only need a null check.
     */
    private File findCacheFile(String cacheName, String fileName) {
        FileCache cache = new FileCache(this, cacheName);
        String dirPath = cache.getDirectory().getPath();
        File cacheFile = new File(dirPath + File.separator + fileName);
        if (!cacheFile.exists()) {
            return null;
        }
        return cacheFile;
    }

    /**
     * Deletes children depth-first before the directory itself, because File.delete only removes
     * an empty directory. It stops and returns false at the first entry that cannot be deleted, so
     * a partial tree may remain.
     */
    private boolean deleteRecursively(File f) {
        if (f != null && f.isDirectory()) {
            String[] children = f.list();
            for (int i = 0; i < children.length; i++)
                if (!deleteRecursively(new File(f, children[i])))
                    return false;
        }

        return f.delete();
    }

    /**
     * Launch flags read from the intent extras; onCreate uses them once to pick the starting tab.
     */
    private boolean fromPop = false;
   	private boolean fromSplash = false;
   	/**
   	 * Must run before the starting tab is chosen at the end of onCreate.
   	 */
   	private void readIntentFlags(){
   		Bundle b = getIntent().getExtras();
        if(b != null)
        {
      	  // Bundle.getBoolean yields false for a missing key, so an intent carrying only one of
      	  // the two extras leaves the other flag false.
      	  fromPop = b.getBoolean("POP");
      	  fromSplash = b.getBoolean("SPL");
      	  Log.d("DMMainActivity", "IS POP DM MAIN" + Boolean.toString(fromPop));
      	  Log.d("DMMainActivity","Preuzeo");
        }
        else
        {
      	  // Without extras both flags are reset, so onCreate falls through to its default tab.
      	  fromPop = false;
      	  fromSplash = false;
        }
   	}

    /**
     * Returns the whole ".data" file from the "Data" cache as one string, or null when the file is
     * missing or a read fails.
     */
    private String readDataFile() {
        File file = findCacheFile("Data", ".data");
        if (file != null) {
            StringBuilder text = new StringBuilder();
            BufferedReader br;
            try {
                br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    // readLine strips line endings, so a '\n' is put back after every line; the
                    // result therefore always ends with a newline, even if the file did not.
                    text.append(line);
                    text.append('\n');
                }
                br.close();
            } catch (IOException e) {
                // A read error drops any text already collected and reports null, the same as a
                // missing file.
                return null;
            }
            return text.toString();
        } else {
            return null;
        }
    }

    /**
     * Removes the app's cache directory together with everything in it; any exception is swallowed
     * so the exit path goes on to finish the activity.
     */
    private void clearCacheDir() {
        try {
            File cache = getCacheDir();
            if (cache != null) {
                if (cache.isDirectory()) {
                    deleteRecursively(cache);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears eight named FileCache stores one after another, using the application context rather
     * than this activity.
     */
    private void clearImageCaches() {
        Log.d("DMMainActivity","Pozvao onDestroy BRISEM SLIKE!!!");
        FileCache fcd = new FileCache(getApplicationContext(), "AtrakcijeD");
        fcd.clear();
        fcd = new FileCache(getApplicationContext(), "Aktuelno");
        fcd.clear();
        fcd = new FileCache(getApplicationContext(), "Ponuda");
        fcd.clear();
        fcd = new FileCache(getApplicationContext(), "PonudaD");
        fcd.clear();
        fcd = new FileCache(getApplicationContext(), "Popusti");
        fcd.clear();
        fcd = new FileCache(getApplicationContext(), "Frizure");
        fcd.clear();
        fcd = new FileCache(getApplicationContext(), "Nokti");
        fcd.clear();
        fcd = new FileCache(getApplicationContext(), "Promocije");
        fcd.clear();
    }

    /**
     * Builds a custom exit confirmation; it only closes the activity when the user presses yes.
     */
    private void showExitDialog() {
        String title = getResources().getString(R.string.izlaz);
        String poruka = getResources().getString(R.string.sigurni);
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        ColorDrawable d1 = new ColorDrawable(Color.TRANSPARENT);
        // A transparent window background lets only the dialog layout's own drawing show.
        dialog.getWindow().setBackgroundDrawable(d1);
        dialog.setContentView(R.layout.dialog_opsti_opsti);
        // Cancelable, so back or a touch outside dismisses it without clearing anything.
        dialog.setCancelable(true);
        TextView dialogNaslov = (TextView)dialog.findViewById(R.id.dialogNaslovFix);
        TextView poruka1 = (TextView)dialog.findViewById(R.id.txtDialogPoruka);
        dialogNaslov.setText(title);
        poruka1.setText(poruka);
        // The title uses font 1 and every other text in the dialog uses font 0, so
        // FontLoader.loadFonts must have run first.
        dialogNaslov.setTypeface(FontLoader.getFont(1));
        poruka1.setTypeface(FontLoader.getFont(0));
        Button yesButton = (Button)dialog.findViewById(R.id.bmessageDialogRefresh);
        yesButton.setText(R.string.da);
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Order on exit: image caches, then the application's in-memory data, then the
                // cache directory, then the dialog is dismissed before finish so its window is
                // closed while the activity is still alive.
                clearImageCaches();
                ((DM)getApplication()).clearData();
                clearCacheDir();
                dialog.dismiss();
                
                finish();
            }
        });
        Button close = (Button)dialog.findViewById(R.id.bmessageDialogClose);
        yesButton.setTypeface(FontLoader.getFont(0));
        close.setTypeface(FontLoader.getFont(0));
        close.setText(R.string.ne1);
        close.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               dialog.dismiss();
                
            }
        });
        dialog.show();
    }

    /**
     * Restyles every tab present at call time: background drawable, size, and the title's color
     * selector and font.
     */
    public void styleTabs(TabHost host) {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Each tab gets one fifth of the screen width, so five tabs fit on screen and the rest are
        // reached by scrolling; for example a 1080 px wide screen gives 216 px per tab.
        int width = metrics.widthPixels;
        float density = metrics.density;

        for (int i = 0; i < host.getTabWidget().getChildCount(); i++) {
            host.getTabWidget().getChildAt(i)
                    .setBackgroundResource(R.drawable.tab);
            host.getTabWidget()
                    .getChildAt(i)
                    .setLayoutParams(
                            new LinearLayout.LayoutParams((int) width/5,
                                    (int) (60 * density)));

            TextView tv = (TextView) (host.getTabWidget().getChildAt(i)
                    .findViewById(android.R.id.title));
            // The title is made non-focusable so focus stays on the tab view.
            tv.setFocusable(false);
            tv.setTextColor(getResources().getColorStateList(
                    R.color.tab_text_selector));
            tv.setTypeface(FontLoader.getFont(0));
        }

    }

    /**
     * Back never closes the screen directly; it always goes through the exit dialog.
     */
    @Override
    public void onBackPressed() {
    	showExitDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmmain);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        this.scrollView = (HorizontalScrollView) tabHost.findViewById(R.id.hsv);
        readIntentFlags();
        Log.d("DMMainActivity","IS FROM SPLASH" + Boolean.toString(fromSplash));
        // Parse the stored data file when any of the data lists is still empty
        if (((DM)getApplication()).getActualities().size() == 0 || ((DM)getApplication()).getDiscounts().size() == 0 || ((DM)getApplication()).getOffers().size() == 0|| ((DM)getApplication()).getHairstyles().size() == 0 || ((DM)getApplication()).getGalleries().size() == 0 ||  ((DM)getApplication()).getParamRecords().size() == 0 ||  ((DM)getApplication()).getColorGroups().size() == 0) {
            Log.d("DMMainActivity","PARSER PARSE");
            // The parser receives the application's lists plus banner info, list item and option
            // objects, which are not part of the emptiness test above, so it only runs when one of
            // the seven tested lists is empty.
            ZbirnoParser parser = new ZbirnoParser(((DM)getApplication()).getActualities(), ((DM)getApplication()).getDiscounts(), 
                		((DM)getApplication()).getOffers(), ((DM)getApplication()).getHairstyles(), ((DM)getApplication()).getBannerInfo(), 
                		((DM)getApplication()).getGalleries(), ((DM)getApplication()).getParamRecords(),
                		((DM)getApplication()).getColorGroups(), ((DM)getApplication()).getListItem(),((DM)getApplication()).getOption(), this);
                // The argument is null when the data file is missing or unreadable.
                parser.parse(readDataFile());
        }

        // Tags given to fragments here must equal the tab ids passed to newTabSpec, since both the
        // lookups and the branch below match on them.
        OnTabChangeListener tabChangeListener = new OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                FragmentManager fm = getFragmentManager();

                AktuelnoFragment aktuelno = (AktuelnoFragment) fm
                        .findFragmentByTag("Vesti");
                DiscountFragment discount = (DiscountFragment) fm.findFragmentByTag("Popusti");
                PonudaListFragment novo = (PonudaListFragment) fm.findFragmentByTag("Novo");
                LocationsFragment lokacije = (LocationsFragment) fm
                        .findFragmentByTag("Lokacije");
                ShopFragment shop = (ShopFragment) fm.findFragmentByTag("Shop");
                HairstyleFragment frizure = (HairstyleFragment) fm.findFragmentByTag("Kosa");
                NoktiFragment nokti = (NoktiFragment) fm.findFragmentByTag("Nokti");
                InfoFragment info = (InfoFragment) fm.findFragmentByTag("Info");
                PromocijeGridFragment promocije = (PromocijeGridFragment) fm
                        .findFragmentByTag("Promocije");

                FragmentTransaction fmt = fm.beginTransaction();
                // Fade animations for enter, exit, pop enter and pop exit.
                fmt.setCustomAnimations(android.R.animator.fade_in,
                        android.R.animator.fade_out,
                        android.R.animator.fade_in,
                        android.R.animator.fade_out);
                // Take every existing tab fragment out before showing the selected one.
                if (aktuelno != null)
                    fmt.detach(aktuelno);
                if (discount != null)
                    fmt.detach(discount);
                if (novo != null)
                    fmt.detach(novo);
                if (lokacije != null)
                    fmt.detach(lokacije);
                if (shop != null)
                    fmt.detach(shop);
                if (frizure != null)
                    fmt.detach(frizure);
                if (nokti != null)
                    fmt.detach(nokti);
                if (info != null)
                    fmt.detach(info);
                if (promocije != null)
                    fmt.detach(promocije);

                // Create the tab's fragment the first time, otherwise bring back the existing one.
                if (tabId.equalsIgnoreCase("Vesti")) {
                    // Only this fragment is given the TabHost, and it is set again on reattach
                    // because the instance kept by the FragmentManager may have been created
                    // without it.
                    if (aktuelno == null) {
                        aktuelno = new AktuelnoFragment();
                        aktuelno.setTabHost(tabHost);
                        fmt.add(R.id.realtabcontent, aktuelno, "Vesti");
                    } else {
                        fmt.attach(aktuelno);
                        aktuelno.setTabHost(tabHost);
                    }
                } else if (tabId.equalsIgnoreCase("Popusti")) {
                    // Scroll so that the selected tab is centered.
                    int scrollX = tabHost.getTabWidget().getChildAt(1).getLeft() - ((scrollView.getWidth() - tabHost.getTabWidget().getChildAt(1).getWidth()) / 2);
                    scrollView.smoothScrollTo(scrollX, 0);
                    if (discount == null) {
                        discount = new DiscountFragment();
                        fmt.add(R.id.realtabcontent, discount, "Popusti");
                    } else {
                        fmt.attach(discount);
                    }
                } else if (tabId.equalsIgnoreCase("Novo")) {
                	int scrollX = tabHost.getTabWidget().getChildAt(2).getLeft() - ((scrollView.getWidth() - tabHost.getTabWidget().getChildAt(2).getWidth()) / 2);
                    scrollView.smoothScrollTo(scrollX, 0);
                    if (novo == null) {
                        novo = new PonudaListFragment();
                        fmt.add(R.id.realtabcontent, novo, "Novo");
                    } else {
                        fmt.attach(novo);
                    }
                } else if (tabId.equalsIgnoreCase("Promocije")) {
                	int scrollX = tabHost.getTabWidget().getChildAt(3).getLeft() - ((scrollView.getWidth() - tabHost.getTabWidget().getChildAt(3).getWidth()) / 2);
                    scrollView.smoothScrollTo(scrollX, 0);
                    if (promocije == null) {
                    	promocije = new PromocijeGridFragment();
                        fmt.add(R.id.realtabcontent, promocije, "Promocije");
                    } else {
                        fmt.attach(promocije);
                    }
                } else if (tabId.equalsIgnoreCase("Kosa")) {
                	int scrollX = tabHost.getTabWidget().getChildAt(4).getLeft() - ((scrollView.getWidth() - tabHost.getTabWidget().getChildAt(4).getWidth()) / 2);
                    scrollView.smoothScrollTo(scrollX, 0);
                    if (frizure == null) {
                        frizure = new HairstyleFragment();
                        fmt.add(R.id.realtabcontent, frizure, "Kosa");
                    } else {
                        fmt.attach(frizure);
                    }
                } else if (tabId.equalsIgnoreCase("Nokti")) {
                	int scrollX = tabHost.getTabWidget().getChildAt(5).getLeft() - ((scrollView.getWidth() - tabHost.getTabWidget().getChildAt(5).getWidth()) / 2);
                    scrollView.smoothScrollTo(scrollX, 0);
                    if (nokti == null) {
                        nokti = new NoktiFragment();
                        fmt.add(R.id.realtabcontent, nokti, "Nokti");
                    } else {
                        fmt.attach(nokti);
                    }
                } else if (tabId.equalsIgnoreCase("Lokacije")) {
                	int scrollX = tabHost.getTabWidget().getChildAt(6).getLeft() - ((scrollView.getWidth() - tabHost.getTabWidget().getChildAt(6).getWidth()) / 2);
                    scrollView.smoothScrollTo(scrollX, 0);
                    if (lokacije == null) {
                        lokacije = new LocationsFragment();
                        fmt.add(R.id.realtabcontent, lokacije, "Lokacije");
                    } else {
                        fmt.attach(lokacije);
                    }
                } else if (tabId.equalsIgnoreCase("Shop")) {
                	int scrollX = tabHost.getTabWidget().getChildAt(7).getLeft() - ((scrollView.getWidth() - tabHost.getTabWidget().getChildAt(7).getWidth()) / 2);
                    scrollView.smoothScrollTo(scrollX, 0);
                    if (shop == null) {
                        shop = new ShopFragment();
                        fmt.add(R.id.realtabcontent, shop, "Shop");
                    } else {
                        fmt.attach(shop);
                    }
                } else if (tabId.equalsIgnoreCase("Info")) {
                	int scrollX = tabHost.getTabWidget().getChildAt(8).getLeft() - ((scrollView.getWidth() - tabHost.getTabWidget().getChildAt(8).getWidth()) / 2);
                    scrollView.smoothScrollTo(scrollX, 0);
                    if (info == null) {
                        info = new InfoFragment();
                        fmt.add(R.id.realtabcontent, info, "Info");
                    } else {
                        fmt.attach(info);
                    }
                }

                fmt.commit();
                // Run at once, so that a switch right after this one finds the fragment added here by its tag.
                fm.executePendingTransactions();
                // Reapplies the tab style after every switch.
                styleTabs(tabHost);
            }
        };
        // Registered before any tab is added, so it also runs when TabHost selects the first added
        // tab on its own.
        tabHost.setOnTabChangedListener(tabChangeListener);
       TabSpec v;
       TabSpec p;
       TabSpec n;
        // The order of creation here does not set the tab order; the addTab calls below do.
        v = tabHost.newTabSpec("Vesti");
        v.setIndicator(this.getString(R.string.vesti),
                getResources().getDrawable(R.drawable.vesti_selector));
        // Each tab gets an empty stub view; the real content lives in the fragment container.
        v.setContent(new TabContentStub(getBaseContext()));

        p = tabHost.newTabSpec("Popusti");
        p.setIndicator(this.getString(R.string.popusti),
                getResources().getDrawable(R.drawable.popusti_selector));
        p.setContent(new TabContentStub(getBaseContext()));

        n = tabHost.newTabSpec("Novo");
        n.setIndicator(this.getString(R.string.novo),
                getResources().getDrawable(R.drawable.novo_selector));
        n.setContent(new TabContentStub(getBaseContext()));
        
        TabSpec l;
        l = tabHost.newTabSpec("Lokacije");
        l.setIndicator(this.getString(R.string.lokacije),
                getResources().getDrawable(R.drawable.lokacije_selector));
        l.setContent(new TabContentStub(getBaseContext()));

        TabSpec s;
        s = tabHost.newTabSpec("Shop");
        s.setIndicator(this.getString(R.string.shop),
                getResources().getDrawable(R.drawable.shop_selector));
        s.setContent(new TabContentStub(getBaseContext()));

        TabSpec k;
        k = tabHost.newTabSpec("Kosa");
        k.setIndicator(this.getString(R.string.kosa),
                getResources().getDrawable(R.drawable.frizure_selector));
        k.setContent(new TabContentStub(getBaseContext()));

        TabSpec no;
        no = tabHost.newTabSpec("Nokti");
        no.setIndicator(this.getString(R.string.nokti),
                getResources().getDrawable(R.drawable.nokti_selector));
        no.setContent(new TabContentStub(getBaseContext()));

        TabSpec i;
        i = tabHost.newTabSpec("Info");
        i.setIndicator(this.getString(R.string.info),
                getResources().getDrawable(R.drawable.info_selector));
        i.setContent(new TabContentStub(getBaseContext()));
        
        TabSpec pr;
        pr = tabHost.newTabSpec("Promocije");
        pr.setIndicator(this.getString(R.string.promocije),
                getResources().getDrawable(R.drawable.promo_selector));
        pr.setContent(new TabContentStub(getBaseContext()));

        // Tab indexes come from this order: Vesti 0, Popusti 1, Novo 2, Promocije 3, Kosa 4, Nokti
        // 5, Lokacije 6, Shop 7, Info 8. The scroll indexes in the listener and the setCurrentTab
        // calls below rely on it.
        tabHost.addTab(v);
        tabHost.addTab(p);
        tabHost.addTab(n);
        tabHost.addTab(pr);
        tabHost.addTab(k);
        tabHost.addTab(no);
        tabHost.addTab(l);
        tabHost.addTab(s);
        tabHost.addTab(i);

        // Fonts are loaded here; styleTabs and the exit dialog read them through getFont.
        FontLoader.loadFonts(this);
        styleTabs(tabHost);
        // Hides the strip drawn under the tab row.
        tabHost.getTabWidget().setStripEnabled(false);
        // POP wins over SPL: POP opens Popusti (index 1), SPL keeps the tab TabHost selected when
        // the first tab was added (Vesti, index 0), and otherwise Nokti (index 5) is shown.
        if (fromPop)
           	tabHost.setCurrentTab(1);
           else if(fromSplash)
        	   ;
           else
           	tabHost.setCurrentTab(5);
        	
    }

    /**
     * Nothing is cleared here; caches and data are only removed through the exit dialog.
     */
    @Override
    protected void onDestroy() {
            super.onDestroy();
    }

    /**
     * Only logs the event; no cache or data is released.
     */
    @Override
    public void onLowMemory()
 	{
    	super.onLowMemory();
    	Log.d("DMMainActivity","OnLowMemory called!!!");
 	}

    @Override
    protected void onPause() {
        super.onPause();
    }
}
