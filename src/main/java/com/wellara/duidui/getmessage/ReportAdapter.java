/*
 * List adapter over a list of reason strings. Each row is a report_item layout whose txt view
 * shows the reason at that position, and rows are obtained through ViewHolder.obtain.
 */
package com.wellara.duidui.getmessage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellara.duidui.R;
import com.wellara.duidui.common.ViewHolder;

import java.util.List;

/**
 * One report_item row per report reason.
 */
public class ReportAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> reasonList;

    public ReportAdapter(Context mContext, List<String> reasonList) {
        this.mContext = mContext;
        this.reasonList = reasonList;
    }

    @Override
    public int getCount() {
        // The list is kept by reference, not copied, so the adapter shows its current contents
        // after notifyDataSetChanged.
        return reasonList.size();
    }

    @Override
    public Object getItem(int position) {
        return reasonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the strings have no ids of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.obtain(mContext, convertView, parent, R.layout.report_item, position);
        TextView txt = holder.getView(R.id.txt);
        // Rows may be recycled, so the text is set on every call.
        txt.setText(reasonList.get(position));
        return holder.getConvertView();
    }
}
