/*
 * Shows the terms-of-use screen: a header, two text views in the shared Khmer typeface, and a
 * close row that switches MainActivity back to the MY_INFO fragment. The text views are filled
 * with the text of the asset files terms1.txt and terms2.txt. getTerms opens each asset and
 * convertStreamToString reads it into a string. A read error leaves the text empty or partial
 * rather than failing the view.
 */
package com.evsatia.mekong.fragment;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.HeaderManager;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.util.FormatUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyInfoTermsFragment extends Fragment
{
	MainActivity mActivity;
	private DatabaseHandler mdb;

	private static final String TAG = "AssetReader";

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// The typeface is a shared static loaded on first attach, so onCreateView can apply it
		// without checking.
		if (CommonConstant.MY_KHMER_TYPE == null)
		{
			FormatUtil.setKmerText(activity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mdb = new DatabaseHandler(getActivity());

		View view = inflater.inflate(R.layout.fragment_my_info_terms, container, false);

		mActivity = MainActivity.instance();

		HeaderManager Header = new HeaderManager(view, getActivity());
		Header.setHeaderControl("list", FormatUtil.getLanguage(MainActivity.instance(), R.array.my_info_read_terms), "0", "call_us");

		TextView my_info_terms_terms1 = (TextView) view.findViewById(R.id.my_info_terms_terms1);
		TextView my_info_terms_terms2 = (TextView) view.findViewById(R.id.my_info_terms_terms2);
		TextView my_info_terms_close_terms_txt = (TextView) view.findViewById(R.id.my_info_terms_close_terms_txt);

		my_info_terms_terms1.setTypeface(CommonConstant.MY_KHMER_TYPE);
		my_info_terms_terms2.setTypeface(CommonConstant.MY_KHMER_TYPE);
		my_info_terms_close_terms_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);

		my_info_terms_close_terms_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_recharge_cash_recharge_close));

		LinearLayout my_info_terms_close_terms_linear = (LinearLayout) view.findViewById(R.id.my_info_terms_close_terms_linear);

		my_info_terms_close_terms_linear.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mActivity.changeCurrentFragment(FragmentsAvailable.MY_INFO, null);
				}
			});

		String termsRead1 = getTerms("terms1.txt");
		String termsRead2 = getTerms("terms2.txt");

		// The filter is set before setText because TextView applies its filters to the text passed
		// to setText; longer terms are cut to 50,000 characters.
		int maxLength = 50000;

		InputFilter[] fArray = new InputFilter[1];
		fArray[0] = new InputFilter.LengthFilter(maxLength);

		my_info_terms_terms1.setFilters(fArray);
		my_info_terms_terms1.setText(termsRead1);

		my_info_terms_terms2.setFilters(fArray);
		my_info_terms_terms2.setText(termsRead2);

		return view;
	}

	/**
	 * Returns "" when the asset cannot be opened or read; for example, a missing terms2.txt leaves
	 * the second view blank.
	 */
	private String getTerms(String file)
	{
		String result = "";

		AssetManager am = getResources().getAssets();
		InputStream is = null;

		try
		{
			is = am.open(file);
			result = convertStreamToString(is);
		}
		catch (IOException e)
		{
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
			}
			catch (IOException e)
			{
				Log.d(TAG, e.getMessage());
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Reads one byte at a time until read() returns -1, then decodes the collected bytes with the
	 * platform default charset, which is UTF-8 on Android. An IOException partway through keeps
	 * the bytes read so far.
	 */
	private String convertStreamToString(InputStream is)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try
		{
			int i = is.read();

			while (i != -1)
			{
				baos.write(i);
				i = is.read();
			}
		}
		catch (IOException e)
		{
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			try
			{
				baos.toString();
				is.close();
			}
			catch (IOException e)
			{
				Log.d(TAG, e.getMessage());
				e.printStackTrace();
			}
		}

		return baos.toString();
	}
}
