/*
 * Adapts conversation Parse objects to contact rows showing a description, the last message, how
 * long ago the conversation was updated, and an unread badge. Row views are reused through a
 * public ViewHolder kept in the view tag. The list comes from the two-argument constructor and is
 * kept by reference. The no-argument constructor leaves the list and the inflater null, so
 * getCount and getView depend on the other constructor having been used.
 */
package com.dalrinix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.parse.ParseObject;
import com.dalrinix.android.R;

import java.util.ArrayList;
import java.util.Date;

public class MessageListAdapter extends BaseAdapter {

    ArrayList<ParseObject> messageList;
    Activity act;
    LayoutInflater inflater;

    public static class ViewHolder {

        public TextView baseTextView;
        public TextView nameTextView;
        public TextView lastMessageTextView;
        public TextView timeTextView;

    }

    public MessageListAdapter()
    {
    }

    public MessageListAdapter(Activity actLocal, ArrayList<ParseObject> messageListParam)
    {
        act=actLocal;
        messageList=messageListParam;
        // The inflater comes from the activity's system service and is reused for every new row.
        inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return messageList.size();
    }

    public Object getItem(int position) {
        return messageList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView=convertView;
        ViewHolder holder;

        if(convertView==null)
        {

            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.row_message_contact_view, null);


            holder.baseTextView= (TextView)rowView.findViewById(R.id.BaseTextView);
            holder.nameTextView= (TextView)rowView.findViewById(R.id.NameTextView);
            holder.timeTextView= (TextView)rowView.findViewById(R.id.TimeTextView);
            holder.lastMessageTextView= (TextView)rowView.findViewById(R.id.LastMessageTextView);

            rowView.setTag( holder );
        }
        else
        {
            holder = (ViewHolder)rowView.getTag();
        }

        ParseObject message = messageList.get( position );


        message.getParseUser("targetUser");

        holder.nameTextView.setText( message.getString("description") );
        holder.lastMessageTextView.setText(message.getString("lastMessage"));

        // The age is the gap in milliseconds between the object's last update time and the device
        // clock.
        Date targetDate = message.getUpdatedAt();
        Date todayDate = new Date();
        long timeDiv = todayDate.getTime() - targetDate.getTime();

        // Dividing by 1000 gives whole seconds, and timeDiv2 gives whole hours, both rounded down;
        // e.g. 5,400,000 ms becomes 5400 s and 1 hour, which falls in the minutes band and shows
        // "90 mins".
        timeDiv = timeDiv / 1000;
        long timeDiv2 = timeDiv / 3600;

        // Bands: seconds under a minute, minutes under an hour, hours under a day, days under a
        // week, weeks under 30 days. After that, months of 720 hours under 8760 hours, then years
        // of 8760 hours. For example, 800 hours shows "1 months".
        if(timeDiv < 60) {
            holder.timeTextView.setText(timeDiv + " s");
        } else if(timeDiv < 3600) {
            holder.timeTextView.setText(timeDiv / 60 + " mins");
        } else if(timeDiv2 < 24){
            holder.timeTextView.setText(timeDiv2 + " hours");
        } else if(timeDiv2 < 24*7){
            holder.timeTextView.setText(timeDiv2 / 24 + " days");
        } else if(timeDiv2 < 24*30){
            holder.timeTextView.setText(timeDiv2 / (24*7) + " weeks");
        } else if(timeDiv2 < 8760){
            holder.timeTextView.setText(timeDiv2 / (24*30) + " months");
        } else {
            holder.timeTextView.setText(timeDiv2 / 8760 + " years");
        }

        int unreadCount = message.getInt("counter");
        // Zero hides the badge with INVISIBLE, which keeps its space in the layout so the other
        // texts do not move.
        if ( unreadCount == 0  ){
            holder.baseTextView.setVisibility(View.INVISIBLE);
        }
        else {
            holder.baseTextView.setVisibility(View.VISIBLE);
            // Joining with "" passes a string, because setText with an int would be read as a
            // resource id.
            holder.baseTextView.setText("" + unreadCount);
        }

        return rowView;
    }
}
