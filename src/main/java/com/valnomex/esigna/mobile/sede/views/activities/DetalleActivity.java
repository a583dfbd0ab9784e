/*
 * Shows a procedure (Tramite) from the "tramite" extra in TramiteDetailFragment, and adds tabs for
 * its fee and document forms when their ids are non-zero. The iniciar menu action starts the
 * procedure by one of four routes: a non-empty external URL confirmed through
 * ExternalProcedureDialog; security "2", which either shows an anonymous notice or creates a draft
 * that is anonymous when no user is stored; security "1"; or any other value, which needs
 * certificate signing and a card session. The last two routes go through startTramite, which
 * always creates a non-anonymous draft. handleResponse forwards any non-null result intent, tagged
 * with ORIGEN_TRAMITES, and finishes this activity.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.certificate.CardSigner;
import app.resources.BoolResources;
import app.resources.DrawableResources;
import app.resources.LayoutIds;
import app.resources.MenuResources;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.download.CreateBorradorDialog;
import app.sede.callbacks.ExternalLinkLauncher;
import app.sede.callbacks.NetworkActivity;
import app.sede.callbacks.TramiteStarter;
import app.legal.dialog.AnonymousNoticeDialog;
import app.legal.dialog.ExternalProcedureDialog;
import app.legal.dialog.LegalWarningDialog;
import app.folder.fragments.TramiteDetailFragment;
import app.util.AppHelper;
import app.util.callback.ResponseHandler;

import com.google.android.material.tabs.TabLayout;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.model.objects.Tramite;
import com.valnomex.esigna.mobile.sede.views.fragments.GeneradorFormularioFragment;

import retrofit.client.Response;

public class DetalleActivity extends NetworkActivity implements ResponseHandler, TabLayout.OnTabSelectedListener {

    public Tramite tramite;
    public Menu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_detail);


        getWindow().setBackgroundDrawable(null);

        // Without the extra, only a toolbar with the generic title is set up; no fragment, tabs or
        // menu items are added.
        this.tramite = (Tramite) getIntent().getSerializableExtra("tramite");

        if (this.tramite == null) {
            String title = getString(StringIds.menu_tramites);
            AppUtils.setupToolbar(this, title, true);
            return;
        } else {
            AppUtils.setupToolbar(this, tramite.getTitle(), true);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(ViewIds.container, TramiteDetailFragment.newInstance(tramite), "detalle");
            fragmentTransaction.commit();//commit

            // this.menu is set only in onCreateOptionsMenu, so this inflate runs only if that has
            // already happened. Otherwise the menu comes from onCreateOptionsMenu, which checks
            // presentation flag index 4 instead of canBeMadeOnline.
            if (this.tramite.canBeMadeOnline() && this.menu != null) {
                getMenuInflater().inflate(MenuResources.menu_tramite, this.menu);
            }
        }

        int idFormTasas = tramite.getIdFormTasas();
        int idFormDocs = tramite.getIdFormDocuments();

        TabLayout tabLayout = findViewById(ViewIds.tabs);

        // The information tab (tag 0) is always added first, then the fee tab (tag 1) and the
        // document tab (tag 2) when their form ids are non-zero; for example idFormTasas 5 and
        // idFormDocs 0 give two tabs, tagged 0 and 1.
        if (idFormTasas == 0 && idFormDocs == 0) {
            tabLayout.setVisibility(View.GONE);
        } else {
            TabLayout.Tab tab = tabLayout.newTab().setIcon(DrawableResources.ic_information_outline_white_36dp).setTag(0);
            tabLayout.addTab(tab);

            if (idFormTasas != 0) {
                tab = tabLayout.newTab().setIcon(DrawableResources.ic_credit_card_white_36dp).setTag(1);
                tabLayout.addTab(tab);

            }

            if (idFormDocs != 0) {
                tab = tabLayout.newTab().setIcon(DrawableResources.ic_file_white_36dp).setTag(2);
                tabLayout.addTab(tab);
            }

            tabLayout.setOnTabSelectedListener(this);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;

        // The menu is inflated only when the procedure exists and element 4 of its presentation
        // flags is true.
        if (this.tramite != null && this.tramite.getPresentacionTramite()[4]) {
            getMenuInflater().inflate(MenuResources.menu_tramite, menu);
        }

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.action_iniciar) {
            if (this.tramite != null) {

                String externalUrl = tramite.getExternalUrl();

                // An external URL takes precedence over the security value, so such a procedure
                // never creates a draft here.
                if ((externalUrl != null) && !externalUrl.isEmpty()) {
                    ExternalLinkLauncher listener =  new ExternalLinkLauncher(this);
                    ExternalProcedureDialog dialog = new ExternalProcedureDialog();
                    dialog.listener = listener;
                    dialog.show(getSupportFragmentManager(), "LegalWarningDialogFragment");
                } else {
                    String security = tramite.getSecurity();

                    //Anonimo?
                    switch (security) {
                        case "2":
                            // The bool resource chooses between showing the anonymous notice,
                            // which receives the procedure id as "idTmt", and creating the draft
                            // directly.
                            if (getApplicationContext().getResources().getBoolean(BoolResources.show_anonymous_dialog)) {
                                int idTramite = this.tramite.getId();
                                AnonymousNoticeDialog anonymousDialog = new AnonymousNoticeDialog();
                                Bundle arguments = new Bundle();
                                arguments.putInt("idTmt", idTramite);
                                anonymousDialog.setArguments(arguments);
                                anonymousDialog.show(getSupportFragmentManager(), "borrador_anonimo_dialog");
                            } else {
                                // The draft is anonymous exactly when AppUtils.hasUser returns false.
                                boolean isAnonymous = !AppUtils.hasUser(getApplicationContext());

                                int idTramite = this.tramite.getId();

                                // When the legal warning is enabled, TramiteStarter creates the
                                // draft after the warning; otherwise the draft is created at once
                                // with the same anonymous flag.
                                if (AppHelper.isLegalWarningEnabled(getApplicationContext())) {
                                    TramiteStarter listener = new TramiteStarter(this, isAnonymous, idTramite);
                                    LegalWarningDialog.create(listener).show(getSupportFragmentManager(), "LegalWarningDialogFragment");
                                } else {
                                    new CreateBorradorDialog(isAnonymous, this, idTramite, this);
                                }
                            }
                            break;
                        case "1":
                            startTramite();
                            break;
                        default:
                            Context context = getApplicationContext();

                            if (AppHelper.isCertificateSigningAllowed(context)) {
                                CardSigner cardSigner = Statics.initCertificates(this);

                                // A signer without a card session leads only to a toast asking to
                                // configure the certificate.
                                if (cardSigner.getCardSession() != null) {
                                    startTramite();
                                } else {
                                    Toast.makeText(this, StringIds.necesita_configurar_certificado, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, StringIds.solo_con_certificado, Toast.LENGTH_SHORT).show();
                            }

                            break;
                    }
                }
            }

            // The start action is always consumed, even when there is no procedure.
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean handleResponse(Intent response, Response responseHttp, String message) {
        if (response != null) {
            response.putExtra("origen", Borrador.ORIGEN_TRAMITES);
            startActivity(response);
            finish();

            return true;
        }

        return false;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tag set when the tab was created picks the content: 1 shows the fee form and 2 the
        // document form, both committed allowing state loss; any other tag restores the detail
        // fragment.
        int tag = (int) tab.getTag();

        Fragment fragment;
        FragmentTransaction transaction;
        switch (tag) {
            case 1:
                fragment = GeneradorFormularioFragment.newInstance(7, String.valueOf(tramite.getIdFormTasas()));
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(ViewIds.container, fragment, "GeneradorFormularioFragment");
                transaction.commitAllowingStateLoss();
                break;
            case 2://documentos
                fragment = GeneradorFormularioFragment.newInstance(7, String.valueOf(tramite.getIdFormDocuments()));

                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(ViewIds.container, fragment, "GeneradorFormularioFragment");
                transaction.commitAllowingStateLoss();
                break;
            default:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(ViewIds.container, TramiteDetailFragment.newInstance(tramite), "detalle");
                transaction.commit();//commit
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Always creates a non-anonymous draft, with this activity as the handler; when the legal
     * warning is enabled, the draft is created only from the warning's perform callback.
     */
    public final void startTramite() {
        if (AppHelper.isLegalWarningEnabled(getApplicationContext())) {
            LegalWarningDialog.LegalWarningListener listener = new LegalWarningDialog.LegalWarningListener() {
                @Override
                public void perform(Activity activity) {
                    new CreateBorradorDialog(false, DetalleActivity.this, tramite.getId(), DetalleActivity.this);
                }
            };
                    LegalWarningDialog.create(listener)
                            .show(getSupportFragmentManager(), "LegalWarningDialogFragment");
        } else {
            new CreateBorradorDialog(false, this, this.tramite.getId(), this);
        }
    }
}
