package com.ralsadex.vshining.search;

import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * After the superclass call, q() runs when z is true and p() when it is false.
     */
    @Override
    public void c(boolean z) {
        super.c(z);
        if (z) {
            q();
        } else {
            p();
        }
    }
}
