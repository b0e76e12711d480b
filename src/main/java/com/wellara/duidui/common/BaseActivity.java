/*
 * Shared click handling: any view with id back that uses the activity as its click listener closes
 * the screen, and subclasses add their own cases after calling super.onClick.
 */
package com.wellara.duidui.common;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the app's screens. The back button closes the screen; subclasses call super.onClick.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (v.getId() == com.wellara.duidui.R.id.back) {
            finish();
        }
    }
}
