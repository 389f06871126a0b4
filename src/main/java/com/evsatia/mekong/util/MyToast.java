/*
 * Shows a short toast with a custom layout at the bottom centre, with its text set in the
 * language-specific typeface kept in CommonConstant.MY_KHMER_TYPE.
 */
package com.evsatia.mekong.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evsatia.mekong.R;
import com.evsatia.mekong.constant.CommonConstant;

public class MyToast extends Toast
{
    Context mContext;

    public MyToast(Context context)
    {
        super(context);
        mContext = context;
    }

    public void showToast(String body)
    {
        // Loads and caches the typeface on first use, so later toasts skip the asset lookup.
        if (CommonConstant.MY_KHMER_TYPE == null)
        {
            FormatUtil.setKmerText(mContext);
        }

        int duration = Toast.LENGTH_SHORT;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null parent is passed because the toast, not a layout, attaches the view.
        View v = inflater.inflate(R.layout.toast_layout, null);

        TextView text = (TextView) v.findViewById(R.id.toast_layout_root_text);
        text.setTypeface(CommonConstant.MY_KHMER_TYPE);
        text.setText(body);

        show(this, v, duration);
    }

    private void show(Toast toast, View v, int duration)
    {
        // Bottom centre, lifted 50 pixels from the edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
        toast.setDuration(duration);
        toast.setView(v);
        toast.show();
    }
}
