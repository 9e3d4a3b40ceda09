/*
 * Shows a one-time introduction dialog: creating its view records the IS_INTODUCED flag through
 * SharedPrefs, and tapping ll_close dismisses it. The dialog is made non-cancelable, so the close
 * area is the only way out. Its window background is cleared to transparent so only the layout's
 * own shapes show. The PauseDialog style is applied in onCreate, before the dialog is built.
 */
package com.obvador.draw3d.Fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvador.draw3d.R;
import com.obvador.draw3d.Share.SharedPrefs;

public class IntroDialogFragment extends DialogFragment implements View.OnClickListener
{
	View view_introduction;
	LinearLayout ll_close,ll_intro_main;

	public static IntroDialogFragment newInstance() 
	{
		return new IntroDialogFragment();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		view_introduction=inflater.inflate(R.layout.introduction_dialog_layout, container,false);

		findViews();
		setListeners();
		initViews();

		// getDialog is non-null only when this fragment is shown as a dialog, which these calls
		// rely on.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getDialog().setCancelable(false);

		return view_introduction;
	}

	private void findViews()
	{
		ll_close=view_introduction.findViewById(R.id.ll_close);
		ll_intro_main=view_introduction.findViewById(R.id.ll_intro_main);
	}

	private void setListeners()
	{
		ll_close.setOnClickListener(this);
	}

	/**
	 * Runs on every view creation, so the flag is saved as soon as the dialog appears, not when it
	 * is closed.
	 */
	private void initViews()
	{
		// Remember that the introduction has been shown
		SharedPrefs.savePref(getActivity(), "IS_INTODUCED", true);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
        {
			case R.id.ll_close:
				getDialog().dismiss();
			break;
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// setStyle has to run before the dialog is created, which is why it sits in onCreate.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.PauseDialog);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		ll_intro_main.setBackgroundDrawable(null);
		view_introduction.destroyDrawingCache();
		view_introduction=null;
	}


}
