/*
 * Fragment base class that registers as a click listener but ignores every click unless a subclass
 * overrides onClick.
 */
package com.wellara.duidui.common;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View view) {

    }

}
