/*
 * Hosts a PaintView as an editor with a toolbar offering back and save. onCreate finds the views,
 * sets up the toolbar, then sets the pen from stored values and, when an image path extra is
 * present, loads that picture as the starting content. Save first checks both storage permissions;
 * if either is missing it only asks for them, so the user must tap save again once they are
 * granted. saveDrawing takes the drawing from PaintView on a transparent bitmap and writes it as a
 * PNG named by the current time.
 */
package com.obvador.draw3d.Activity;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.obvador.draw3d.R;
import com.obvador.draw3d.Share.SharedPrefs;
import com.obvador.draw3d.Widgets.PaintView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Blank canvas for the user's own drawing. With the extra "image_path" the canvas starts from
 * that picture; a save always writes a new file to the app's Pictures folder.
 */
public class CustomDrawingActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private PaintView paintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_drawing);

        // Order matters: setToolBar and InitViewAction both use the fields that InitView fills.
        InitView();
        setToolBar();
        InitViewAction();
    }

    private void InitView() {
        toolbar = findViewById(R.id.toolbar);
        paintView = findViewById(R.id.paint_view_custom);
    }

    private void setToolBar() {
        setSupportActionBar(toolbar);
        // The action bar used here comes from the toolbar set on the line above.
        getSupportActionBar().setTitle(getResources().getString(R.string.createYourOwn));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
    }

    /**
     * Pen colour and size come from the values ImageGallery keeps, with the same defaults.
     */
    private void InitViewAction() {
        // contain is checked first because getInt falls back to 0, which would give a fully
        // transparent colour or a zero-width pen; with nothing stored, black and 15 are used.
        int color = SharedPrefs.contain(this, "DRAW_COLOR") ? SharedPrefs.getInt(this, "DRAW_COLOR") : Color.BLACK;
        int penSize = SharedPrefs.contain(this, "PEN_SIZE") ? SharedPrefs.getInt(this, "PEN_SIZE") : 15;
        paintView.setStrokeColor(color);
        paintView.setMode(PaintView.MODE_DRAW);
        // The size goes to the pen only; the eraser keeps PaintView's own default of 15.
        paintView.setSize(penSize, PaintView.MODE_DRAW);

        // Opened from My Saved's edit: the saved picture is the starting content.
        String imagePath = getIntent().getStringExtra("image_path");
        if (imagePath != null) {
            // decodeFile gives null for a missing or unreadable file, and the canvas then starts
            // empty.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap != null) {
                // loadBitmap also clears any strokes and the redo history.
                paintView.loadBitmap(bitmap);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_custom_drawing, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves exactly like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_save_drawing) {
            // Without permission the request is made and the user has to tap save again.
            if (checkPermission()) {
                saveDrawing();
            } else {
                requestPermission();
            }
            // Both branches return true, so the tap counts as handled whether or not permission
            // was already there.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the drawing as a new IMG_<timestamp>.png; does nothing when nothing is drawn.
     */
    private void saveDrawing() {
        // The bitmap is null when there is no stroke and no loaded picture, or the view has no
        // size yet; saving is then skipped silently, as it is when external storage is not
        // mounted.
        Bitmap bitmap = paintView.getBitmapTransparent();
        if (bitmap == null || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        // The folder is app_name with spaces removed, e.g. "My App" becomes "MyApp";
        // MySavedFragment builds the same name to list the files, so both must change together.
        String folder = getResources().getString(R.string.app_name).replace(" ", "").trim();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        // The result of mkdirs is not checked; if the folder is missing, the FileOutputStream
        // below throws and the catch handles it.
        dir.mkdirs();
        // Names have one-second resolution, in the form IMG_yyyyMMdd_HHmmss.png; a second save
        // within the same second opens the same file again.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, "IMG_" + timeStamp + ".png"));
            // PNG is lossless, so the quality value has no effect; the alpha channel keeps undrawn
            // and erased areas transparent.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Toast.makeText(this, getResources().getString(R.string.image_saved_at) + folder, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            // A failed open or write only logs the trace; no message is shown.
            e.printStackTrace();
        } finally {
            // out stays null when the constructor threw, so close runs only for a stream that was
            // opened.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean checkPermission() {
        // Both read and write must be granted; if either is missing, save requests both again.
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // Request code 200 must match the case in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(CustomDrawingActivity.this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 200);
    }

    /**
     * A grant does nothing here; the user taps save again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On a denial with a rationale allowed, explain and ask again, as ImageGallery does.
        if (requestCode == 200 && grantResults.length > 1
                && (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)) {
            // OK calls requestPermission, which comes back into this method with code 200; cancel
            // only closes the dialog.
            new android.app.AlertDialog.Builder(CustomDrawingActivity.this)
                    .setMessage(getResources().getString(R.string.allow_permision))
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermission();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                    .create()
                    .show();
        }
    }
}
