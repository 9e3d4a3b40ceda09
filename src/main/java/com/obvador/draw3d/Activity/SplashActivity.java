/*
 * Shows the splash screen, copies the bundled database on first run, and then hands off to
 * MainActivity. The flow runs onCreate, then CopyDB (whose copy happens in onPreExecute on the
 * main thread), then call(), then a Runnable delayed by one second. That Runnable either goes
 * straight to MainActivity or first sends a one-time device-statistics request. Activity-private
 * preferences hold the "IS_USER_INSTSLLED" flag that marks a successful report, so later launches
 * skip the request. The static databaseInputStream is the hand-off point for the asset stream
 * given to ImportDatabase. Every path shown ends in startMainActivity, including the exception
 * paths.
 */
package com.obvador.draw3d.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvador.draw3d.Database.DBAdapter;
import com.obvador.draw3d.Database.ImportDatabase;
import com.obvador.draw3d.Model.AppsModel;
import com.obvador.draw3d.R;
import com.obvador.draw3d.Share.NetworkManager;
import com.obvador.draw3d.Share.Share;
import com.obvador.draw3d.Share.UserUtil;
import com.obvador.draw3d.WebService.Webservice;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    SharedPreferences mPrefs;
    RelativeLayout rl_main;
    private Handler guiThread;
    private Runnable updateTask;
    /**
     * Built with this activity as its context when the instance is created, before onCreate runs.
     */
    final DBAdapter dba = new DBAdapter(this);
    /**
     * Set to the opened asset stream just before ImportDatabase.copyDataBase() is called.
     */
    public static InputStream databaseInputStream;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ivisit_splash);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        rl_main = findViewById(R.id.rl_splash_activity_full);

        // getPreferences is keyed to this activity's class, so the installed flag is kept apart
        // from the default preferences read for "splashdata".
        mPrefs = getPreferences(Context.MODE_PRIVATE);

        // The app rows of the lists come from the more-apps list that Draw More cached last time.
        Share.applicationlist = new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("splashdata", "[]"), new TypeToken<ArrayList<AppsModel>>() {
        }.getType());

        // copy the database from the assets
        new CopyDB().execute();
    }

    /**
     * Runs from CopyDB.onPostExecute on the main thread, so the one-second wait only starts after
     * the copy step has finished.
     */
    public void call() {
        initThreading();
        // postpone by 1 second
        guiThread.postDelayed(updateTask, 1000);
    }

    private void initThreading() {

        // The Handler is created on the main thread, so updateTask runs there too.
        guiThread = new Handler();

        updateTask = new Runnable() {
            public void run() {

                try {

                    // The key and the "true" string must match what AppUserDataRequest writes. A
                    // different spelling would send the request again on every launch.
                    if (mPrefs.getString("IS_USER_INSTSLLED", "false").equals("true")) {
                        startMainActivity();

                    } else {
                        if (NetworkManager.isInternetConnected(SplashActivity.this)) {
                            // This is the only branch that waits on the network. Moving on to
                            // MainActivity happens in AppUserDataRequest.onPostExecute.
                            new AppUserDataRequest().execute();
                        } else {
                            startMainActivity();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in the checks still moves on to the main screen, so the splash
                    // never stays open because of an error here.
                    startMainActivity();
                }
            }
        };
    }

    /**
     * finish() removes the splash from the back stack, so back from MainActivity does not return
     * to it. The transition is applied even if starting the activity threw.
     */
    private void startMainActivity() {
        try {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setActivityAnimation(SplashActivity.this, R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Drops the background drawable when the activity is destroyed. Any exception is
            // ignored.
            rl_main.setBackgroundDrawable(null);
        } catch (Exception e) {
        }
    }

    /**
     * Looks up overridePendingTransition by reflection. If the lookup or the call fails, the
     * exception is ignored and the default transition is used.
     */
    public static void setActivityAnimation(Activity activity, int in, int out) {
        try {
            Method method = Activity.class.getMethod("overridePendingTransition", int.class, int.class);
            method.invoke(activity, in, out);
        } catch (Exception e) {
        }
    }

    /**
     * The copy happens in onPreExecute on the main thread. doInBackground only returns true, and
     * onPostExecute calls call() whatever the result.
     */
    private class CopyDB extends AsyncTask<String, Void, Boolean> {

        @SuppressLint("SdCardPath")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // The database is copied only when this file is missing under the app's data
                // directory, so later launches skip the copy.
                File f = new File("/data/data/" + getPackageName() + "/databases/Draw3D.sql");

                if (!f.exists()) {
                    try {
                        dba.open();
                        dba.close();
                        System.out.println("DAtabase Is copying.....");

                        databaseInputStream = getAssets().open("Draw3D.sql");

                        ImportDatabase.copyDataBase();
                    } catch (Exception e) {
                        // A failed copy is only printed. The splash flow still goes on to call().
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean success = false;
            try {

                success = true;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            call();
        }
    }

    private class AppUserDataRequest extends AsyncTask<Void, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute. It stays null if the GET threw.
         */
        String response;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Only brand, product and manufacturer have spaces replaced by %20. The other
                // values go in as they are, and user_name, email and birth_date are sent empty.
                String URL = "http://stats.example/webservice?op=insert_appdata&"
                        + "user_name=&email=&android_sdk_int=" + UserUtil.getSDKVersion()
                        + "&birth_date=&localizenodel=" + UserUtil.getDefaultLanguage()
                        + "&brand=" + UserUtil.getBrandName().replace(" ", "%20")
                        + "&product=" + UserUtil.getProduct().replace(" ", "%20")
                        + "&manufacturer=" + android.os.Build.MANUFACTURER.replace(" ", "%20")
                        + "&system_version=" + UserUtil.getAppVersion() + "&app_name=" + getPackageName()
                        + "&cat_id=1";

                response = Webservice.GET(URL);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (response != null) {
                    JSONObject jsonObj = new JSONObject(response);
                    // getString throws when "success" is missing. The catch below then still
                    // starts the main screen.
                    String success = jsonObj.getString("success");

                    // Only "1" sets the flag. Any other value leaves it unset, so the next launch
                    // with a network connection sends the request again.
                    if (success.equals("1")) {
                        SharedPreferences.Editor prefsEditor = mPrefs.edit();
                        prefsEditor.putString("IS_USER_INSTSLLED", "true");
                        // commit() writes synchronously, so the flag is stored before MainActivity
                        // starts.
                        prefsEditor.commit();
                    }
                }
                startMainActivity();
            } catch (Exception e) {
                e.printStackTrace();
                startMainActivity();
            }
        }
    }
}
