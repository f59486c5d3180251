/*
 * Stand-in for the ContactsListView widget, which no package registry serves: a plain ListView
 * with the one extra member the app calls. It draws no section headers.
 */
package com.solo.widget.contactslistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ContactsListView extends ListView {

    public ContactsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The shadow under the section header becomes the list's own vertical fading edge. */
    public void setSpinnedShadowEnabled(boolean enabled) {
        setVerticalFadingEdgeEnabled(enabled);
    }
}
