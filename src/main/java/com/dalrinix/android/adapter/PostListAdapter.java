/*
 * Adapts PostItem entries to rows that show a user name and a media-count line. Row views are
 * reused through a ViewHolder kept in the view tag. updateData swaps in a new list by reference
 * and makes the list view redraw.
 */
package com.dalrinix.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrinix.android.R;
import com.dalrinix.android.model.PostItem;

import java.util.List;

public class PostListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<PostItem> cellList;

    public PostListAdapter(Context context, LayoutInflater inflater, List<PostItem> cellList) {
        this.context = context;
        this.inflater = inflater;
        this.cellList = cellList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can be built before posts are loaded.
        if(cellList == null) {
            Log.d("SettingAdapter.java", "getCount: cellList is null");
            return 0;
        }
        return cellList.size();
    }

    @Override
    public PostItem getItem(int i) {
        return cellList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids change when the list is replaced.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        PostItem cell = cellList.get(i);
        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.post_list_item, null);

            holder = new ViewHolder();

            holder.nameView = (TextView) view.findViewById(R.id.txtUserName);
            holder.countView = (TextView) view.findViewById(R.id.txtCount);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.nameView.setText(cell.username);
        // The text depends on which count is zero. With no photos only videos show, e.g.
        // "Video:3". With no videos only photos show. With both present they appear on two lines,
        // e.g. "Video:2\nPhoto:5". When both are zero the first branch applies and shows
        // "Video:0".
        if(cell.nPhotoCount == 0){
            holder.countView.setText("Video:"+cell.nVideoCount);
        }else if(cell.nVideoCount == 0){
            holder.countView.setText("Photo:"+cell.nPhotoCount);
        }else{
            holder.countView.setText("Video:"+cell.nVideoCount+"\n"+"Photo:"+cell.nPhotoCount);
        }


        return view;
    }

    public void updateData(List<PostItem> data) {
        // The list is kept by reference, not copied, so later changes by the caller appear after
        // the next redraw.
        cellList = data;
        this.notifyDataSetChanged();
    }

    private static class ViewHolder {

        public TextView nameView;
        public TextView countView;
    }

}
