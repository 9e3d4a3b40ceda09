/*
 * Shows a list of other apps, fetched as JSON from Urls.DRAW_MORE_URL, together with a banner ad.
 * onCreateView inflates the layout and binds its views. If the device is online it starts the
 * getDrawMore task; otherwise it shows the no-internet panel, and the retry text repeats the same
 * check. The task downloads the response body on a background thread. On the UI thread it parses
 * the "Applications" array into the shared Share.al_appsModels list, skipping this app's own
 * package, saves the list under "splashdata" in the default SharedPreferences, and adds one
 * inflated row per entry. Tapping a row opens DrawMoreSingleActivity with that entry's list index.
 */
package com.obvador.draw3d.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvador.draw3d.Activity.DrawMoreSingleActivity;
import com.obvador.draw3d.Model.AppsModel;
import com.obvador.draw3d.R;
import com.obvador.draw3d.Share.DisplayMetricsHandler;
import com.obvador.draw3d.Share.NetworkManager;
import com.obvador.draw3d.Share.Share;
import com.obvador.draw3d.Share.Urls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawMoreFragment extends Fragment implements View.OnClickListener {
    View viewDrawMoreFragment;
    /**
     * Set in onAttach; the task's progress dialog, its preference write and the row inflation all
     * read it, so they need the fragment attached.
     */
    private AppCompatActivity activity;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Assigned in init() and used by add_data to load each app icon into its row.
     */
    ImageLoader imageLoader;
    LinearLayout ll_draw_more, ll_no_internet_drow_more;
    private AdView mAdView;
    TextView tv_retry_drow_more;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewDrawMoreFragment = inflater.inflate(R.layout.fragment_drow_more, container, false);

       /* Obtain the FirebaseAnalytics instance.*/
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // This order matters: setListeners needs tv_retry_drow_more from findResources, and rows
        // added after the download need imageLoader from init().
        findResources();
        setListeners();
        init();
        adsBanner();

        if (NetworkManager.isInternetConnected(getActivity().getApplicationContext())) {
            // An AsyncTask instance can run only once, so every start, including a retry, builds a
            // new task.
            new getDrawMore().execute(Urls.DRAW_MORE_URL);
        } else {
            ll_draw_more.setVisibility(View.GONE);
            ll_no_internet_drow_more.setVisibility(View.VISIBLE);
        }


        return viewDrawMoreFragment;
    }

    private void findResources() {

        ll_draw_more = viewDrawMoreFragment.findViewById(R.id.ll_draw_more);
        mAdView = viewDrawMoreFragment.findViewById(R.id.adView);

        ll_no_internet_drow_more = viewDrawMoreFragment.findViewById(R.id.ll_no_internet_drow_more);
        tv_retry_drow_more = viewDrawMoreFragment.findViewById(R.id.tv_retry_drow_more);
    }

    private void setListeners() {
        tv_retry_drow_more.setOnClickListener(this);
    }

    private void init() {
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (AppCompatActivity) activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry repeats the start-up connectivity check and, when online, fetches the list
            // again.
            case R.id.tv_retry_drow_more:
                if (NetworkManager.isInternetConnected(getActivity().getApplicationContext())) {
                    new getDrawMore().execute(Urls.DRAW_MORE_URL);
                } else {
                    ll_draw_more.setVisibility(View.GONE);
                    ll_no_internet_drow_more.setVisibility(View.VISIBLE);

                }
                break;
        }
    }

    private void adsBanner() {
        try {
            // Devices whose IDs are listed here receive test ads instead of live ones.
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

            // The ad view is hidden when loading fails and shown when an ad loads; the other
            // callbacks only call super.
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
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            // Resume, pause and destroy are forwarded to the ad view; pause and destroy run before
            // the fragment's own super call.
            mAdView.resume();
        }

    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();

    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * params[0] is the URL to fetch. The response text is kept in builder and used on the UI
     * thread in onPostExecute, and the progress dialog spans the whole request.
     */
    class getDrawMore extends AsyncTask<String, Void, Boolean> {
        StringBuilder builder;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows an indeterminate dialog that cannot be cancelled, so it stays up until
            // onPostExecute dismisses it.
            pd = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.loading), true, false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean success = false;
            // A new builder is made for each run; it stays empty when the status is not 200 or the
            // request throws.
            builder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(params[0]);
            try {
                HttpResponse response = client.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // Only a 200 OK body is read. Lines are appended without separators, which does
                // not affect JSON parsing.
                if (statusCode == HttpStatus.SC_OK) {

                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            pd.dismiss();

            try {
                // An empty builder, from a failed or non-200 request, makes this constructor throw
                // JSONException, so the catch below shows the no-internet panel instead of the
                // list.
                JSONObject obj = new JSONObject(builder.toString());
                JSONArray applications = obj.getJSONArray("Applications");
                // Cleared only once "Applications" has parsed, so a response without that array
                // keeps the previous list.
                Share.al_appsModels.clear();

                for (int i = 0; i < applications.length(); i++) {
                    JSONObject subobj = applications.getJSONObject(i);
                    // Entries for this app's own package are skipped, so list indices can differ
                    // from array positions. For example, with three apps where the second is this
                    // app, the first and third become indices 0 and 1.
                    if (!subobj.getString("Package").equals(activity.getPackageName())) {
                        AppsModel appsModel = new AppsModel();
                        appsModel.setName(subobj.getString("name"));
                        appsModel.setIcon(subobj.getString("icon"));
                        appsModel.setLink(subobj.getString("link"));
                        appsModel.setPackage(subobj.getString("Package"));
                        appsModel.setShort_description(subobj.getString("short_description"));
                        appsModel.setTitle(subobj.getString("title"));
                        appsModel.setApi(subobj.getString("api"));
                        Share.al_appsModels.add(appsModel);
                    }
                }
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                Gson gson = new Gson();
                // The filtered list is stored as Gson JSON under "splashdata"; commit writes it
                // synchronously before the rows are built.
                String json = gson.toJson(Share.al_appsModels);
                editor.putString("splashdata", json);
                editor.commit();
                prepareRows();

            } catch (JSONException e) {
                ll_draw_more.setVisibility(View.GONE);
                ll_no_internet_drow_more.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches from the no-internet panel to the list panel, then appends one row for each list
     * entry in list order.
     */
    private void prepareRows() {
        ll_draw_more.setVisibility(View.VISIBLE);
        ll_no_internet_drow_more.setVisibility(View.GONE);
        for (int i = 0; i < Share.al_appsModels.size(); i++) {
            add_data(i);
        }
    }

    /**
     * k indexes Share.al_appsModels. The click handler passes it as the "pos" extra, so it points
     * at the same entry only while the list keeps its current order.
     */
    private void add_data(final int k) {
        final View view_draw_more = activity.getLayoutInflater().inflate(R.layout.doller_layout, null);
        LinearLayout ll_draw_more_row = view_draw_more.findViewById(R.id.ll_draw_more_row);
        ImageView iv_draw_more = view_draw_more.findViewById(R.id.iv_draw_more);
        TextView tv_draw_more_name = view_draw_more.findViewById(R.id.tv_draw_more_name);
        TextView tv_draw_more_sd = view_draw_more.findViewById(R.id.tv_draw_more_sd);

        // Both sides come from the same DisplayMetricsHandler.imageWidthCalc() value, so the icon
        // is square.
        iv_draw_more.getLayoutParams().width = DisplayMetricsHandler.imageWidthCalc();
        iv_draw_more.getLayoutParams().height = DisplayMetricsHandler.imageWidthCalc();
        imageLoader.displayImage(Share.al_appsModels.get(k).getIcon(), iv_draw_more);
        tv_draw_more_name.setText(Share.al_appsModels.get(k).getName());
        tv_draw_more_sd.setText(Share.al_appsModels.get(k).getShort_description());
        ll_draw_more_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DrawMoreSingleActivity.class).putExtra("pos", k));
            }
        });
        ll_draw_more.postInvalidate();
        ll_draw_more.addView(view_draw_more);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDrawMoreFragment.destroyDrawingCache();
        // Drops the reference to the root view, which the platform has already destroyed, so the
        // fragment no longer holds it.
        viewDrawMoreFragment = null;

    }

}
