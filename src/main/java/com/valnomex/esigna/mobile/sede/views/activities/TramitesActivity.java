/*
 * Screen listing procedures (tramites): it opens on the category list and swaps in a procedure
 * list as the user types or searches, both in the same container. The categoria field decides what
 * back does: with a category set, back returns to the categories, otherwise it closes the screen.
 * The type extra, kept in typeMode, picks the toolbar title and is passed to both fragments. A
 * chosen procedure comes back through onActivityResult and opens a CreateBorradorDialog, and the
 * intent that dialog produces is started by handleResponse with the procedures origin.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.download.CreateBorradorDialog;
import app.sede.callbacks.NetworkActivity;
import app.sede.callbacks.SearchEditorListener;
import app.sede.callbacks.TramitesClickListener;
import app.folder.fragments.CategoryListFragment;
import app.folder.fragments.TramiteListFragment;
import app.util.AppUtils;
import app.util.callback.ResponseHandler;

import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.model.objects.ConfigColors;
import com.valnomex.esigna.mobile.sede.model.objects.ServerConfig;

import retrofit.client.Response;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Pantalla de trámites. Muestra las categorías de trámites y permite buscar trámites.
 */
public class TramitesActivity extends NetworkActivity implements ResponseHandler {

    /**
     * Read once from the "type" extra in onCreate.
     */
    public boolean typeMode;
    public EditText searchField;

    /**
     * Null means the categories are showing; a non-null value changes back navigation and lets an
     * empty search keep the list open.
     */
    public String categoria;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 7001 with RESULT_OK and a positive "idTmt" opens the draft dialog; a
        // missing extra reads as 0 and is ignored.
        if (requestCode == 7001 && resultCode == Activity.RESULT_OK
                && data != null) {
            int idTmt = data.getIntExtra("idTmt", 0);
            if (idTmt > 0) {
                // This activity is passed both as the screen and as the ResponseHandler that gets
                // the result.
                new CreateBorradorDialog(false, this, idTmt, this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (categoria != null) {
            // Clearing the category before showing the categories means a second back finishes the
            // activity.
            categoria = null;
            showCategories();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_tramites);

        getWindow().setBackgroundDrawable(null);

        typeMode = getIntent().getBooleanExtra("type", false);
        if (typeMode) {
            AppUtils.setupToolbar(this, getString(StringIds.menu_tramites), true);
        } else {
            AppUtils.setupToolbar(this, getString(StringIds.menu_tramites2), true);
        }

        Context context = getApplicationContext();
        ServerConfig config = AppUtils.getServerConfig(context);

        // Icon tint from the server config colors, or a default; only the search icon uses it.
        final int tintColor = ConfigColors.getIconsOrDefault(context, config.getColors());

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        searchField = findViewById(ViewIds.buscar);
        TextView searchBtn = findViewById(ViewIds.iconoBuscar);
        searchBtn.setTextColor(tintColor);
        // Typing, the keyboard action and the search icon all lead to search; the watcher reacts
        // only at zero or at three or more characters.
        searchField.addTextChangedListener(searchWatcher);
        searchField.setOnEditorActionListener(new SearchEditorListener(this));
        searchBtn.setOnClickListener(new TramitesClickListener(this));

        showCategories();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves exactly like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Filtra la lista de trámites; sin filtro ni categoría vuelve a mostrar las categorías.
     */
    public void search(String filter) {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // An empty filter with no category returns to the categories; an empty filter inside a
        // category falls through and passes the empty filter to the list.
        if (filter == null || filter.isEmpty()) {
            if (categoria == null) {
                showCategories();
                return;
            }
        }

        TramiteListFragment tramiteList = (TramiteListFragment) getSupportFragmentManager()
                .findFragmentByTag("lista_tramites");
        // A visible list is filtered in place; otherwise a new list fragment for the current
        // category, filter and typeMode replaces whatever is in the container.
        if (tramiteList != null
                && tramiteList.isAdded() && tramiteList.isVisible()) {
            tramiteList.filter(filter);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            ft.replace(ViewIds.container, TramiteListFragment.newInstance(
                    categoria,
                    filter,
                    typeMode), "lista_tramites");
            ft.commit();
        }
    }

    public TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Worked case: typing "a" and then "ab" does nothing, "abc" searches, and deleting
            // back to empty calls search("") with the rule above.
            if (s.length() == 0) {
                search("");
            } else if (s.length() >= 3) {
                search(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public final void showCategories() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace keeps a single fragment in the container; after it, the "lista_tramites" lookup
        // in search finds nothing and a new list is built.
        ft.replace(ViewIds.container, new CategoryListFragment(
                this.typeMode), "categorias_tramite");
        ft.commit();
    }

    @Override
    public boolean handleResponse(Intent intent, Response response, String tag) {
        // A null intent means there is nothing to open, and false is returned to the caller.
        if (intent != null) {
            intent.putExtra("origen", Borrador.ORIGEN_TRAMITES);
            TramitesActivity.this.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

}
