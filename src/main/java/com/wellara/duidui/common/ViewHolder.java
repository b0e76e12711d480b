/*
 * Caches the child views of one inflated list row, so adapters look each child up by id only once.
 * obtain inflates a new row and tags it with a new holder when convertView is null. Otherwise it
 * returns the holder stored in the recycled view's tag. getView then fills mViews lazily from
 * findViewById.
 */
package com.wellara.duidui.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder
{
    private final SparseArray<View> mViews;
    private View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId,
                       int position)
    {
        mViews = new SparseArray<View>();
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // setTag
        mConvertView.setTag(this);
    }

    /**
     * 拿到一个ViewHolder对象
     */
    public static ViewHolder obtain(Context context, View convertView,
                                    ViewGroup parent, int layoutId, int position)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder(context, parent, layoutId, position);
        } else
        {
            // A non-null convertView must carry a ViewHolder tag set by this class, or the cast
            // fails.
            holder = (ViewHolder) convertView.getTag();
        }
        return holder;
    }

    public View getConvertView()
    {
        return mConvertView;
    }

    /**
     * 通过控件的Id获取对于的控件，如果没有则加入views
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId)
    {
        View view = mViews.get(viewId);
        // A lookup that finds nothing stores null, so the next call for that id searches again.
        if (view == null)
        {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

}
