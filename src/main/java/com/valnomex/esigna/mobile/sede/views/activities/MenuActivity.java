package com.valnomex.esigna.mobile.sede.views.activities;

import androidx.fragment.app.FragmentTransaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import app.mobile.common.base.sede.R;
import app.sede.callbacks.NetworkActivity;
import app.folder.fragments.MenuFragment;
import app.util.AppUtils;

import com.valnomex.esigna.mobile.sede.model.objects.Borrador;

/**
 * Main menu screen that hosts MenuFragment and, on request, opens a draft first.
 */
public class MenuActivity extends NetworkActivity
{
    public Context context;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        // With "irBorrador", the passed draft's next screen opens at once, on top of this menu,
        // on the first creation only (not when recreated from saved state).
        // Any failure, including a missing draft, is only logged, and the menu still loads.
        if (savedInstanceState == null && getIntent().getBooleanExtra("irBorrador", false)) {
            try {
                Borrador borrador = (Borrador) getIntent().getSerializableExtra("borrador");
                Intent intent = borrador.tratarStatus(context);
                this.startActivity(intent);
            } catch (Exception e) {
                Log.getStackTraceString(e);
            }
        }
        // The menu is built even after opening a draft, so going back from the draft lands here.
        setContentView(R.layout.activity_base_fragment);
        getWindow().setBackgroundDrawable(null);

        //Acciones
        AppUtils.setupToolbar(this, getString(R.string.app_name), false);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, new MenuFragment(), "menu");
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            Intent i = new Intent(this.context, ConfigActivity.class);
            // Iniciar la actividad para obtener un resultado
            this.startActivityForResult(i, 7001);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
