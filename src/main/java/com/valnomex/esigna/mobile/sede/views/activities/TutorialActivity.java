/*
 * Shows the tutorial: the screen holds a single TutorialFragment placed in the layout's container
 * under the "primera_vez" tag, with no other logic or navigation of its own.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.os.Bundle;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.folder.fragments.TutorialFragment;

public class TutorialActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_primera_vez);

        getWindow().setBackgroundDrawable(null);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // replace leaves only one fragment in the container, even when onCreate runs again after
        // the activity is recreated.
        ft.replace(ViewIds.container, new TutorialFragment(), "primera_vez");
        ft.commit();
    }

}
