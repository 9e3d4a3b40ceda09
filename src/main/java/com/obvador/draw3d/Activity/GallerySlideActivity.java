/*
 * Builds one pager page per image file at start-up and opens on the requested page. The files
 * arrive as a serialized list in the intent. Each page is a view inflated from item_gallery_slide
 * whose bitmap is decoded straight away, so every image is decoded before the pager is shown.
 * onDestroy empties both the pager and the adapter.
 */
package com.obvador.draw3d.Activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.obvador.draw3d.Adapter.MainPagerAdapter;
import com.obvador.draw3d.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through saved drawings. Reads the extras "images" (an ArrayList of files) and "position"
 * (the page shown first, default 0).
 */
public class GallerySlideActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ViewPager view_pager_slide;
    private MainPagerAdapter adapt;
    /**
     * Starts empty, so a missing extra gives a pager with no pages.
     */
    ArrayList<File> al_SavedImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_slide);

        InitView();
        setToolBar();
        InitViewAction();
    }

    private void InitView() {
        toolbar = findViewById(R.id.toolbar);
        view_pager_slide = findViewById(R.id.view_pager_slide);
    }

    private void setToolBar() {
        setSupportActionBar(toolbar);
        // An empty title leaves only the back arrow on the toolbar.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
    }

    @SuppressWarnings("unchecked")
    private void InitViewAction() {
        if (getIntent().getSerializableExtra("images") != null) {
            al_SavedImages = (ArrayList<File>) getIntent().getSerializableExtra("images");
        }
        // ViewPager limits setCurrentItem to the existing pages, so a position past the end shows
        // the last page.
        int position = getIntent().getIntExtra("position", 0);

        adapt = new MainPagerAdapter();
        // One page per file, in list order.
        for (int i = 0; i < al_SavedImages.size(); i++) {
            // Inflated with no parent; the adapter attaches the view to the pager later, in
            // instantiateItem.
            View view_slide = getLayoutInflater().inflate(R.layout.item_gallery_slide, null);
            ImageView iv_slide = view_slide.findViewById(R.id.iv_slide);
            // decodeFile gives null for an unreadable file, and that page then shows no image.
            iv_slide.setImageBitmap(BitmapFactory.decodeFile(al_SavedImages.get(i).getAbsolutePath()));
            // At this point i equals the adapter's view count, so each call appends.
            adapt.addView(view_slide, i);
        }
        view_pager_slide.setAdapter(adapt);
        view_pager_slide.setCurrentItem(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception here, such as fields still null, is ignored so that destruction completes.
        try {
            view_pager_slide.removeAllViews();
            // Clears the adapter's view list and notifies the pager, dropping the adapter's
            // references to the pages.
            adapt.removeAllViews();
            adapt = null;
        } catch (Exception e) {

        }
    }
}
