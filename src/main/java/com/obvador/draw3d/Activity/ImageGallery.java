package com.obvador.draw3d.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvador.draw3d.Adapter.MainPagerAdapter;
import com.obvador.draw3d.Database.DBAdapter;
import com.obvador.draw3d.Fragment.IntroDialogFragment;
import com.obvador.draw3d.Listeners.OnDrawChangedListener;
import com.obvador.draw3d.Model.ImageObject;
import com.obvador.draw3d.R;
import com.obvador.draw3d.Share.AlphaHelper;
import com.obvador.draw3d.Share.Share;
import com.obvador.draw3d.Share.SharedPrefs;
import com.obvador.draw3d.Widgets.PaintView;
import com.obvador.draw3d.Widgets.Zoom;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.filefilter.FileFileFilter;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Activity that hosts the tracing screen and listens to three kinds of events itself: onClick
 * dispatches every toolbar and menu icon by view id, onCheckedChanged opens the size popup when
 * its checkbox is ticked, and onDrawChanged updates the undo and redo icons after each change to
 * the canvas.
 */
public class ImageGallery extends AppCompatActivity implements View.OnClickListener, CheckBox.OnCheckedChangeListener, OnDrawChangedListener {

    private static final String TAG = ImageGallery.class.getSimpleName();
    private ViewPager view_pager;
    /**
     * Several of these icons come in pairs where exactly one member is visible, and that
     * visibility is read back as state: iv_paint_enbale visible means the canvas accepts strokes,
     * and iv_paint_draw versus iv_paint_earse visible tells the click handler and the size slider
     * whether the pen or the eraser is active.
     */
    private ImageView iv_next, iv_prev, iv_colorpicker, iv_mode_both, iv_mode_canvas, iv_mode_img, iv_undo, iv_redo, iv_paint_draw, iv_paint_earse, iv_paint_enbale, iv_paint_disable;
    private PaintView paintView;
    private TextView tv_pagenumber, tv_paint_mode;
    private Toolbar toolbar;
    private ImageView iv_save, iv_restart_draw, iv_zoom_out_screen;
    private LinearLayout ll_menu;
    private Zoom zfl_main;
    private ColorPicker picker;

    /**
     * Static, so the last scrolled page index is shared by every instance of this activity; it is
     * written in onPageScrolled together with Share.current_item_position.
     */
    private static int currentPage = 0;
    private DBAdapter dbAdapter;
    private CheckBox cb_size_inc_dec;
    private SeekBar sb_size, sb_img_seekbar;
    private View popup_color_picker, popupPen_Eraser_Size;
    /**
     * Size shown in and set by the size popup; it mirrors penSize while drawing and earserSize
     * while erasing, and drawMode and showPenSizeDialog copy whichever applies into it.
     */
    private int seekBarStrokeSize = 15;
    /**
     * Both sizes start at 15 and are replaced in setListeners by the values stored under
     * "PEN_SIZE" and "ERASER_SIZE" when those preferences exist.
     */
    private int earserSize = 15, penSize = 15;
    /**
     * imageOpacitySize is the 0–255 alpha applied to every reference image by the image-opacity
     * slider, where 255 leaves them fully opaque; brushOpacity records the last value from the
     * opacity bar and seeds it in setListeners.
     */
    private int imageOpacitySize = 255, brushOpacity = 255;
    private OpacityBar opacitybar;
    private int size;
    private TextView tv_image_opacity, tv_pen_brush_opacity, tv_pen_erase_size;
    private CheckBox cb_fav;
    private MainPagerAdapter adapt;
    ImageView iv_color_pic_close;
    PopupWindow popupColor;
    /**
     * Single-element list holding only the entry selected by Share.position.
     */
    ArrayList<ImageObject.dataobj> datalist1;
    File[] files;
    /**
     * Files in the app's Pictures folder, newest first, refilled by LoadSavedImages and handed to
     * GallerySlideActivity after a save.
     */
    ArrayList<File> al_SavedImages = new ArrayList<>();
    /**
     * Set to null once the ad has been shown, so onDestroy only detaches a listener from an ad
     * that is still pending.
     */
    private InterstitialAd mInterstitialAd;

    private AdRequest ins_adRequest;
    /**
     * Raised in onCreate and cleared again in LoadAds, so each onCreate requests at most one
     * interstitial.
     */
    private boolean is_show_ads = false;
    private ImageLoader imageLoader;
    private MODE mode;
    private DRAWMODE drawmode;
    ValueBar valueBar;
    SaturationBar saturationbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider);
        imageLoader = ImageLoader.getInstance();

        // Share.datalist is a static list and does not travel in the bundle, so the JSON written
        // by onSaveInstanceState is parsed back into it here before InitViewAction and the menu
        // index into it.
        if (savedInstanceState != null) {
            if (savedInstanceState.getSerializable("datalist") != null) {
                Gson gson = new Gson();
                String json = savedInstanceState.getString("datalist", "");
                // The anonymous TypeToken subclass keeps the generic type
                // ArrayList<ImageObject.dataobj> at runtime, so Gson builds dataobj elements
                // rather than generic maps.
                Type type = new TypeToken<ArrayList<ImageObject.dataobj>>() {
                }.getType();
                Share.datalist = gson.fromJson(json, type);
            }
        }
        is_show_ads = true;
        // Order matters: InitView finds the views, setListeners needs them to attach handlers and
        // restore colour and sizes, setToolBar must run before InitViewAction sets the title on
        // the action bar, and updateMode walks the pages that InitViewAction adds to the adapter.
        InitView();
        setListeners();
        setToolBar();
        InitViewAction();
        updateMode();
        // The intro dialog is shown on every creation while the "IS_INTODUCED" preference is not
        // true.
        if (!SharedPrefs.getBoolean(ImageGallery.this, "IS_INTODUCED")) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            IntroDialogFragment.newInstance().show(ft, "Intro");
        }
    }

    private void InitView() {
        // Default state: reference images and canvas both visible, with the pen active.
        mode = MODE.BOTH;
        drawmode = DRAWMODE.DRAW;
        view_pager = findViewById(R.id.view_pager);
        paintView = findViewById(R.id.paint_view);
        toolbar = findViewById(R.id.toolbar);
        zfl_main = findViewById(R.id.zfl_main);
        ll_menu = findViewById(R.id.ll_menu);
        tv_pagenumber = findViewById(R.id.tv_pagenumber);
        tv_paint_mode = findViewById(R.id.tv_paint_mode);
        iv_prev = findViewById(R.id.iv_prev);
        iv_next = findViewById(R.id.iv_next);
        iv_restart_draw = findViewById(R.id.iv_restart_draw);
        iv_save = findViewById(R.id.iv_save);
        iv_colorpicker = findViewById(R.id.iv_colorpicker);
        cb_size_inc_dec = findViewById(R.id.cb_size_inc_dec);
        iv_undo = findViewById(R.id.iv_undo);
        iv_redo = findViewById(R.id.iv_redo);
        iv_mode_both = findViewById(R.id.iv_mode_both);
        iv_mode_canvas = findViewById(R.id.iv_mode_canvas);
        iv_mode_img = findViewById(R.id.iv_mode_img);
        iv_paint_draw = findViewById(R.id.iv_paint_draw);
        iv_paint_earse = findViewById(R.id.iv_paint_earse);
        iv_paint_enbale = findViewById(R.id.iv_paint_enbale);
        iv_paint_disable = findViewById(R.id.iv_paint_disable);

        // The colour popup content is inflated without a parent because it is only ever placed
        // inside the PopupWindow built below.
        popup_color_picker = getLayoutInflater().inflate(R.layout.layout_selectpen_color, null);
        picker = popup_color_picker.findViewById(R.id.picker);
        iv_color_pic_close = popup_color_picker.findViewById(R.id.iv_color_pic_close);
        valueBar = popup_color_picker.findViewById(R.id.value_bar);
        saturationbar = popup_color_picker.findViewById(R.id.saturationbar);

        popupColor = new PopupWindow(ImageGallery.this);
        popupColor.setContentView(popup_color_picker);
        popupColor.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupColor.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupColor.setFocusable(true);
        // An empty bitmap drawable is set as the popup's background instead of leaving it without
        // one.
        popupColor.setBackgroundDrawable(new BitmapDrawable());
        // Linking the value and saturation bars to the picker makes picker.getColor() include
        // their adjustments, which is the colour the canvas later receives.
        picker.addValueBar(valueBar);
        picker.addSaturationBar(saturationbar);

        // The size popup's content is inflated once and reused by every PopupWindow that
        // showPenSizeDialog creates.
        popupPen_Eraser_Size = getLayoutInflater().inflate(R.layout.layout_pen_erase_size_bar, null);

        Drawable dr = getResources().getDrawable(R.drawable.white_to_black_color);
        size = dr.getIntrinsicWidth();
        sb_size = popupPen_Eraser_Size.findViewById(R.id.sb_size);
        // Both sliders start from the field defaults, 15 for stroke size and 255 for image
        // opacity; showPenSizeDialog resets them from the current fields each time it opens.
        sb_size.setProgress(seekBarStrokeSize);
        sb_img_seekbar = popupPen_Eraser_Size.findViewById(R.id.sb_img_seekbar);
        sb_img_seekbar.setProgress(imageOpacitySize);
        opacitybar = popupPen_Eraser_Size.findViewById(R.id.opacitybar);
        // The opacity bar sits in the size popup but is attached to the colour picker, so moving
        // it changes the alpha of picker.getColor() and thus the stroke colour.
        picker.addOpacityBar(opacitybar);

        tv_image_opacity = popupPen_Eraser_Size.findViewById(R.id.tv_image_opacity);
        tv_pen_brush_opacity = popupPen_Eraser_Size.findViewById(R.id.tv_pen_brush_opacity);
        tv_pen_erase_size = popupPen_Eraser_Size.findViewById(R.id.tv_pen_erase_size);


        iv_zoom_out_screen = findViewById(R.id.iv_zoom_out_screen);
    }

    /**
     * Attaches this activity as the click, check and draw-change listener, then restores the
     * stored colour and pen and eraser sizes from SharedPrefs, falling back to black and 15.
     */
    private void setListeners() {
        iv_restart_draw.setOnClickListener(this);
        iv_save.setOnClickListener(this);
        iv_colorpicker.setOnClickListener(this);
        iv_undo.setOnClickListener(this);
        iv_redo.setOnClickListener(this);
        cb_size_inc_dec.setOnCheckedChangeListener(this);
        paintView.setOnDrawChangedListener(this);
        iv_mode_img.setOnClickListener(this);
        iv_mode_canvas.setOnClickListener(this);
        iv_mode_both.setOnClickListener(this);
        iv_zoom_out_screen.setOnClickListener(this);
        iv_paint_draw.setOnClickListener(this);
        iv_paint_earse.setOnClickListener(this);
        iv_paint_disable.setOnClickListener(this);
        iv_paint_enbale.setOnClickListener(this);
        // Restore the previously selected color
        if (SharedPrefs.contain(this, "DRAW_COLOR")) {
            picker.setColor(SharedPrefs.getInt(this, "DRAW_COLOR"));
        } else {
            picker.setColor(Color.BLACK);
        }
        // The colour is pushed to the opacity bar both before and after its opacity is set to
        // brushOpacity, so the bar ends showing the restored colour at full brushOpacity.
        opacitybar.setColor(picker.getColor());
        valueBar.setColor(picker.getColor());
        saturationbar.setColor(picker.getColor());

        opacitybar.setOpacity(brushOpacity);
        opacitybar.setColor(picker.getColor());

        // Using the same colour for the picker's old centre means the picker opens without a
        // before/after difference.
        picker.setOldCenterColor(picker.getColor());
        paintView.setStrokeColor(picker.getColor());
        // Called with false only to register the picker, bar and close-button listeners; the popup
        // itself is shown later from onClick.
        showColorPicker(false);
        tv_paint_mode.setText(getResources().getString(R.string.pen_size));
        if (SharedPrefs.contain(this, "PEN_SIZE")) {
            penSize = SharedPrefs.getInt(this, "PEN_SIZE");
        } else {
            penSize = 15;
        }

        if (SharedPrefs.contain(this, "ERASER_SIZE")) {
            earserSize = SharedPrefs.getInt(this, "ERASER_SIZE");
        } else {
            earserSize = 15;
        }

        // The screen opens in draw mode, so the slider value starts from the pen size, and the
        // seek bars are tinted with the restored colour.
        seekBarStrokeSize = penSize;
        updateSeekcolor();

    }

    /**
     * Installs the toolbar as the action bar with an empty title and a back arrow; InitViewAction
     * later sets the title, and the arrow is handled in onOptionsItemSelected.
     */
    private void setToolBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
    }

    /**
     * Loads the interstitial, reads the selected entry and builds one pager page per image of the
     * entry's first step, each loading its image asynchronously with a retry button, then wires
     * the page counter.
     */
    private void InitViewAction() {
        if (is_show_ads) {
            LoadAds();
        }
        // The canvas starts disabled; updateMode in onCreate enables it through drawMode(DRAW).
        paintView.setEnabled(false);
        // Share.position is static and is read later by the menu, favourites and share code.
        // Share.datalist must hold an entry at this index, and the title line below runs outside
        // the try, so a bad index surfaces from onCreate.
        Share.position = getIntent().getIntExtra("position", 0);
        getSupportActionBar().setTitle(Share.datalist.get(Share.position).category);
        dbAdapter = new DBAdapter(ImageGallery.this);
        try {
            iv_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ViewPager clamps an index past either end, so these arrows do nothing on the
                    // last or first page.
                    view_pager.setCurrentItem(view_pager.getCurrentItem() + 1);
                }
            });
            iv_prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view_pager.setCurrentItem(view_pager.getCurrentItem() - 1);
                }
            });

            datalist1 = new ArrayList<>();
            datalist1.add(Share.datalist.get(Share.position));

            adapt = new MainPagerAdapter();
            // Only the images of the first step, steps.get(0), become pages; any later steps are
            // not paged here.
            ArrayList<ImageObject.dataobj.stepobj.imageobj> images = Share.datalist.get(Share.position).steps.get(0).images;
            for (int i = 0; i < Share.datalist.get(Share.position).steps.get(0).images.size(); i++) {
                final View view_page = getLayoutInflater().inflate(R.layout.layout_img_gallery, null);

                final ImageView iv_zoom = view_page.findViewById(R.id.iv_zoom);
                final ProgressBar progress = view_page.findViewById(R.id.progress);
                final Button btn_tryagain = view_page.findViewById(R.id.btn_tryagain);

                // Each page shows its progress bar and hides the image until the loader reports
                // success or failure.
                progress.setVisibility(View.VISIBLE);
                iv_zoom.setVisibility(View.GONE);

                // The loop variable is copied to a final local so the retry listener can capture
                // it and reload the same image.
                final int index = i;
                // Retry reloads the same URL and drives the same page views: success hides the
                // button and shows the bitmap, failure shows the button again.
                btn_tryagain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageLoader.loadImage(Share.datalist.get(Share.position).steps.get(0).images.get(index).image, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                progress.setVisibility(View.GONE);
                                btn_tryagain.setVisibility(View.GONE);
                                iv_zoom.setVisibility(View.VISIBLE);
                                iv_zoom.setImageBitmap(loadedImage);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                                progress.setVisibility(View.GONE);
                                btn_tryagain.setVisibility(View.VISIBLE);
                            }
                        });

                    }
                });

                progress.setVisibility(View.VISIBLE);
                iv_zoom.setVisibility(View.GONE);
                // The first load of each page; on failure the progress bar is hidden and the retry
                // button shown, and on success the bitmap fills the page's image view.
                imageLoader.loadImage(Share.datalist.get(Share.position).steps.get(0).images.get(i).image, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progress.setVisibility(View.GONE);
                        iv_zoom.setVisibility(View.VISIBLE);
                        iv_zoom.setImageBitmap(loadedImage);
                        btn_tryagain.setVisibility(View.GONE);
                        iv_zoom.invalidate();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        progress.setVisibility(View.GONE);
                        btn_tryagain.setVisibility(View.VISIBLE);
                    }
                });
                // Pages are added with their image index as position, which lets updateMode and
                // the opacity slider reach every page's image through adapt.getView(i).
                adapt.addView(view_page, i);
            }

            view_pager.setAdapter(adapt);
            // The counter is refreshed in onPageScrolled, which fires during scrolling and when a
            // page settles, and values up to 9 get a leading zero: index 2 of 12 images shows
            // "03/12", index 8 of 9 shows "09/09". The same callback records the page for sharing.
            view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    try {
                        currentPage = position;
                        Share.current_item_position = position;
                        String total;
                        int totalImg = Share.datalist.get(Share.position).steps.get(0).images.size();
                        if (totalImg <= 9) {
                            total = "0" + String.valueOf(totalImg);
                        } else {
                            total = String.valueOf(totalImg);
                        }
                        String current;
                        if (currentPage + 1 <= 9) {
                            current = "0" + String.valueOf(currentPage + 1);
                        } else {
                            current = String.valueOf(currentPage + 1);
                        }
                        tv_pagenumber.setText(current + "/" + total);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Builds an interstitial for the ad unit id in resources and requests it with the emulator and
     * a set of device identifiers registered as test devices, so those devices receive test ads.
     */
    private void LoadAds() {
        is_show_ads = false;
        Log.e("Ads_Loading", "Ads_Loading");
        mInterstitialAd = new InterstitialAd(getApplication());
        mInterstitialAd.setAdUnitId(getApplicationContext().getResources().getString(R.string.Ad_unit_id_ins));
        ins_adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("67E693388A17BF5027B367B6B9B8C2E7")
                .addTestDevice("3735E39EA909DBB4176051503E346951")
                .addTestDevice("74787213CBDC03CEFED445EF306E7E85")
                .addTestDevice("7D0FE61A94818954928E504866261BC6")
                .addTestDevice("E6C82E6898234DC1518EEB1FC50852DC")
                .addTestDevice("863720D59FC2DA4886A4F26824FBE919")
                .addTestDevice("EC88B748898B3126FCA0D8D8A0AC403F")
                .addTestDevice("3A6B57F66DDB58BA43D3ABB614F9A19B")
                .build();
        mInterstitialAd.loadAd(ins_adRequest);
        // The listener shows the ad as soon as it finishes loading; it is set after loadAd, on the
        // main thread where load callbacks are delivered.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                requestNewInterstitial();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    /**
     * Shows the interstitial only when loaded, then detaches its listener and drops both
     * references so it is shown once and onDestroy has nothing left to detach.
     */
    private void requestNewInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(null);
            mInterstitialAd = null;
            ins_adRequest = null;
        }
    }

    /**
     * Inflates the menu and turns the favourite item into a heart checkbox, checked when the
     * database already has a favourite for the entry's category.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_imggallery, menu);
        cb_fav = (CheckBox) MenuItemCompat.getActionView(menu.findItem(R.id.fev));
        cb_fav.setBackgroundDrawable(null);
        cb_fav.setButtonDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_white_24dp));
        DBAdapter adapter = new DBAdapter(ImageGallery.this);
        ArrayList<ImageObject.dataobj> dataobjs = adapter.getSingleFavData(Share.datalist.get(Share.position).category);
        // getSingleFavData returns every favourite row for the category, so any non-empty result
        // counts as already a favourite.
        if (dataobjs.size() > 0) {
            cb_fav.setChecked(true);
        }
        handleFav();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A click listener is used instead of a checked-change listener, so the setChecked(true) calls
     * made in onCreateOptionsMenu and by the dialog's No button do not save or delete anything.
     */
    private void handleFav() {
        cb_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_fav.isChecked()) {
                    // The "from" extra must be present: it is compared with equals, and any origin
                    // other than "Home" or "DrawMore" saves the favourite with a null package and
                    // app name.
                    String package_name = null, app_name = null;

                    if (getIntent().getStringExtra("from").equals("Home")) {
                        package_name = getPackageName();
                        app_name = getResources().getString(R.string.app_name);
                    } else if (getIntent().getStringExtra("from").equals("DrawMore")) {
                        // For the "DrawMore" origin the package comes from the Share.al_appsModels
                        // entry at the "pos" extra and the app name from the "app_name" extra.
                        package_name = Share.al_appsModels.get(getIntent().getIntExtra("pos", 0)).getPackage();
                        app_name = getIntent().getStringExtra("app_name");
                    }
                    dbAdapter.saveDrawData(Share.datalist.get(Share.position).category, Share.datalist.get(Share.position), package_name, app_name);
                } else {
                    // Unchecking from the favourites screen asks for confirmation: Yes deletes the
                    // row and closes this screen, No re-checks the heart; from any other origin
                    // the row is deleted at once.
                    if (getIntent().getStringExtra("from").equals("Fav")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ImageGallery.this, R.style.MyTheme);
                        builder.setMessage(getResources().getString(R.string.delete_fav));
                        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dbAdapter.deleteDrawDetails(Share.datalist.get(Share.position).category);
                                if (getIntent().getStringExtra("from").equals("Fav")) {
                                    onBackPressed();
                                }
                            }
                        });

                        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cb_fav.setChecked(true);
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    } else {
                        dbAdapter.deleteDrawDetails(Share.datalist.get(Share.position).category);
                    }

                }
            }
        });
    }

    /**
     * Handles the action bar: back arrow, full screen, which hides the toolbar and mode label and
     * shows the exit icon handled in onClick, and share.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.fullscreen) {
            toolbar.setVisibility(View.GONE);
            iv_zoom_out_screen.setVisibility(View.VISIBLE);
            tv_paint_mode.setVisibility(View.GONE);
            return true;
        } else if (id == R.id.share) {
            // Exceptions from the whole share flow are caught, and a failure ends the action with
            // the cannot-share message.
            try {
                // When the canvas can produce a transparent bitmap, that drawing is shared;
                // otherwise the reference image of the current page is loaded again and shared
                // from the loader callback.
                if (paintView.getBitmapTransparent() != null) {

                    Bitmap bitmapTransparent;
                    String fileExtension = ".png";

                    // The PNG is written to a temporary file in the external cache directory and
                    // made world-readable, because the receiving app opens it through a file URI
                    // rather than a content provider.
                    File file = File.createTempFile("file", fileExtension, getExternalCacheDir());
                    try {
                        String share_msg = getResources().getString(R.string.share_body1) +
                                "\n" + getResources().getString(R.string.share_body2) +
                                "\n" + getResources().getString(R.string.share_body3);
                        FileOutputStream fOut = new FileOutputStream(file);
                        bitmapTransparent = paintView.getBitmapTransparent();
                        bitmapTransparent.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                        fOut.close();
                        file.setReadable(true, false);

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The share text is three resource strings joined by newlines followed by
                        // a package name chosen by origin: this app for "Home", the al_appsModels
                        // entry at "pos" for "DrawMore", and the package and app name stored with
                        // the favourite for "Fav".
                        if (getIntent().getStringExtra("from").equals("Home")) {
                            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                            share_msg = share_msg + getPackageName();
                            intent.putExtra(Intent.EXTRA_TEXT, share_msg);
                        } else if (getIntent().getStringExtra("from").equals("DrawMore")) {
                            intent.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("app_name"));
                            share_msg = share_msg + Share.al_appsModels.get(getIntent().getIntExtra("pos", 0)).getPackage();
                            intent.putExtra(Intent.EXTRA_TEXT, share_msg);
                        } else if (getIntent().getStringExtra("from").equals("Fav")) {
                            String PackName = dbAdapter.getSinglePackName(Share.datalist.get(Share.position).category);
                            String AppName = dbAdapter.getSingleAppName(Share.datalist.get(Share.position).category);
                            intent.putExtra(Intent.EXTRA_SUBJECT, AppName);
                            share_msg = share_msg + PackName;
                            intent.putExtra(Intent.EXTRA_TEXT, share_msg);
                        }
                        intent.setType("image/png");
                        startActivity(intent);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    // This branch returns immediately; the image is written and shared inside
                    // onLoadingComplete, which has its own catch because exceptions there are not
                    // caught by the outer try around the share flow.
                    imageLoader.loadImage(Share.datalist.get(Share.position).steps.get(0).images.get(Share.current_item_position).image, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {
                                String fileExtension = ".png";
                                // Same sequence as the drawing branch: temp PNG in the external
                                // cache, world-readable, ACTION_SEND with a text built from the
                                // origin.
                                File file = File.createTempFile("file", fileExtension, getExternalCacheDir());
                                try {
                                    String share_msg = getResources().getString(R.string.share_body1) +
                                            "\n" + getResources().getString(R.string.share_body2) +
                                            "\n" + getResources().getString(R.string.share_body3);

                                    FileOutputStream fOut = new FileOutputStream(file);
                                    loadedImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                                    fOut.flush();
                                    fOut.close();
                                    file.setReadable(true, false);

                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    if (getIntent().getStringExtra("from").equals("Home")) {
                                        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                                        share_msg = share_msg + getPackageName();
                                        intent.putExtra(Intent.EXTRA_TEXT, share_msg);
                                    } else if (getIntent().getStringExtra("from").equals("DrawMore")) {
                                        intent.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("app_name"));
                                        share_msg = share_msg + Share.al_appsModels.get(getIntent().getIntExtra("pos", 0)).getPackage();
                                        intent.putExtra(Intent.EXTRA_TEXT, share_msg);
                                    } else if (getIntent().getStringExtra("from").equals("Fav")) {
                                        String PackName = dbAdapter.getSinglePackName(Share.datalist.get(Share.position).category);
                                        String AppName = dbAdapter.getSingleAppName(Share.datalist.get(Share.position).category);
                                        intent.putExtra(Intent.EXTRA_SUBJECT, AppName);
                                        share_msg = share_msg + PackName;
                                        intent.putExtra(Intent.EXTRA_TEXT, share_msg);
                                    }
                                    intent.setType("image/png");
                                    startActivity(intent);

                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.cannot_share), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.cannot_share), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.cannot_share), Toast.LENGTH_SHORT).show();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Dispatches every icon registered in setListeners by view id; several branches only set mode
     * or drawmode and let updateMode or drawMode apply the visible and touch state.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clearing the canvas asks for confirmation first, and only Yes calls paintView.erase().
        if (id == R.id.iv_restart_draw) {
            AlertDialog.Builder alert = new AlertDialog.Builder(ImageGallery.this, R.style.MyTheme);
            alert.setMessage(getResources().getString(R.string.clear_paint));
            alert.setPositiveButton(getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            paintView.erase();
                            dialog.cancel();
                        }
                    });
            alert.setNegativeButton(getResources().getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            alert.show();

        } else if (id == R.id.iv_save) {
            // Saving needs both read and write storage permission; without them the request goes
            // out and the user must tap save again after granting.
            if (checkPermission()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ImageGallery.this, R.style.MyTheme);
                builder.setMessage(getResources().getString(R.string.save_image));
                builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // When the canvas returns a bitmap, it is saved, the saved list is
                        // reloaded newest first and the gallery opens at position 0, which is
                        // normally the file just written; with no bitmap nothing happens.
                        if (paintView.getBitmapTransparent() != null) {

                            saveFile(paintView.getBitmapTransparent());

                            LoadSavedImages();
                            if (al_SavedImages != null && al_SavedImages.size() > 0) {
                                startActivity(new Intent(ImageGallery.this, GallerySlideActivity.class)
                                        .putExtra("images", al_SavedImages).putExtra("position", 0));
                            }
                        }
                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                requestPermission();
            }

        } else if (id == R.id.iv_colorpicker) {
            showColorPicker(true);
        } else if (id == R.id.iv_paint_draw) {
            // With drawing enabled (the enable icon visible) this icon switches to the eraser.
            // With drawing off it switches back to the pen, and from IMAGE mode it first returns
            // to BOTH, because the canvas is hidden in IMAGE mode and updateMode itself calls
            // drawMode(DRAW).
            if (iv_paint_enbale.getVisibility() == View.VISIBLE) {
                drawmode = DRAWMODE.ERASE;
                drawMode(drawmode);
            } else {
                drawmode = DRAWMODE.DRAW;
                if (mode == MODE.IMAGE) {
                    mode = MODE.BOTH;
                    updateMode();
                } else {
                    drawMode(drawmode);
                }
            }
        } else if (id == R.id.iv_paint_earse) {
            drawmode = DRAWMODE.DRAW;
            drawMode(drawmode);
        } else if (id == R.id.iv_paint_enbale) {
            drawmode = DRAWMODE.NONE;
            drawMode(drawmode);
            tv_paint_mode.setText(getResources().getString(R.string.pen_disable));
        } else if (id == R.id.iv_paint_disable) {
            drawmode = DRAWMODE.DRAW;
            drawMode(drawmode);
            mode = MODE.BOTH;
            updateMode();
            tv_paint_mode.setText(getResources().getString(R.string.pen_size));
        } else if (id == R.id.iv_mode_both) {
            mode = MODE.CANVAS;
            updateMode();
        } else if (id == R.id.iv_mode_canvas) {
            mode = MODE.IMAGE;
            updateMode();
        } else if (id == R.id.iv_mode_img) {
            mode = MODE.BOTH;
            updateMode();
        } else if (id == R.id.iv_zoom_out_screen) {
            iv_zoom_out_screen.setVisibility(View.GONE);
            tv_paint_mode.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        } else if (id == R.id.iv_undo) {
            paintView.undo();
        } else if (id == R.id.iv_redo) {
            paintView.redo();
        }
    }

    /**
     * Writes the bitmap as a PNG to Pictures/<app name with spaces removed> on shared storage,
     * only when that storage is mounted; otherwise nothing is written and no message appears.
     */
    private void saveFile(Bitmap bitmapTransparent) {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {


            File mediaStorageDirTrans = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getResources().getString(R.string.app_name).replace(" ", "").trim());
            // Create the storage directory if it does not exist

            if (!mediaStorageDirTrans.exists()) {
                // The result of mkdirs is ignored; if the folder cannot be created, opening the
                // stream below throws and is caught.
                if (!mediaStorageDirTrans.mkdirs()) {
                }
            }
            // Names follow IMG_yyyyMMdd_HHmmss.png at one-second resolution, so two saves within
            // the same second write to the same file and the later one replaces it.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File file_mediaTrans = new File(mediaStorageDirTrans.getPath() + File.separator
                    + "IMG_" + timeStamp + ".png");
            FileOutputStream outTrans = null;
            try {
                outTrans = new FileOutputStream(file_mediaTrans);
                // PNG is lossless, so the quality argument of 100 has no effect on the output; the
                // saved message is shown only after compress returns without throwing.
                bitmapTransparent.compress(Bitmap.CompressFormat.PNG, 100, outTrans);

                Toast.makeText(ImageGallery.this, getResources().getString(R.string.image_saved_at)
                        + getResources().getString(R.string.app_name).replace(" ", "").trim(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally so it is released even when compress or the
                // toast throws.
                if (outTrans != null) {
                    try {
                        outTrans.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds al_SavedImages from the save folder: only regular files are kept, sorted newest
     * first by last-modified time, so index 0 is the most recent save. Any exception leaves the
     * list empty or partly filled.
     */
    private void LoadSavedImages() {
        al_SavedImages.clear();
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getResources().getString(R.string.app_name).replace(" ", "").trim());
                if (mediaStorageDir.exists()) {
                    files = mediaStorageDir.listFiles((FileFilter) FileFileFilter.FILE);
                    Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                    for (int i = 0; i < files.length; i++) {
                        al_SavedImages.add(files[i]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies mode: CANVAS shows only the canvas with the pen on, IMAGE shows only the reference
     * images with drawing off so they can be zoomed, and BOTH shows both with the pen on. The
     * matching mode icon is made visible each time.
     */
    private void updateMode() {
        try {
            int pagenumber = view_pager.getCurrentItem();
            if (mode == MODE.CANVAS) {
                iv_mode_both.setVisibility(View.GONE);
                iv_mode_canvas.setVisibility(View.VISIBLE);
                iv_mode_img.setVisibility(View.GONE);
                paintView.setVisibility(View.VISIBLE);

                // Every page's image view is reached through the adapter, so hidden or shown state
                // applies to off-screen pages too, not just the current one.
                for (int i = 0; i < view_pager.getAdapter().getCount(); i++) {
                    ImageView img = adapt.getView(i).findViewById(R.id.iv_zoom);
                    img.setVisibility(View.GONE);
                }
                adapt.notifyDataSetChanged();
                drawmode = DRAWMODE.DRAW;
                drawMode(drawmode);
            } else if (mode == MODE.IMAGE) {
                iv_mode_both.setVisibility(View.GONE);
                iv_mode_canvas.setVisibility(View.GONE);
                iv_mode_img.setVisibility(View.VISIBLE);
                // In IMAGE mode the pen icon is shown and the eraser hidden, so the next tap on
                // the pen icon takes the branch that returns to BOTH.
                iv_paint_draw.setVisibility(View.VISIBLE);
                iv_paint_earse.setVisibility(View.GONE);
                paintView.setVisibility(View.GONE);

                for (int i = 0; i < view_pager.getAdapter().getCount(); i++) {
                    ImageView img = adapt.getView(i).findViewById(R.id.iv_zoom);
                    img.setVisibility(View.VISIBLE);
                }
                adapt.notifyDataSetChanged();
                drawmode = DRAWMODE.NONE;
                drawMode(drawmode);
            } else if (mode == MODE.BOTH) {
                iv_mode_both.setVisibility(View.VISIBLE);
                iv_mode_canvas.setVisibility(View.GONE);
                iv_mode_img.setVisibility(View.GONE);
                paintView.setVisibility(View.VISIBLE);

                for (int i = 0; i < view_pager.getAdapter().getCount(); i++) {
                    ImageView img = adapt.getView(i).findViewById(R.id.iv_zoom);
                    img.setVisibility(View.VISIBLE);
                }
                adapt.notifyDataSetChanged();
                drawmode = DRAWMODE.DRAW;
                drawMode(drawmode);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Switches the canvas between pen, eraser and off. Drawing and erasing turn off the Zoom
     * container's zoom so touches reach the PaintView and load the matching stored size, while
     * NONE turns zoom back on and disables the canvas. The icon visibilities set here are the
     * state that onClick and the size slider read later.
     */
    private void drawMode(DRAWMODE drawmode) {
        try {
            if (drawmode == DRAWMODE.DRAW) {
                // Zoom is turned off before the canvas is enabled so pinch gestures are not taken
                // as strokes.
                zfl_main.setIs_zoom(false);
                paintView.setEnabled(true);
                paintView.setMode(PaintView.MODE_DRAW);
                seekBarStrokeSize = penSize;
                paintView.setSize(seekBarStrokeSize, PaintView.MODE_DRAW);
                paintView.invalidate();
                iv_paint_enbale.setVisibility(View.VISIBLE);
                tv_paint_mode.setText(getResources().getString(R.string.pen_size));
                iv_paint_disable.setVisibility(View.GONE);
                iv_paint_draw.setVisibility(View.VISIBLE);
                iv_paint_earse.setVisibility(View.GONE);
            } else if (drawmode == DRAWMODE.ERASE) {
                zfl_main.setIs_zoom(false);
                paintView.setEnabled(true);
                paintView.setMode(PaintView.MODE_ERASE);
                seekBarStrokeSize = earserSize;
                paintView.setSize(seekBarStrokeSize, PaintView.MODE_ERASE);
                paintView.invalidate();
                iv_paint_enbale.setVisibility(View.VISIBLE);
                tv_paint_mode.setText(getResources().getString(R.string.pen_size));
                iv_paint_disable.setVisibility(View.GONE);
                iv_paint_draw.setVisibility(View.GONE);
                iv_paint_earse.setVisibility(View.VISIBLE);
            } else if (drawmode == DRAWMODE.NONE) {
                // With drawing off, the zoom container handles gestures, so the user can pan and
                // zoom the reference image.
                zfl_main.setIs_zoom(true);
                paintView.setEnabled(false);
                iv_paint_enbale.setVisibility(View.GONE);
                tv_paint_mode.setText(getResources().getString(R.string.pen_disable));
                iv_paint_disable.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the close, opacity, colour, value and saturation listeners on each call and, when
     * asked, shows the colour popup under the toolbar and menu. The y offset is the toolbar's
     * measured height plus the menu's plus 10 pixels, for example 56 + 48 + 10 = 114, and drops
     * the toolbar part in full screen.
     */
    private void showColorPicker(boolean is_show) {
        try {
            if (is_show) {
                if (toolbar.getVisibility() == View.VISIBLE) {
                    popupColor.showAtLocation(iv_colorpicker, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, toolbar.getMeasuredHeight() + ll_menu.getMeasuredHeight() + 10);
                } else {
                    popupColor.showAtLocation(iv_colorpicker, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ll_menu.getMeasuredHeight() + 10);
                }
            }
            iv_color_pic_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupColor.dismiss();
                }
            });

            // Opacity changes reach the canvas through picker.getColor(), whose alpha follows the
            // bar; the value is also recorded in brushOpacity and shown in the size popup, but it
            // is not written to SharedPrefs here.
            opacitybar.setOnOpacityChangedListener(new OpacityBar.OnOpacityChangedListener() {
                @Override
                public void onOpacityChanged(int opacity) {
                    paintView.setStrokeColor(picker.getColor());
                    paintView.invalidate();
                    brushOpacity = opacity;
                    tv_pen_brush_opacity.setText(opacity + "");
                }
            });
            // The size popup labels are refreshed from the current fields whenever the listeners
            // are registered.
            tv_pen_erase_size.setText(seekBarStrokeSize + "");
            tv_image_opacity.setText(imageOpacitySize + "");
            picker.setOldCenterColor(picker.getColor());
            // Colour, value and saturation changes all push picker.getColor() to the canvas, store
            // it under "DRAW_COLOR" for the next setListeners call, and retint both seek bars.
            picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
                @Override
                public void onColorChanged(int color) {
                    // Setting the old centre to the new colour keeps the picker's before/after
                    // halves equal, so it always shows only the current colour.
                    picker.setOldCenterColor(color);
                    paintView.setStrokeColor(picker.getColor());
                    paintView.invalidate();
                    SharedPrefs.save(ImageGallery.this, "DRAW_COLOR", picker.getColor());
                    updateSeekcolor();
                }
            });

            valueBar.setOnValueChangedListener(new ValueBar.OnValueChangedListener() {
                @Override
                public void onValueChanged(int value) {
                    paintView.setStrokeColor(picker.getColor());
                    paintView.invalidate();
                    SharedPrefs.save(ImageGallery.this, "DRAW_COLOR", picker.getColor());
                    updateSeekcolor();
                }
            });

            saturationbar.setOnSaturationChangedListener(new SaturationBar.OnSaturationChangedListener() {
                @Override
                public void onSaturationChanged(int saturation) {
                    paintView.setStrokeColor(picker.getColor());
                    paintView.invalidate();
                    SharedPrefs.save(ImageGallery.this, "DRAW_COLOR", picker.getColor());
                    updateSeekcolor();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints both sliders in the size popup with the current drawing colour.
     */
    private void updateSeekcolor() {
        changeSeekbarColor(sb_size, picker.getColor(), picker.getColor(), picker.getColor());
        changeSeekbarColor(sb_img_seekbar, picker.getColor(), picker.getColor(), picker.getColor());
    }

    /**
     * Requires a LayerDrawable progress drawable with progress, secondaryProgress and background
     * layers, or the cast or the colour filter calls throw. SRC_ATOP keeps each layer's shape and
     * alpha while replacing its colour, and the thumb is loaded fresh from resources and tinted
     * with the progress colour.
     */
    public void changeSeekbarColor(SeekBar sb, int progressColor, int secondaryProgressColor, int backgroundColor) {
        PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;

        LayerDrawable layerDrawable = (LayerDrawable) sb.getProgressDrawable();
        Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
        Drawable secondaryProgressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
        Drawable backgroundDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background);
        Drawable thumbDrawable = ContextCompat.getDrawable(this, R.drawable.cb_progress_circle);

        progressDrawable.setColorFilter(progressColor, mMode);
        secondaryProgressDrawable.setColorFilter(secondaryProgressColor, mMode);
        backgroundDrawable.setColorFilter(backgroundColor, mMode);
        thumbDrawable.setColorFilter(progressColor, mMode);

        sb.setThumb(thumbDrawable);
        layerDrawable.setDrawableByLayerId(android.R.id.progress, progressDrawable);
        layerDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryProgressDrawable);
        layerDrawable.setDrawableByLayerId(android.R.id.background, backgroundDrawable);

    }

    /**
     * Shows the stroke-size and image-opacity controls in a new PopupWindow that reuses the single
     * inflated content view, then binds both sliders to the canvas and the page images.
     */
    private void showPenSizeDialog() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final PopupWindow popup = new PopupWindow(ImageGallery.this);
        // A view can have only one parent, so the content is detached from the window of the
        // previous popup before this popup takes it.
        if (popupPen_Eraser_Size != null) {
            ViewGroup parent = (ViewGroup) popupPen_Eraser_Size.getParent();
            if (parent != null) {
                parent.removeView(popupPen_Eraser_Size);
            }
        }
        try {
            popup.setContentView(popupPen_Eraser_Size);
        } catch (Exception e) {
        }
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setAnimationStyle(R.style.PopupAnimation);
        // Dismissing the popup unticks the size checkbox, so the next tick fires onCheckedChanged
        // and reopens it.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cb_size_inc_dec.setChecked(false);
            }
        });
        popup.setBackgroundDrawable(new BitmapDrawable());
        final Handler handler = new Handler();
        // The popup is posted to the main thread and shown 100 ms later, dropping down below the
        // menu row.
        handler.postDelayed(new Runnable() {
            public void run() {
                popup.showAsDropDown(ll_menu);
            }
        }, 100);

        sb_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress values 0 to 2 are ignored, so the smallest stroke that can be set is 3.
                // A new size goes to the pen or the eraser depending on which icon is visible and
                // is saved, for example dragging to 20 with the pen icon visible sets penSize 20
                // and stores "PEN_SIZE" = 20.
                if (progress > 2) {
                    seekBarStrokeSize = progress;
                    if (iv_paint_draw.getVisibility() == View.VISIBLE) {
                        penSize = progress;
                        paintView.setSize(penSize, PaintView.MODE_DRAW);
                        SharedPrefs.save(ImageGallery.this, "PEN_SIZE", progress);
                    } else if (iv_paint_earse.getVisibility() == View.VISIBLE) {
                        earserSize = progress;
                        paintView.setSize(earserSize, PaintView.MODE_ERASE);
                        SharedPrefs.save(ImageGallery.this, "ERASER_SIZE", progress);
                    }
                    tv_pen_erase_size.setText(progress + "");
                }
                paintView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The listener is attached before the progress is set, so setProgress with a different
        // value fires it and stores the same size again.
        if (iv_paint_earse.getVisibility() == View.VISIBLE) {
            seekBarStrokeSize = earserSize;
        } else {
            seekBarStrokeSize = penSize;
        }
        sb_size.setProgress(seekBarStrokeSize);

        sb_img_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The ImageView setAlpha(int) used below takes 0–255, so progress 128 draws every
                // reference image at about half opacity while the canvas is unaffected.
                imageOpacitySize = progress;
                for (int i = 0; i < view_pager.getAdapter().getCount(); i++) {
                    ImageView img = adapt.getView(i).findViewById(R.id.iv_zoom);
                    img.setAlpha(imageOpacitySize);
                }
                adapt.notifyDataSetChanged();
                tv_image_opacity.setText(imageOpacitySize + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sb_img_seekbar.setProgress(imageOpacitySize);
    }

    /**
     * Only ticking the size checkbox opens the popup; the untick done on dismiss does nothing
     * here.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.cb_size_inc_dec) {
            if (isChecked) {
                showPenSizeDialog();
            }
        }
    }

    /**
     * Called by the PaintView after its drawing changes: undo is shown at full opacity only while
     * paths exist and redo only while undone strokes remain, otherwise both fade to 0.4.
     */
    @Override
    public void onDrawChanged() {
        if (paintView.getPaths().size() > 0) {
            AlphaHelper.setAlpha(iv_undo, 1.0F);
        } else {
            AlphaHelper.setAlpha(iv_undo, 0.4F);
        }
        if (paintView.getUndoneCount() > 0) {
            AlphaHelper.setAlpha(iv_redo, 1.0F);
        } else {
            AlphaHelper.setAlpha(iv_redo, 0.4F);
        }
    }

    /**
     * Saving requires both permissions; either one missing returns false.
     */
    private boolean checkPermission() {
        int readResult = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        int writeResult = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        return readResult == PackageManager.PERMISSION_GRANTED && writeResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request code 200 is the value onRequestPermissionsResult checks for.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(ImageGallery.this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 200);
    }

    /**
     * A full grant does nothing further, so the user taps save again. After a denial, if the
     * platform still allows a rationale for reading storage, a dialog explains the need and OK
     * asks for both permissions again; an empty result array is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                if (grantResults.length > 0) {
                    boolean readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (readAccepted && writeAccepted) {

                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)) {
                                showMessageOKCancel(getResources().getString(R.string.allow_permision),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                                                            200);
                                                }
                                            }
                                        });
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Uses the framework AlertDialog with an OK button bound to the caller's listener and a Cancel
     * button that only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new android.app.AlertDialog.Builder(ImageGallery.this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok), okListener)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create()
                .show();
    }



    /**
     * Writes the whole static Share.datalist as JSON under "datalist", the key onCreate reads when
     * the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Gson gson = new Gson();
        String json = gson.toJson(Share.datalist);
        outState.putString("datalist", json);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * finish follows super.onBackPressed so the screen closes; an IllegalStateException thrown by
     * the back handling is dropped, and the press then has no effect.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            finish();
        } catch (IllegalStateException e) {

        }
    }

    @Override
    protected void onDestroy() {
        // Releases views, the adapter and the image loader's work; the steps run in one try, so
        // the first exception, such as a null PaintView background, skips the remaining steps.
        super.onDestroy();
        // An interstitial still loading must not show over a later screen.
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdListener(null);
        }
        try {
            popup_color_picker = null;
            popupPen_Eraser_Size = null;
            popupColor = null;
            view_pager.removeAllViews();
            view_pager.removeAllViewsInLayout();
            view_pager.destroyDrawingCache();
            adapt.removeAllViews();
            adapt = null;
            imageLoader.stop();
            zfl_main.destroyDrawingCache();
            zfl_main.removeAllViews();
            zfl_main.clearAnimation();
            zfl_main.invalidate();
            paintView.destroyDrawingCache();
            paintView.clearAnimation();
            // Clearing the background drawable's callback detaches it from the PaintView, so the
            // drawable no longer refers back to this destroyed view.
            paintView.getBackground().setCallback(null);
            paintView.invalidate();
            Runtime.getRuntime().gc();
        } catch (Exception e) {

        }
    }

    /**
     * Which layers updateMode shows: BOTH draws the canvas over the reference images, CANVAS only
     * the canvas, IMAGE only the images.
     */
    private enum MODE {
        BOTH, CANVAS, IMAGE
    }

    /**
     * How drawMode sets up the canvas: NONE disables it and allows zooming, DRAW paints with the
     * pen size and ERASE erases with the eraser size.
     */
    private enum DRAWMODE {
        NONE, DRAW, ERASE
    }

}
