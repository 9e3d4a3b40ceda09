/*
 * Lists the drawings saved as favorites in the local database, followed by links to other
 * applications, with a banner ad and a no-favorites message. onCreateView finds the views, opens
 * the database adapter, loads the ad and shows a wait dialog. onResume then calls LoadFavoriteData
 * every time, so the list is rebuilt whenever the screen returns, for example after the gallery
 * closes. The rebuild overwrites the static Share.datalist and Share.all_list, the same lists the
 * home screen fills, so their contents always reflect whichever screen loaded last.
 */
package com.obvador.draw3d.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvador.draw3d.R;
import com.obvador.draw3d.Activity.ImageGallery;
import com.obvador.draw3d.Adapter.RVMyFavAdapter;
import com.obvador.draw3d.Database.DBAdapter;
import com.obvador.draw3d.Model.common;
import com.obvador.draw3d.Share.Share;

import java.util.ArrayList;

public class MyFavoriteFragment extends Fragment implements View.OnClickListener {
	
	View viewFavFragment;
	private FirebaseAnalytics mFirebaseAnalytics;
	
	RecyclerView recyclerViewFav;
	
	private AppCompatActivity activity;
	ProgressDialog mProgressDialog;
	private AdView mAdView;
	
	TextView tv_no_fav;
	
	RVMyFavAdapter rvMyFavAdapter;
	/**
	 * Created in init; LoadFavoriteData reads through it from onResume, which runs after
	 * onCreateView has set it.
	 */
	DBAdapter dbAdapter;
	SharedPreferences mPrefs;
	
	public ArrayList<common> all_list = new ArrayList<common>();
	
	private Paint p = new Paint();
	private boolean add = false;
	
	public MyFavoriteFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		viewFavFragment = inflater.inflate(R.layout.fragment_favorite, container, false);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		
		findResources();

		setListeners();

		init();
		
		adsBanner();
		
		// The dialog shown here is hidden at the end of LoadFavoriteData, which runs from onResume.
		showProgressDialog();

		return viewFavFragment;
	}

	private void findResources()
	{
		tv_no_fav=viewFavFragment.findViewById(R.id.tv_no_fav);
		recyclerViewFav=viewFavFragment.findViewById(R.id.recyclerViewFav);
		mAdView=viewFavFragment.findViewById(R.id.adView);
	}

	@SuppressLint("NewApi") 
	private void setListeners()
	{}

	private void init()
	{
		recyclerViewFav.setLayoutManager(new LinearLayoutManager(recyclerViewFav.getContext()));
		// Activity-private preferences, loaded here but not read by any code in this class.
		mPrefs=getActivity().getPreferences(Activity.MODE_PRIVATE);
		
		dbAdapter=new DBAdapter(getActivity());
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not an AppCompatActivity.
		this.activity = (AppCompatActivity) activity;
	}
	
	@Override
	public void onClick(View v)
	{}

	@SuppressLint("NewApi")
	private void adsBanner()
	{
		try
		{
			// Requests from the emulator and from the listed device IDs are sent as test ad
			// requests.
			AdRequest adRequest = new AdRequest.Builder()
		        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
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
			
			mAdView.setAdListener(new AdListener() {
	            @Override
	            public void onAdClosed() {
	                super.onAdClosed();
	            }

	            @Override
	            public void onAdFailedToLoad(int i) {
	                super.onAdFailedToLoad(i);
	                // A failed load hides the banner so it takes no space; onAdLoaded makes it
	                // visible again.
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
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (mAdView != null)
		{
            mAdView.resume();
        }
		
		// Reloads on every resume so favorites added or removed elsewhere show up without
		// recreating the fragment.
		LoadFavoriteData();
	}

	@Override
	public void onPause()
	{
		if (mAdView != null)
		{
            mAdView.pause();
        }
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		if (mAdView != null) 
		{
            mAdView.destroy();
        }
		super.onDestroy();
	}

	@SuppressLint("ResourceAsColor") protected void showProgressDialog()
	{
		if (mProgressDialog == null) 
		{
			// The last argument makes the dialog non-cancelable, so only hideDialog can close it.
			mProgressDialog = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.please_wait), false, false);
		}
		if (!mProgressDialog.isShowing())
		{
			mProgressDialog.show();
		}
	}

	protected void hideDialog()
	{
		try
		{
			if (mProgressDialog != null && mProgressDialog.isShowing()) 
			{
				mProgressDialog.dismiss();
			}
		}
		catch (IllegalArgumentException e) {}
	}
	
	private void LoadFavoriteData()
	{	
		Share.datalist.clear();
		// Replaces the shared list with the favorites read from the database.
		Share.datalist = dbAdapter.getFavData();

		if(Share.all_list.size()>0)
		{
			Share.all_list.clear();
		}
		
		// The adapter is bound to Share.all_list while it is still empty; rows are added to that
		// same list below, and notifyDataSetChanged then redraws it.
		rvMyFavAdapter = new RVMyFavAdapter(getActivity(),Share.all_list,new RVMyFavAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				if(view.getId()==R.id.ll_delete)
				{
					// After a delete click this checks Share.datalist; once it is empty, the list
					// is swapped for the no-favorites message.
					if(Share.datalist.size()==0)
					{
						recyclerViewFav.setVisibility(View.GONE);
						tv_no_fav.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					Intent go2gallery = new Intent(getActivity().getApplicationContext(), ImageGallery.class);
					// Favorite rows come first in Share.all_list, so this index matches the
					// favorite's index in Share.datalist, and the from value Fav is passed with
					// it.
					go2gallery.putExtra("position", position);
		        	go2gallery.putExtra("app_name", getResources().getString(R.string.app_name));
		        	go2gallery.putExtra("from", "Fav");
		        	startActivity(go2gallery);
				}
			}
		});
		recyclerViewFav.setAdapter(rvMyFavAdapter);
		
		// App rows are built only when at least one favorite exists; with none, only the message
		// shows.
		if(Share.datalist.size()>0)
		{
			recyclerViewFav.setVisibility(View.VISIBLE);
			tv_no_fav.setVisibility(View.GONE);
			
			if(Share.all_list.size()>0)
			{
				Share.all_list.clear();
			}
			
			// One row_type 1 row per favorite; for example, 3 favorites and 4 apps with one
			// skipped give 3 + 3 = 6 rows.
			for(int i=0;i<Share.datalist.size();i++)
			{
				common c=new common();
				if(i<Share.datalist.size())
				{
					c.category=Share.datalist.get(i).category;
					c.thumb_image=Share.datalist.get(i).thumb_image;
					c.type=Share.datalist.get(i).type;
					c.steps=Share.datalist.get(i).steps;
					c.row_type="1";
				}
				else
				{
					c.category="More Apps";
					c.thumb_image=Share.datalist.get(0).thumb_image;
					c.type=Share.datalist.get(0).type;
					c.steps=Share.datalist.get(0).steps;
					c.row_type="3";
				}
				
				Share.all_list.add(c);
			}
			
			for(int j=0;j<Share.applicationlist.size();j++)
			{
				// Skips the entry whose link equals the fixed store link; the others become
				// row_type 2 rows carrying their link in type.
				if(!Share.applicationlist.get(j).link.equalsIgnoreCase("https://play.google.com/store/apps/details?id=com.example.draw3d&rdid=com.example.draw3d"))
				{
					common c=new common();
					c.category=Share.applicationlist.get(j).name;
					c.thumb_image=Share.applicationlist.get(j).icon;
					c.type=Share.applicationlist.get(j).link;
					c.row_type="2";
					Share.all_list.add(c);
				}
			}
			
			rvMyFavAdapter.notifyDataSetChanged();
		}
		else
		{
			recyclerViewFav.setVisibility(View.GONE);
			tv_no_fav.setVisibility(View.VISIBLE);
		}
		// Hides the dialog shown in onCreateView; on later resumes the dialog is not showing, so
		// this does nothing.
		hideDialog();
	}
	
	@Override
	public void onDetach() {

		super.onDetach();
		// Closes a still-visible dialog when the fragment leaves its activity.
		hideDialog();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewFavFragment.destroyDrawingCache();
		// Releases the inflated root; a new one is inflated if the view is created again.
		viewFavFragment=null;
	}
}
