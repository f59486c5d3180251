/*
 * Shows a fixed set of games as rows, each pairing a title from strText with an image resource
 * from imageId at the same index. The row count comes from strText, which is handed to
 * ArrayAdapter, so imageId needs at least as many entries.
 */
package com.dalrinix.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinix.android.R;

public class GameListAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] strText;
    private final Integer[] imageId;

    public GameListAdapter(Activity context, String[] strText, Integer[] imageId) {
        super(context, R.layout.game_list, strText);

        this.context = context;
        this.imageId = imageId;
        this.strText = strText;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and the view passed in for reuse is not used, so
        // each row shown builds fresh views.
        View rowView= inflater.inflate(R.layout.game_list, null, true);

        TextView titleView = (TextView) rowView.findViewById(R.id.game_list_txtTitle);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.game_list_imageview);

        titleView.setText(strText[position]);
        imageView.setImageResource(imageId[position]);

        return rowView;
    }
}
