/*
 * Hosts a GeneradorFormularioFragment built for the "type" extra and titles the toolbar to match,
 * with home and goBack closing the screen.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import androidx.fragment.app.FragmentTransaction;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import app.sede.mobile.client.core.R;
import app.util.AppUtils;
import app.sede.callbacks.DownloadActivityBase;

import com.valnomex.esigna.mobile.sede.views.fragments.GeneradorFormularioFragment;

public class SobreSedeActivity extends DownloadActivityBase
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_base_fragment);

		Window w = getWindow();
		w.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.fondo_principal)));

        // A missing extra gives 5; type 6 titles the screen with the correspondencia string, and
        // every other value, 5 included, with conciliaciones.
        final int type = getIntent().getIntExtra("type", 5);
		GeneradorFormularioFragment fragment = GeneradorFormularioFragment.newInstance(type);

		String title;
		switch(type)
        {
            case 6:
                title = getString(R.string.menu_correspondencia);
                break;
            default:
                title = getString(R.string.menu_conciliaciones);
        }
        AppUtils.setupToolbar(this, title, true);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.container, fragment, "GeneradorFormularioFragment");
		// Commits even if the state was already saved, accepting that the transaction could be
		// lost then.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Home goes through onBackPressed; other items go to the superclass.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The base class's goBack is overridden to simply finish this activity.
	 */
	@Override
	public void goBack()
	{
		finish();
	}
}
