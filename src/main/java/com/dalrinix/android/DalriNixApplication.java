package com.dalrinix.android;

import android.app.Application;

import com.parse.Parse;

/**
 * Connects the app to its Parse backend, with the app id, client key and server URL taken from
 * the string resources.
 */
public class DalriNixApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
