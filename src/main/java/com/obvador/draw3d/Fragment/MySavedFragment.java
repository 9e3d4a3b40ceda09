/*
 * Shows saved drawings in a two-column grid and routes taps on each card. onCreateView finds the
 * views and builds the adapter over al_SavedImages. LoadSavedImages refills that same list in
 * place and notifies the adapter, so the list object must never be replaced. Card taps open the
 * slide gallery, the editor, a delete confirmation or a share chooser, each chosen by the card's
 * position in that list. After a delete, the whole list is reloaded from disk rather than one
 * entry being removed.
 */
package com.obvador.draw3d.Fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvador.draw3d.R;
import com.obvador.draw3d.Activity.CustomDrawingActivity;
import com.obvador.draw3d.Activity.GallerySlideActivity;
import com.obvador.draw3d.Adapter.SavedGalleryAdapter;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.filefilter.FileFileFilter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Saved drawings screen. It lists the PNG files in the app's Pictures folder, newest first, and
 * reloads them each time the fragment resumes.
 */
public class MySavedFragment extends Fragment {

	/**
	 * The root view from which the other view fields are looked up; it is released in
	 * onDestroyView.
	 */
	View viewSavedFragment;

	RecyclerView recyclerViewSaved;
	TextView tv_no_saved;

	SavedGalleryAdapter savedGalleryAdapter;
	/**
	 * Shared with SavedGalleryAdapter and sent whole to GallerySlideActivity, whose position extra
	 * indexes into it.
	 */
	ArrayList<File> al_SavedImages = new ArrayList<>();

	public MySavedFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		viewSavedFragment = inflater.inflate(R.layout.fragment_my_saved, container, false);

		findResources();

		init();

		return viewSavedFragment;
	}

	private void findResources()
	{
		recyclerViewSaved=viewSavedFragment.findViewById(R.id.recyclerViewSaved);
		tv_no_saved=viewSavedFragment.findViewById(R.id.tv_no_saved);
	}

	private void init()
	{
		// Two columns of cards.
		recyclerViewSaved.setLayoutManager(new GridLayoutManager(recyclerViewSaved.getContext(), 2));

		// One listener for every card control; the view id tells them apart. A tap on
		// ll_saved_controlls does nothing.
		savedGalleryAdapter = new SavedGalleryAdapter(getActivity(), al_SavedImages, new SavedGalleryAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				if(view.getId()==R.id.thumbnail)
				{
					// The whole list is sent, so the pager can move through every drawing,
					// starting at the tapped one.
					startActivity(new Intent(getActivity(), GallerySlideActivity.class)
							.putExtra("images", al_SavedImages).putExtra("position", position));
				}
				else if(view.getId()==R.id.iv_delete_saved)
				{
					// The file is removed only after the user confirms in the dialog.
					deleteImage(al_SavedImages.get(position));
				}
				else if(view.getId()==R.id.iv_share_saved)
				{
					shareImage(al_SavedImages.get(position));
				}
				else if(view.getId()==R.id.iv_edit_saved)
				{
					// The editor loads this file as its starting picture, but its save writes a
					// new file, so the original stays on disk.
					startActivity(new Intent(getActivity(), CustomDrawingActivity.class)
							.putExtra("image_path", al_SavedImages.get(position).getAbsolutePath()));
				}
			}
		});
		recyclerViewSaved.setAdapter(savedGalleryAdapter);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloading on every resume picks up drawings saved while this screen was hidden.
		LoadSavedImages();
	}

	/**
	 * Same listing as ImageGallery: regular files only, newest first.
	 */
	private void LoadSavedImages()
	{
		// Cleared first, so unmounted storage or a missing folder leaves an empty list and shows
		// the empty message.
		al_SavedImages.clear();
		try
		{
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				// This must match the folder name that CustomDrawingActivity saves to.
				File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getResources().getString(R.string.app_name).replace(" ", "").trim());
				if(mediaStorageDir.exists())
				{
					// The filter passes regular files of any type and skips subfolders; there is
					// no check on the extension.
					File[] files = mediaStorageDir.listFiles((FileFilter) FileFileFilter.FILE);
					// Newest modification time first, e.g. a file saved a minute ago comes before
					// one saved an hour ago.
					Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
					al_SavedImages.addAll(Arrays.asList(files));
				}
			}
		}
		catch (Exception e)
		{
			// A listing failure, including a null array from listFiles, ends here with the list
			// still empty.
			e.printStackTrace();
		}

		// The adapter is notified before the visibility switch, so the grid holds current data
		// when it is shown.
		savedGalleryAdapter.notifyDataSetChanged();

		// With no saved picture the empty message replaces the grid.
		if(al_SavedImages.size()>0)
		{
			recyclerViewSaved.setVisibility(View.VISIBLE);
			tv_no_saved.setVisibility(View.GONE);
		}
		else
		{
			recyclerViewSaved.setVisibility(View.GONE);
			tv_no_saved.setVisibility(View.VISIBLE);
		}
	}

	private void deleteImage(final File file)
	{
		// The dialog uses the app's MyTheme style.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyTheme);
		builder.setMessage(getResources().getString(R.string.delete_alert_mgs));
		builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// The result of delete is not checked; the reload shows whatever is on disk
				// afterwards.
				file.delete();
				LoadSavedImages();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	private void shareImage(File file)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/png");
			// A file URI to the image; the chooser lets the user pick the receiving app.
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(intent, getString(R.string.action_share)));
		}
		catch (Exception e)
		{
			// A failure to start the chooser is only logged.
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the root reference is dropped; the other view fields keep the old views until
		// onCreateView runs again.
		viewSavedFragment=null;
	}
}
