package com.valnomex.esigna.mobile.sede.views.activities;

import a.b.k.e;
import a.j.d.b0;
import a.j.d.k0;

import android.os.Bundle;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.folder.fragments.TutorialFragment;

public class TutorialActivity extends e {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_primera_vez);

        getWindow().setBackgroundDrawable(null);

        b0 fm = o();
        k0 ft = new a.j.d.a_2(fm);

        ft.i(ViewIds.container, new TutorialFragment(), "primera_vez");
        ft.d();
    }

}
