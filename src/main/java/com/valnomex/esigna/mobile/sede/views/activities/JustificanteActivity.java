/*
 * Shows an acknowledgement of receipt in JustificanteFragment, given either a whole
 * SolicitudTramite or only a positive procedure id; with neither, only the toolbar shows.
 * hasTramite records the first case and makes back open MenuActivity instead of simply closing.
 * When ackShown is set, back first pops the fragment stack and restores the title.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.mobile.common.base.sede.R;
import app.sede.callbacks.DownloadActivityBase;
import app.folder.fragments.JustificanteFragment;
import app.util.AppUtils;

import com.valnomex.esigna.mobile.sede.model.objects.SolicitudTramite;

public class JustificanteActivity extends DownloadActivityBase {
	
	public Menu menu;
	public SolicitudTramite tramite;
	/**
	 * -1 when the extra is absent; only values above 0 load the fragment by id.
	 */
	public int idTmt; //Id del trámite
	public boolean hasTramite = false;
	public boolean ackShown = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_base_fragment);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.fondo_principal)));

        Intent intent = getIntent();
        idTmt = intent.getIntExtra("idTmt", -1);


        tramite = (SolicitudTramite) intent.getSerializableExtra("tramite");
        if(tramite != null){
        	hasTramite = true;

            AppUtils.setupToolbar(this, getString(R.string.acuse_recibo), true);

            Bundle args = new Bundle();
			args.putSerializable("tramite", tramite);
			
			Fragment f = new JustificanteFragment();
			f.setArguments(args);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.container, f, "justificante");
			// commitAllowingStateLoss lets the transaction run even if state was already saved, at
			// the cost of it possibly being lost on restore.
			ft.commitAllowingStateLoss();

        }else if(idTmt > 0){
            AppUtils.setupToolbar(this, getString(R.string.acuse_recibo), true);

			Bundle args = new Bundle();
			args.putInt("idTmt", idTmt);
			
			Fragment f = new JustificanteFragment();
			f.setArguments(args);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.container, f, "justificante");
			ft.commitAllowingStateLoss();

        }else
        {
            AppUtils.setupToolbar(this, getString(R.string.acuse_recibo), true);
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_justificante, menu);
		
		// The continue item starts hidden.
		if (this.menu != null) {
			MenuItem item = this.menu.findItem(R.id.action_continuar);
			if (item != null) {
				item.setVisible(false);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// Home is not consumed here: after onBackPressed the call still reaches the superclass
		// handler.
		if (id == android.R.id.home) {
			this.onBackPressed();
		}else if(id == R.id.action_continuar){
			// When no request was passed in, it is read from the fragment tagged justificante. If
			// that is also null, an error toast shows.
			if(tramite == null)
			{
                JustificanteFragment j = (JustificanteFragment) getSupportFragmentManager()
                        .findFragmentByTag("justificante");
                tramite = j.solicitud;
                if(tramite == null)
                {
                    Toast.makeText(this, R.string.error_creando_borrador, Toast.LENGTH_SHORT).show();
                }
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void goBack() {
		// The order matters: a shown acknowledgement is undone first, and only then does
		// hasTramite decide between opening the menu and simply finishing.
		if(ackShown)
		{
			//Restaurar el título y volver atrás en la pila de fragmentos
			setTitle(getString(R.string.acuse_recibo));
			ackShown = false;
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.popBackStack();
		}
		else if(hasTramite)
		{
			Intent i = new Intent(getApplicationContext(), MenuActivity.class);
			this.startActivity(i);
			finish();
		}else
		{
			finish();
		}
	}
}
