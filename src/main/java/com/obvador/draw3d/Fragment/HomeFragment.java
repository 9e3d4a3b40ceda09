/*
 * Shows a home list of drawing categories followed by links to other applications, with a banner
 * ad and a retry panel for when nothing can be shown. onCreateView wires the views, shows a wait
 * dialog and calls LoadHomeData. When online, LoadHomeData fetches the drawings, caches the
 * response as JSON in the activity's private preferences and builds the list. When offline, it
 * rebuilds the list from that cache. Both paths overwrite the static Share.datalist and
 * Share.all_list, which the adapter reads and whose row indexes are passed to the gallery.
 */
package com.obvador.draw3d.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvador.draw3d.R;
import com.obvador.draw3d.Activity.ImageGallery;
import com.obvador.draw3d.Adapter.HomeAdapter;
import com.obvador.draw3d.Model.ImageObject;
import com.obvador.draw3d.Model.common;
import com.obvador.draw3d.Share.NetworkManager;
import com.obvador.draw3d.Share.Share;
import com.obvador.draw3d.WebService.SimpleService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeFragment extends Fragment implements View.OnClickListener {

	View viewHomeFragment;
	private FirebaseAnalytics mFirebaseAnalytics;
	
	RecyclerView recyclerViewHome;
	
	/**
	 * Set in onAttach; showProgressDialog and the failure toast read it, so they need the fragment
	 * to have been attached first.
	 */
	private AppCompatActivity activity;
	/**
	 * Created on the first showProgressDialog and then reused; hideDialog only dismisses it, so a
	 * retry shows the same instance again.
	 */
	ProgressDialog mProgressDialog;
	ImageLoader imageLoader;
	private AdView mAdView;
	
	TextView tv_retry_home;
	LinearLayout ll_no_internet_home;
	
	/**
	 * Holds the last successful response as JSON under the key ImageObject, written on success and
	 * read back by the offline branch of LoadHomeData.
	 */
	SharedPreferences mPrefs;
	
	HomeAdapter homeAdapter;
	
	public HomeFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Intentionally left blank: no fragment state is saved.
	}
	
	/**
	 * Views must be found before setListeners and init use them. The progress dialog is shown
	 * before LoadHomeData, which hides it on every path.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		viewHomeFragment = inflater.inflate(R.layout.fragment_home, container, false);
		
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		
		findResources();

		setListeners();
		
		init();
		
		adsBanner();
		
		showProgressDialog();
		
		LoadHomeData();
			
		return viewHomeFragment;

	}

	private void findResources()
	{
		recyclerViewHome=viewHomeFragment.findViewById(R.id.recyclerViewHome);
		mAdView=viewHomeFragment.findViewById(R.id.adView);
		
		ll_no_internet_home=viewHomeFragment.findViewById(R.id.ll_no_internet_home);
		
		tv_retry_home=viewHomeFragment.findViewById(R.id.tv_retry_home);
	}

	private void setListeners()
	{
		tv_retry_home.setOnClickListener(this);
	}

	private void init()
	{
		imageLoader=ImageLoader.getInstance();
		
		// Vertical list; it must be set before an adapter is attached or the RecyclerView lays out
		// nothing.
		recyclerViewHome.setLayoutManager(new LinearLayoutManager(recyclerViewHome.getContext()));
		
		mPrefs=getActivity().getPreferences(Activity.MODE_PRIVATE);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not an AppCompatActivity.
		this.activity = (AppCompatActivity) activity;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
			// Retry repeats the same show-then-load order as onCreateView, so the dialog is always
			// hidden again by LoadHomeData.
			case R.id.tv_retry_home:
				showProgressDialog();
				LoadHomeData();
			break;
		}
	}

	private void showToastMsg(String msg)
	{
		// Falls back to getActivity when onAttach has not stored an activity.
		Toast toastMsg=Toast.makeText(activity != null ? activity : getActivity(),msg, Toast.LENGTH_SHORT);
		toastMsg.show();
	}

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
		// mAdView stays null until findResources has run, hence the null checks in the ad
		// lifecycle calls.
		if (mAdView != null)
		{
            mAdView.resume();
        }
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
		// Dismisses a dialog still open from an unfinished load so it does not outlive the
		// fragment.
		hideDialog();
		if (mAdView != null) 
		{
            mAdView.destroy();
        }
		super.onDestroy();
	}

	protected void showProgressDialog() 
	{
		if (mProgressDialog == null) 
		{
			// The last argument makes the dialog non-cancelable, so only hideDialog can close it.
			mProgressDialog = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.please_wait), false, false);
		}
		// Covers reuse: after an earlier dismiss the same dialog is shown again.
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
	
	private void LoadHomeData()
	{
		// Chooses between a live request and the cached JSON; both branches end by hiding the
		// dialog.
		if(NetworkManager.isInternetConnected(getActivity().getApplicationContext()))
		{
			// With Retrofit's Callback on Android, success and failure run on the main thread, so
			// they can touch views directly.
			SimpleService.get().getDrawings(14, new Callback<ImageObject>() {
				
				@Override
				public void success(ImageObject mainobj, Response response) {
					recyclerViewHome.setVisibility(View.VISIBLE);
					ll_no_internet_home.setVisibility(View.GONE);
					
					// commit writes synchronously, so the cache is in place before the list is
					// built from the same data.
					SharedPreferences.Editor prefsEditor = mPrefs.edit();
			        Gson gson = new Gson();
			        String json = gson.toJson(mainobj);
			        prefsEditor.putString("ImageObject", json);
			        prefsEditor.commit();
			        
			        Share.datalist.clear();
					Share.datalist=mainobj.data;

					if(Share.all_list.size()>0)
					{
						Share.all_list.clear();
					}
					
					// Adds one row_type 1 row per downloaded category, in response order; for
					// example, 5 categories give rows 0 to 4 before any app rows.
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
					
					// Appends each other application as a row_type 2 row, skipping the entry whose
					// link equals the fixed store link; type carries the link so a click can open
					// it.
					for(int j=0;j<Share.applicationlist.size();j++)
					{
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
					
					hideDialog();
					
					// Click dispatch goes by row_type: 1 opens the gallery, 3 does nothing, and
					// any other value opens the row's type as a URI.
					homeAdapter = new HomeAdapter(getActivity(),Share.all_list,new HomeAdapter.OnItemClickListener() {
						
						@Override
						public void onItemClick(View view, int position) {
							if(Share.all_list.get(position).row_type.equalsIgnoreCase("1"))
							{
								Intent go2gallery = new Intent(getActivity().getApplicationContext(), ImageGallery.class);
								// Category rows come first in Share.all_list, so for a row_type 1
								// row this index is also that category's index in Share.datalist.
								go2gallery.putExtra("position", position);
					        	go2gallery.putExtra("app_name", getResources().getString(R.string.app_name));
					        	go2gallery.putExtra("from", "Home");
					        	startActivity(go2gallery);
							}
							else if(Share.all_list.get(position).row_type.equalsIgnoreCase("3"))
							{
								
							} 
							else
							{
								// For row_type 2 rows, type holds the app link, so this opens it
								// through a chooser titled with the more_apps string.
								Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(Share.all_list.get(position).type));
								startActivity(Intent.createChooser(intent,getResources().getString(R.string.more_apps)));
							}
						}
					});
					
					recyclerViewHome.setAdapter(homeAdapter);
					
				}
				
				@Override
				public void failure(RetrofitError error) {
					// Hides the dialog and swaps the list for the retry panel, whose tv_retry_home
					// click calls LoadHomeData again.
					hideDialog();
					recyclerViewHome.setVisibility(View.GONE);
					ll_no_internet_home.setVisibility(View.VISIBLE);
					showToastMsg(activity.getResources().getString(R.string.try_again));
				}
			});
		}
		else
		{
			// Offline branch: the list is shown optimistically and hidden again below if nothing
			// usable is cached.
			recyclerViewHome.setVisibility(View.VISIBLE);
			ll_no_internet_home.setVisibility(View.GONE);
			
			Gson gson = new Gson();
	        String json = mPrefs.getString("ImageObject", "");
	        // obj is null when no usable cache exists, which leads to the retry panel in the else
	        // branch.
	        ImageObject obj = gson.fromJson(json, ImageObject.class);
	        
	        if(obj!=null)
	        {
		        Share.datalist.clear();
				Share.datalist = obj.data;
				
				if(Share.all_list.size()>0)
				{
					Share.all_list.clear();
				}
				
				// Runs one past the end to append a single More Apps row that copies item 0 when
				// the cached list has one, else takes an empty type. Example: 5 cached categories
				// and 3 applications with one skipped give 5 + 1 + 2 = 8 rows.
				for(int i=0;i<Share.datalist.size()+1;i++)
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
						// Stays empty only when the cached category list is empty and item 0
						// cannot be copied.
						c.type="";
						if(Share.datalist.size()>0)
						{
							c.thumb_image=Share.datalist.get(0).thumb_image;
							c.type=Share.datalist.get(0).type;
							c.steps=Share.datalist.get(0).steps;
						}
						c.row_type="3";
					}
					
					Share.all_list.add(c);
				}
				
				for(int j=0;j<Share.applicationlist.size();j++)
				{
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
				
				// Uses the same row_type dispatch as the online adapter, so a click on a row acts
				// the same in both branches.
				homeAdapter = new HomeAdapter(getActivity(),Share.all_list,new HomeAdapter.OnItemClickListener() {
					
					@Override
					public void onItemClick(View view, int position) {
						if(Share.all_list.get(position).row_type.equalsIgnoreCase("1"))
						{
							Intent go2gallery = new Intent(getActivity().getApplicationContext(), ImageGallery.class);
							go2gallery.putExtra("position", position);
				        	go2gallery.putExtra("app_name", getResources().getString(R.string.app_name));
				        	go2gallery.putExtra("from", "Home");
				        	startActivity(go2gallery);
						}
						else if(Share.all_list.get(position).row_type.equalsIgnoreCase("3"))
						{
							
						} 
						else
						{
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(Share.all_list.get(position).type));
							startActivity(Intent.createChooser(intent,getResources().getString(R.string.more_apps)));
						}
					}
				});
				
				recyclerViewHome.setAdapter(homeAdapter);
	        }
	        else
	        {
	        	// No cache and no network leaves only the retry panel visible.
	        	recyclerViewHome.setVisibility(View.GONE);
				ll_no_internet_home.setVisibility(View.VISIBLE);
	        }
			
			hideDialog();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewHomeFragment.destroyDrawingCache();
		// Releases the inflated root; a new one is inflated if the view is created again.
		viewHomeFragment=null;
	}
}
