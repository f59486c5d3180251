/*
 * Adapts a list of comment Parse objects to single-text rows of the form user:content. Row views
 * are reused through a ViewHolder kept in the view tag. updateData replaces the list the adapter
 * holds, addData appends to it, and both then make the list view redraw.
 */
package com.dalrinix.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.parse.ParseObject;
import com.dalrinix.android.R;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<ParseObject> cellList;

    public CommentListAdapter(Context context, LayoutInflater inflater, List<ParseObject> cellList) {
        this.context = context;
        this.inflater = inflater;
        this.cellList = cellList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can be built before comments are loaded.
        if(cellList == null) {
            Log.d("SettingAdapter.java", "getCount: cellList is null");
            return 0;
        }
        return cellList.size();
    }

    @Override
    public ParseObject getItem(int i) {
        return cellList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift when rows are added or the list is replaced.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.comment_list, null);

            holder = new ViewHolder();

            holder.titleView = (TextView) view.findViewById(R.id.txtComment);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // "user" and "content" are joined with a colon, e.g. "user1:hello"; a missing field prints
        // as "null" through string concatenation.
        holder.titleView.setText(cellList.get(i).getString("user")+":"+cellList.get(i).getString("content"));


        return view;
    }

    public void updateData(List<ParseObject> data) {
        cellList = data;
        this.notifyDataSetChanged();
    }

    public void addData(List<ParseObject> data) {
        // addAll changes the list the adapter holds, which is the caller's own list object, so
        // that list must be non-null and modifiable.
        cellList.addAll(data);
        this.notifyDataSetChanged();
    }

    private static class ViewHolder {
        public TextView titleView;
    }
}
