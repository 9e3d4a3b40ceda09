/*
 * Runs the app's main screen: a toolbar, a side drawer with seven entries, and a content area that
 * shows one of four page fragments. onCreate builds the views, the toolbar and drawer toggle, and
 * the drawer list, in that order, and then picks the first page. Drawer taps, the toolbar's
 * draw-more action and the launch extras all lead to setFragmentView. For positions 0–3 it swaps
 * the fragment and sets the title text; for 4–6 it opens another screen, a share chooser or an
 * email composer. The text in tv_menu_title works as the current-page marker, and it decides which
 * of the two toolbar actions is visible, both when the menu is built and after each page change.
 */
package com.obvador.draw3d.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvador.draw3d.Adapter.CustomDrawerAdapter;
import com.obvador.draw3d.Fragment.DrawMoreFragment;
import com.obvador.draw3d.Fragment.HomeFragment;
import com.obvador.draw3d.Fragment.MyFavoriteFragment;
import com.obvador.draw3d.Fragment.MySavedFragment;
import com.obvador.draw3d.Model.DrawerItem;
import com.obvador.draw3d.R;
import com.obvador.draw3d.Share.Commonfunctions;
import com.obvador.draw3d.Share.Share;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    public final int MY_PERMISSIONS_REQUEST_READ_WRITE_EXTERNAL = 1;
    ArrayList<String> al_Urls = new ArrayList<>();
    int k = 0;
    /**
     * Holds the last page fragment made by setFragmentView. Positions 4 and 6 do not reassign it,
     * so after those cases the commit step works with the page fragment that is already held.
     */
    public Fragment fragment = null;
    SharedPreferences mPrefs;
    /**
     * Both stay null until onCreateOptionsMenu has run, which is why setFragmentView checks them
     * before it changes their visibility.
     */
    MenuItem mi_drawMore, mi_share;
    /**
     * Besides being the visible title, its text is compared against string resources to decide
     * which menu actions to show, so a page title and its menu rule must use the same string.
     */
    TextView tv_menu_title;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar toolbar;
    /**
     * Indexes 0–3 are the titles for drawer positions 0–3. Index 0 is the app name, not the
     * drawer's "home" label, and the menu rules compare against that app name.
     */
    String[] mTitle;
    List<DrawerItem> dataList;
    CustomDrawerAdapter adapter;
    /**
     * Slid sideways by onDrawerSlide so that the content follows the drawer.
     */
    LinearLayout ll_Main;
    private FirebaseAnalytics mFirebaseAnalytics;
    ProgressDialog progressBar;
    boolean isFinished = true;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // InitView must come first, because the toolbar, the drawer views and mTitle it fills are
        // used by every later step and by setFragmentView.
        InitView();
        setToolBar();
        setListeners();
        InitViewAction();
        setupNavigationView();

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();

            // A fresh launch with no extras shows home. An extra "Page" equal to "DrawMore" opens
            // position 1. Any other Page value, or none, leaves the content area as it is.
            if (extras == null) {
                // Calling setFragmentView directly skips the drawer listener, so Share.SELECTED is
                // not updated here. The drawer-click path used for "DrawMore" does update it.
                setFragmentView(0);

            } else {
                String pageName = extras.getString("Page");
                if ("DrawMore".equals(pageName)) {
                    mDrawerList.performItemClick(mDrawerList,
                            1, mDrawerList.getItemIdAtPosition(1));
                }
            }
        } else {
            // On recreation, for example after rotation, the home page is set again, and it
            // replaces whatever fragment the fragment manager restored.
            setFragmentView(0);
        }

        // The list is filled on each onCreate. A recreated activity starts with a new, empty
        // field, so entries do not pile up across recreations.
        al_Urls.add("http://art.example/art_work/3D/main_category/147227605963609.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/147590543390096.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/147229618999056.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/147590518950893.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/147460888030596.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/147229687468825.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/147575917661635.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/147575920245463.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/147590285883449.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/147590877729135.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/147590883146555.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/147591007194725.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/147591833576725.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/147695227785925.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/147695756869507.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/147695762322583.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/147851965048647.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/147852058687219.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/147852038548945.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/148015954817417.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/148016038830857.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/148015968817016.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/148016161591570.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/148041414442127.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/148041212095890.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/148041207751728.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/148042352149944.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/148042223281866.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/148042212988741.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/148057260788140.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/148057340583416.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/148057402245219.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/148057396013316.png");
        al_Urls.add("http://art.example/art_work/3D/main_category/148057329694847.png");

    }

    private void InitView() {
        ll_Main = findViewById(R.id.ll_Main);
        toolbar = findViewById(R.id.toolbar);
        tv_menu_title = toolbar.findViewById(R.id.tv_menu_title);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.drawer_list);

        // The order must match the cases in setFragmentView. For example, position 2 sets the
        // title to mTitle[2], the favorites string.
        mTitle = new String[]{getResources().getString(R.string.app_name),
                getResources().getString(R.string.drawMore),
                getResources().getString(R.string.myFavorite),
                getResources().getString(R.string.mySaved),
                getResources().getString(R.string.menu_share),
                getResources().getString(R.string.menu_contactUs)
        };
    }

    private void setupNavigationView() {

    }

    private void setListeners() {
    }

    private void setToolBar() {
        mPrefs = getPreferences(Context.MODE_PRIVATE);
        setSupportActionBar(toolbar);

        // Only sets the shadow image drawn beside the start-edge drawer; the drawer's behaviour is
        // unchanged.
        mDrawerLayout.setDrawerShadow(R.drawable.dashboard_drawer_transparent, GravityCompat.START);

        // Both string arguments are the accessibility descriptions for open and close, and here
        // both use the app name.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {
            }

            public void onDrawerOpened(View drawerView) {
            }


            // Moves the content right by drawer width times slide offset. A 300 px drawer at
            // offset 0.5 moves it 150 px; a closed drawer (0) puts it back at 0.
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // setTranslationX is only available from Honeycomb, so older devices keep the
                // content still.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ll_Main.setTranslationX(drawerView.getWidth() * slideOffset);
                }
            }

        };


        // The listener must be registered and syncState called after construction so the hamburger
        // icon matches the drawer's current open or closed state.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        // The built-in title is blanked because the page name is shown in tv_menu_title inside the
        // toolbar.
        getSupportActionBar().setTitle("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        mi_drawMore = menu.findItem(R.id.action_settings);
        mi_share = menu.findItem(R.id.action_share);

        // Home, favorites and saved show the draw-more action and hide share, and Draw More does
        // the reverse. Any other title keeps the visibility set in the menu resource.
        if (tv_menu_title.getText().equals(getResources().getString(R.string.app_name))
                || tv_menu_title.getText().equals(getResources().getString(R.string.myFavorite))
                || tv_menu_title.getText().equals(getResources().getString(R.string.mySaved))) {
            mi_drawMore.setVisible(true);
            mi_share.setVisible(false);
        } else if (tv_menu_title.getText().equals(getResources().getString(R.string.drawMore))) {
            mi_drawMore.setVisible(false);
            mi_share.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                // Goes through the drawer's click path instead of calling setFragmentView, so the
                // listener also records Share.SELECTED and refreshes the adapter.
                mDrawerList.performItemClick(mDrawerList,
                        1, mDrawerList.getItemIdAtPosition(1));
                break;

            case R.id.action_share:
                initShareIntent();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    private void initShareIntent() {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.app_name));

            // The package name is appended right after the third message string with no separator.
            // Any exception, such as no activity for the chooser, is printed and ignored.
            String share_msg = getResources().getString(R.string.str_ShareMsg1) + "\n"
                    + getResources().getString(R.string.str_ShareMsg2) + "\n"
                    + getResources().getString(R.string.str_ShareMsg3) + getPackageName();
            shareIntent.putExtra(Intent.EXTRA_TEXT, share_msg);
            shareIntent.setType("text/plain");
            // Only adds a read-permission flag; the intent carries plain text and no URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.action_share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void InitViewAction() {

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.dashboard_hamburger_icon_drawer);

        dataList = new ArrayList<>();

        // Seven entries. A list position is the number handled by the setFragmentView switch: 0–3
        // are pages, 4 custom drawing, 5 share, 6 contact.
        dataList.add(new DrawerItem(getResources().getString(R.string.home), R.drawable.dashboard_home_icon_drawer));
        dataList.add(new DrawerItem(getResources().getString(R.string.drawMore), R.drawable.dashboard_settings_icon_drawer));
        dataList.add(new DrawerItem(getResources().getString(R.string.myFavorite), R.drawable.dashboard_favorite_icon_drawer));
        dataList.add(new DrawerItem(getResources().getString(R.string.mySaved), R.drawable.dashboard_save_icon_drawer));
        dataList.add(new DrawerItem(getResources().getString(R.string.createYourOwn), R.drawable.dashboard_draw_icon_drawer));

        dataList.add(new DrawerItem(getResources().getString(R.string.menu_share), R.drawable.dashboard_share_icon_drawer));
        dataList.add(new DrawerItem(getResources().getString(R.string.menu_contactUs), R.drawable.dashboard_help_icon_drawer));

        adapter = new CustomDrawerAdapter(this, R.layout.drawer_list_item, dataList);
        mDrawerList.setAdapter(adapter);

        // Every drawer tap goes through DrawerItemClickListener and then setFragmentView.
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        int actionBarHeight = 0;
        int[] actionBarSizeAttr;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            actionBarSizeAttr = new int[]{android.R.attr.actionBarSize};

            TypedArray typedArray = obtainStyledAttributes(actionBarSizeAttr);

            // Reads the theme's action bar height in pixels, or -1 if the theme does not define
            // it. The TypedArray is recycled right after, as the framework requires.
            actionBarHeight = typedArray.getDimensionPixelSize(0, -1);
            typedArray.recycle();

        } else {
            actionBarSizeAttr = new int[]{android.support.design.R.attr.actionBarSize};

            TypedArray typedArray = obtainStyledAttributes(actionBarSizeAttr);

            actionBarHeight = typedArray.getDimensionPixelSize(0, -1);
            typedArray.recycle();
        }
        // Set as non-cancelable, with a horizontal progress style, so once shown it cannot be
        // dismissed with back.
        progressBar = new ProgressDialog(this);
        progressBar.setCancelable(false);
        progressBar.setMessage("Downloading Offline Data...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open drawer. Otherwise the exit dialog is shown, and
        // super.onBackPressed is not called, so the activity does not finish here.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {

            Commonfunctions.setExitDialog(MainActivity.this);

        }
    }

    /**
     * Handles drawer taps and is also triggered by performItemClick from onCreate and from the
     * toolbar action.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the four page positions are stored in Share.SELECTED. Taps on 4–6 open other
            // screens, so the stored selection stays on the page that is still shown.
            if (position >= 0 && position <= 3) {
                Share.SELECTED = position;
                adapter.notifyDataSetChanged();
            }
            setFragmentView(position);
        }
    }

    /**
     * Takes a drawer position from 0 to 6. A value outside that range matches no case and leaves
     * fragment and the title unchanged.
     */
    public void setFragmentView(int position) {

        // Looks up the same drawer that mDrawerLayout holds, so it can be closed on every path,
        // including the early return.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        switch (position) {

            case 0:
                fragment = new HomeFragment();
                tv_menu_title.setText(mTitle[0]);
                break;

            case 1:
                fragment = new DrawMoreFragment();
                tv_menu_title.setText(mTitle[1]);
                break;

            case 2:
                fragment = new MyFavoriteFragment();
                tv_menu_title.setText(mTitle[2]);
                break;

            case 3:
                fragment = new MySavedFragment();
                tv_menu_title.setText(mTitle[3]);
                break;

            case 4:
                // Starts a separate activity. The content area keeps its current page.
                Intent intent = new Intent(MainActivity.this, CustomDrawingActivity.class);
                startActivity(intent);
                break;

            case 5:
                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                            getResources().getString(R.string.app_name));

                    String share_msg = getResources().getString(R.string.str_ShareMsg1) + "\n"
                            + getResources().getString(R.string.str_ShareMsg2) + "\n"
                            + getResources().getString(R.string.str_ShareMsg3) + getPackageName();
                    shareIntent.putExtra(Intent.EXTRA_TEXT, share_msg);
                    shareIntent.setType("text/plain");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.action_share)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                drawer.closeDrawer(GravityCompat.START);
                // Returns early, so the menu visibility, the fragment commit and the list check
                // are skipped, and the drawer's checked row stays on the current page.
                return;

            case 6:
                Intent email = new Intent(Intent.ACTION_SENDTO);
                email.setData(Uri.parse("mailto:"));
                email.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.app_name));
                email.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{"support@app.example"});
                // Without an app that handles mailto, nothing is started and no message is shown;
                // only the drawer closes.
                if (email.resolveActivity(getPackageManager()) != null) {
                    startActivity(email);
                }
                drawer.closeDrawer(GravityCompat.START);
                break;
        }
        // On the first call from onCreate the menu is not built yet. onCreateOptionsMenu applies
        // the same rules once it runs.
        if (mi_drawMore != null && mi_share != null) {
            if (tv_menu_title.getText().equals(getResources().getString(R.string.app_name))
                    || tv_menu_title.getText().equals(getResources().getString(R.string.myFavorite))
                    || tv_menu_title.getText().equals(getResources().getString(R.string.mySaved))) {
                mi_drawMore.setVisible(true);
                mi_share.setVisible(false);
            } else if (tv_menu_title.getText().equals(getResources().getString(R.string.drawMore))) {
                mi_drawMore.setVisible(false);
                mi_share.setVisible(true);
            } else if (tv_menu_title.getText().equals(mTitle[3])) {
                mi_drawMore.setVisible(false);
                mi_share.setVisible(false);
            }
        }

        // fragment stays null until some page position 0–3 has run. For example, launching with an
        // unknown Page extra and then choosing 4 or 6 shows the error toast.
        if (fragment != null) {
            // Skips the transaction when the activity is already closing.
            if (!isFinishing()) {

                try {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // commitAllowingStateLoss lets the swap run even after state has been saved.
                    // Any exception from the transaction is swallowed, and the old page stays.
                    fragmentManager.beginTransaction()
                            .replace(R.id.main_layout, fragment)
                            .commitAllowingStateLoss();
                } catch (Exception e) {

                }

            }

        } else {
            showToastMsg(getResources().getString(R.string.errordisplay));

        }

        // Marks the tapped row in the list. This also happens for positions 4 and 6, unlike the
        // Share.SELECTED update in the listener.
        mDrawerList.setItemChecked(position, true);

        drawer.closeDrawer(GravityCompat.START);

    }

    private void showToastMsg(String msg) {
        // The application context is used, so the toast does not hold on to this activity.
        Toast toastMsg = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toastMsg.show();
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume, so it only runs
        // while the activity is in the foreground. The null checks cover the case where no ad view
        // was assigned.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
