/*
 * Shows the drawings for one entry of Share.al_appsModels, picked by the "pos" intent extra, as a
 * list of rows built by hand in a LinearLayout. onCreate restores that list from saved state if
 * needed, sets up the toolbar and banner ad, then calls LoadMoreAppData, which fetches the
 * drawings through SimpleService. On success it rebuilds the shared list Share.all_list: drawing
 * rows first, then one "More Apps" header, then rows for other apps from Share.applicationlist. It
 * then inflates each row with add_data. The retry text and the loading dialog let the user run the
 * same load again after a failure or when offline.
 */
package com.obvador.draw3d.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvador.draw3d.Model.AppsModel;
import com.obvador.draw3d.Model.ImageObject;
import com.obvador.draw3d.Model.common;
import com.obvador.draw3d.R;
import com.obvador.draw3d.Share.DisplayMetricsHandler;
import com.obvador.draw3d.Share.NetworkManager;
import com.obvador.draw3d.Share.Share;
import com.obvador.draw3d.WebService.SimpleService;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Also acts as the click listener for the retry text; each row gets its own listener in add_data.
 */
public class DrawMoreSingleActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar_draw_more_single;
    ImageLoader imageLoader;
    ProgressDialog mProgressDialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AdView mAdView;
    LinearLayout ll_draw_more, ll_no_internet_draw_more_single;
    TextView tv_menu_titleDrawMore, tv_retry_draw_more_single;
    /**
     * Index into Share.al_appsModels for the app whose drawings are shown; it is read from the
     * intent in init and forwarded to ImageGallery.
     */
    int pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_more_single);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The static list can be empty after the process is recreated, so the JSON saved in
        // onSaveInstanceState is parsed back into it before init reads it by pos.
        if (savedInstanceState != null) {
            if (savedInstanceState.getSerializable("AppsModel") != null) {
                Gson gson = new Gson();
                String json = savedInstanceState.getString("AppsModel", "");
                Type type = new TypeToken<ArrayList<AppsModel>>() {
                }.getType();
                Share.al_appsModels = gson.fromJson(json, type);
            }
        }
        // Order matters: init and LoadMoreAppData use views found by findResources, and the dialog
        // must exist before the load so success or failure can dismiss it.
        findResources();
        setListeners();
        init();
        adsBanner();
        showProgressDialog();
        LoadMoreAppData();
    }

    /**
     * Find view by id
     */
    private void findResources() {
        toolbar_draw_more_single = findViewById(R.id.toolbar_draw_more_single);
        ll_draw_more = findViewById(R.id.ll_draw_more);
        tv_menu_titleDrawMore = findViewById(R.id.tv_menu_titleDrawMore);
        ll_no_internet_draw_more_single = findViewById(R.id.ll_no_internet_draw_more_single);
        tv_retry_draw_more_single = findViewById(R.id.tv_retry_draw_more_single);
    }

    /**
     * Set click listener
     */
    private void setListeners() {
        tv_retry_draw_more_single.setOnClickListener(this);
    }

    /**
     * Initialise
     */
    private void init() {
        imageLoader = ImageLoader.getInstance();
        setSupportActionBar(toolbar_draw_more_single);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        // Defaults to 0 when the extra is absent, so the first app entry is shown.
        pos = getIntent().getIntExtra("pos", 0);
        tv_menu_titleDrawMore.setText(Share.al_appsModels.get(pos).getTitle());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returns to the previous screen for the toolbar's up arrow.
                super.onBackPressed();
                break;
            case R.id.action_share:
                initShareIntent();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This is used to initialise the share intent what will share application to outsite
     */
    private void initShareIntent() {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The message joins three strings with line breaks and appends the package name of the
            // current app entry to the install line.
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, Share.al_appsModels.get(pos).getName());
            String share_msg = getResources().getString(R.string.Check_out) + "\n" +
                    getResources().getString(R.string.Read) + "\n" +
                    getResources().getString(R.string.Install) + Share.al_appsModels.get(pos).getPackage();

            shareIntent.putExtra(Intent.EXTRA_TEXT, share_msg);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Any exception while building or starting the chooser is only printed, so a failed
            // share leaves the screen as it is.
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.Share_on)));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This is used to load ads in banner
     */
    private void adsBanner() {
        try {
            mAdView = findViewById(R.id.adView);
            // The request lists devices that receive test ads instead of live ones.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("6E0CEC89564585CFDC62F7E5DC09C215")
                    .addTestDevice("67E693388A17BF5027B367B6B9B8C2E7")
                    .addTestDevice("3735E39EA909DBB4176051503E346951")
                    .addTestDevice("74787213CBDC03CEFED445EF306E7E85")
                    .addTestDevice("7D0FE61A94818954928E504866261BC6")
                    .addTestDevice("9B41120C02C8D57BECC18BB0CFDEA8D2")
                    .addTestDevice("863720D59FC2DA4886A4F26824FBE919")
                    .addTestDevice("EC88B748898B3126FCA0D8D8A0AC403F")
                    .addTestDevice("3A6B57F66DDB58BA43D3ABB614F9A19B")

                    .build();
            mAdView.loadAd(adRequest);
            // The banner is hidden when an ad fails to load and shown again once one loads, so no
            // empty ad space stays on screen.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    mAdView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is used to show the progressDialog
     */
    protected void showProgressDialog() {
        // The dialog is created once and reused, so a retry shows the same non-cancelable dialog
        // instead of stacking a new one.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(DrawMoreSingleActivity.this, "", getResources().getString(R.string.loading), false, false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * This is used to hide progressDialog
     */
    protected void hideDialog() {
        try {
            // Dismissing can throw IllegalArgumentException if the window is already gone; that
            // case is ignored.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (IllegalArgumentException ignored) {

        }
    }

    /**
     * This is used to get all the data from the server
     */
    private void LoadMoreAppData() {
        // Without a connection no request is made: the list is hidden, the retry panel is shown,
        // and the dialog is closed right away.
        if (NetworkManager.isInternetConnected(getApplicationContext())) {
            // The app id is the part of the API url after "apps/"
            String[] separatedUrl = Share.al_appsModels.get(pos).getApi().split("apps/");


            // The id is the text after "apps/", for example an API value ending in "apps/12"
            // splits into two parts and parseInt gives 12.
            SimpleService.get().getDrawings(Integer.parseInt(separatedUrl[1]), new Callback<ImageObject>() {
                @Override
                public void success(ImageObject mainobj, Response response) {
                    ll_draw_more.setVisibility(View.VISIBLE);
                    ll_no_internet_draw_more_single.setVisibility(View.GONE);
                    // The old shared list is emptied before the field is pointed at the new server
                    // data.
                    Share.datalist.clear();
                    Share.datalist = mainobj.data;

                    // Rows from an earlier load are removed so a retry does not add duplicate
                    // rows.
                    if (ll_draw_more.getChildCount() > 0) {
                        ll_draw_more.removeAllViews();
                    }

                    if (Share.all_list.size() > 0) {
                        Share.all_list.clear();
                    }
                    // Row types: "1" drawing, "2" other app, "3" "More Apps" header
                    for (int i = 0; i < Share.datalist.size() + 1; i++) {

                        common c = new common();
                        // With 4 drawings, indices 0 to 3 become drawing rows and index 4 becomes
                        // the header. The later app rows therefore start at 5, and each drawing's
                        // all_list index equals its datalist index.
                        if (i < Share.datalist.size()) {
                            c.category = Share.datalist.get(i).category;
                            c.thumb_image = Share.datalist.get(i).thumb_image;
                            c.type = Share.datalist.get(i).type;
                            c.steps = Share.datalist.get(i).steps;
                            c.row_type = "1";
                        } else {
                            c.category = "More Apps";
                            // The header row borrows its fields from the first drawing, when there
                            // is one; else its type is empty, so that add_data can still match it.
                            c.type = "";
                            if (Share.datalist.size() > 0) {
                                c.thumb_image = Share.datalist.get(0).thumb_image;
                                c.type = Share.datalist.get(0).type;
                                c.steps = Share.datalist.get(0).steps;
                            }
                            c.row_type = "3";
                        }

                        Share.all_list.add(c);

                    }

                    // Each app entry becomes a type "2" row whose type field holds its link. Only
                    // the entry whose link equals the fixed store link below is left out.
                    for (int i = 0; i < Share.applicationlist.size(); i++) {
                        if (!Share.applicationlist.get(i).link.equalsIgnoreCase("https://play.google.com/store/apps/details?id=com.example.draw3d&rdid=com.example.draw3d")) {
                            common c = new common();
                            c.category = Share.applicationlist.get(i).name;
                            c.thumb_image = Share.applicationlist.get(i).icon;
                            c.type = Share.applicationlist.get(i).link;
                            c.row_type = "2";
                            Share.all_list.add(c);
                        }
                    }
                    // Clears the layout again just before adding rows, so each row in
                    // Share.all_list appears once, in list order.
                    ll_draw_more.removeAllViews();
                    for (int i = 0; i < Share.all_list.size(); i++) {
                        add_data(i);
                    }
                    // The dialog is closed only after every row has been added.
                    hideDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the rows are hidden and the retry panel is shown; tapping retry
                    // calls LoadMoreAppData again.
                    hideDialog();
                    ll_draw_more.setVisibility(View.GONE);
                    ll_no_internet_draw_more_single.setVisibility(View.VISIBLE);

                }
            });
        } else {
            ll_draw_more.setVisibility(View.GONE);
            ll_no_internet_draw_more_single.setVisibility(View.VISIBLE);
            hideDialog();
        }
    }

    /**
     * Inflates the row for the given position of Share.all_list and adds it to the layout.
     *
     * @param k position
     */
    private void add_data(final int k) {
        LayoutInflater inflater = getLayoutInflater();
        View view_row;
        // Header rows use their own layout; drawing and app rows share the item_row layout.
        if (Share.all_list.get(k).row_type.equalsIgnoreCase("3")) {
            view_row = inflater.inflate(R.layout.item_moregames, null);
        } else {
            view_row = inflater.inflate(R.layout.item_row, null);
        }
        ImageView iv_thumb = view_row.findViewById(R.id.iv_thumb);
        TextView tv_title = view_row.findViewById(R.id.tv_title);
        TextView tv_description = view_row.findViewById(R.id.tv_description);
        TextView tv_type = view_row.findViewById(R.id.tv_type);
        LinearLayout layout = view_row.findViewById(R.id.layout);
        LinearLayout ll_level_main = view_row.findViewById(R.id.ll_level_main);
        LinearLayout ll_row = view_row.findViewById(R.id.ll_row);
        ImageView iv_level = view_row.findViewById(R.id.iv_level);
        // The thumbnail is a square 30% of the screen width, for example 324 by 324 pixels on a
        // screen 1080 pixels wide.
        iv_thumb.getLayoutParams().height = (int) (DisplayMetricsHandler.getScreenWidth() * 0.30);
        iv_thumb.getLayoutParams().width = (int) (DisplayMetricsHandler.getScreenWidth() * 0.30);
        if (Share.all_list.get(k).row_type.equalsIgnoreCase("1")) {
            ll_level_main.setVisibility(View.VISIBLE);
            imageLoader.displayImage(Share.all_list.get(k).thumb_image, iv_thumb);
            // The step count is the number of images in the first step, so each drawing must have
            // at least one step.
            tv_description.setText(Share.all_list.get(k).steps.get(0).images.size() + " Steps");
        } else if (Share.all_list.get(k).row_type.equalsIgnoreCase("3")) {
            // The header shows only its title, white on red, with no thumbnail, description or
            // level.
            tv_description.setVisibility(View.GONE);
            tv_title.setTextColor(getResources().getColor(R.color.white));
            ll_row.setBackgroundColor(getResources().getColor(R.color.red));
            ll_level_main.setVisibility(View.GONE);
            iv_thumb.setVisibility(View.GONE);
        } else {
            ll_level_main.setVisibility(View.GONE);
            imageLoader.displayImage(Share.all_list.get(k).thumb_image, iv_thumb);
            tv_description.setText("");
        }
        tv_title.setText(Share.all_list.get(k).category);

        // Only the difficulty words set a level icon and label. App rows hold a link here and a
        // header with no drawings holds "", so neither matches and the layout's defaults stay.
        if (Share.all_list.get(k).type.equalsIgnoreCase("easy")) {
            iv_level.setImageDrawable(getResources().getDrawable(R.drawable.easy));
            tv_type.setText(getResources().getString(R.string.easy));
        } else if (Share.all_list.get(k).type.equalsIgnoreCase("medium")) {
            iv_level.setImageDrawable(getResources().getDrawable(R.drawable.medium));
            tv_type.setText(getResources().getString(R.string.medium));
        } else if (Share.all_list.get(k).type.equalsIgnoreCase("hard")) {
            iv_level.setImageDrawable(getResources().getDrawable(R.drawable.hard));
            tv_type.setText(getResources().getString(R.string.hard));
        }

        view_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // k is captured per row, so each listener reads its own entry when tapped.
                if (Share.all_list.get(k).row_type.equalsIgnoreCase("1")) {
                    Intent go2gallery = new Intent(getApplicationContext(), ImageGallery.class);
                    // Because drawing rows come first, k is also the drawing's index in
                    // Share.datalist.
                    go2gallery.putExtra("position", k);
                    go2gallery.putExtra("app_name", Share.al_appsModels.get(pos).getTitle());
                    go2gallery.putExtra("from", "DrawMore");
                    go2gallery.putExtra("pos", pos);
                    startActivity(go2gallery);
                } else if (!Share.all_list.get(k).row_type.equalsIgnoreCase("3")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Share.all_list.get(k).type));
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.stop)));
                }

            }
        });
        ll_draw_more.addView(view_row);
    }

    @Override
    public void onPause() {
        // The ad is paused before the activity pauses and resumed after it resumes, so it does not
        // run while the screen is in the background.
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
        // The dialog is dismissed first so its window does not outlive the activity.
        hideDialog();
        if (mAdView != null) {
            mAdView.destroy();
        }
        try {
            // Any exception here, including a null banner, is caught and ignored so
            // super.onDestroy still runs.
            mAdView.setAdListener(null);
            mAdView = null;
            ll_draw_more.removeAllViews();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Gson gson = new Gson();
        // The whole shared app list is saved as JSON under "AppsModel"; onCreate reads the same
        // key back.
        String json = gson.toJson(Share.al_appsModels);
        outState.putString("AppsModel", json);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_retry_draw_more_single:
                // Retry shows the dialog again and repeats the full load, which rebuilds every
                // row.
                showProgressDialog();
                LoadMoreAppData();
                break;
            default:
                break;
        }

    }
}
