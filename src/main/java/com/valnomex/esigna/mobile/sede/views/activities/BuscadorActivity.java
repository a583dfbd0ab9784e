/*
 * Runs a tramite search from an ACTION_SEARCH intent and shows the outcome in one of three panels:
 * loading, result container or info. handleSearchIntent shows loading, then calls either the
 * authenticated REST search or the anonymous one. The authenticated search's SearchCallback may
 * refresh the token through ReauthListener and then call retrySearch. A found result goes to
 * openResult, which either opens JustificanteActivity or loads a form fragment into the container.
 * Failures end in showErrorInfo, and onCreate binds the panels before the first intent is handled.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import app.util.AppUtils;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.resources.BoolResources;
import lib.mobile.app.base.core.ColorResources;
import app.resources.LayoutIds;
import app.resources.MenuResources;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.AppHelper;
import app.sede.callbacks.DownloadActivityBase;

import com.valnomex.esigna.mobile.sede.model.objects.SolicitudTramite;
import com.valnomex.esigna.mobile.sede.model.objects.Tramite;
import com.valnomex.esigna.mobile.sede.views.fragments.GeneradorFormularioFragment;

public class BuscadorActivity extends DownloadActivityBase
{
   /**
    * Loading, result container and info/error panels; handleSearchIntent, showErrorInfo and
    * openResult switch their visibility.
    */
   public View loadingView;
   public View containerView;
   public View infoView;

   public TextView infoIcon;
   public TextView infoText;

   /**
    * Acts only on ACTION_SEARCH intents; any other intent, including a launch with no query,
    * leaves the panels as they are.
    */
   public final void handleSearchIntent(Intent intent)
   {
      if (Intent.ACTION_SEARCH.equals(intent.getAction()))
      {
         // Info and container are hidden before the request, so an earlier error or result is not
         // visible while the new search runs.
         infoView.setVisibility(View.GONE);
         containerView.setVisibility(View.GONE);
         loadingView.setVisibility(View.VISIBLE);

         String query = intent.getStringExtra(SearchManager.QUERY);

         // When AppUtils.hasUser returns true, the search goes through searchTramite with the token
         // and user id from AppUtils. Otherwise the anonymous search is used, which needs neither.
         if (AppUtils.hasUser(getApplicationContext()))
         {
            String accessToken = AppUtils.getAccessToken(getApplicationContext());
            int userId = AppUtils.getUserId(getApplicationContext());

            searchTramite(accessToken, userId, query);
         }
         else
         {
            // Anonymous search takes the same fixed "numReg" and "es" arguments as searchTramite,
            // but a different callback class that is built from the activity alone.
            AppUtils.getRestService(getApplicationContext()).searchSolicitudTramiteAnonimo("numReg", query, "es", new app.sede.callbacks.SearchCallback(this));
         }
      }
   }

   /**
    * Shared error state. The infoIcon view shows the close icon here, not a loading state.
    */
   public final void showErrorInfo()
   {
      infoView.setVisibility(View.VISIBLE);
      containerView.setVisibility(View.GONE);
      loadingView.setVisibility(View.GONE);

      infoIcon.setText(StringIds.icon_close);
      infoText.setText(StringIds.error_buscar_tramite);
   }

   /**
    * Static entry that SearchCallback and ReauthListener use to show the error panel on the
    * activity they hold.
    */
   public static void handleSearchFailure(final BuscadorActivity activity)
   {
      activity.showErrorInfo();
   }

   /**
    * Called by ReauthListener with a refreshed token. It repeats the authenticated search with the
    * same user id and query and builds a new SearchCallback, so a second 401 requests a token
    * again.
    */
   public static void retrySearch(final BuscadorActivity activity, String accessToken, int userId, String query)
   {
      activity.searchTramite(accessToken, userId, query);
   }

   public final void searchTramite(String accessToken, int userId, String query)
   {
      // The callback keeps userId and query so ReauthListener can repeat this exact request after
      // a 401.
      AppUtils.getRestService(getApplicationContext()).searchSolicitudTramite(accessToken, userId, "numReg", query, "es", new SearchCallback(this, userId, query));
   }

   /**
    * Looks up the Tramite by the result's idTmt; if none is found, the error panel is shown
    * instead of a result.
    */
   public static void openResult(final BuscadorActivity activity, SolicitudTramite result, String esTodos)
   {
      final String idSolicitud = String.valueOf(result.getId());

      final Tramite tramite = AppHelper.findTramiteById(activity.getApplicationContext(), result.getIdTmt());

      if (tramite != null)
      {
         // The searchType_Form boolean resource chooses the outcome: false opens
         // JustificanteActivity and closes the search, true shows the tramite's form inside this
         // activity.
         if (!activity.getResources().getBoolean(BoolResources.searchType_Form))
         {
            Intent intent = new Intent(activity.getApplicationContext(), JustificanteActivity.class);
            intent.putExtra("tramite", result);
            intent.putExtra("idTmt", tramite.getId());
            activity.startActivity(intent);
            activity.finish();
         }
         else
         {
            String idForm = String.valueOf(tramite.getIdForm());

            activity.containerView.setVisibility(View.VISIBLE);

            // idSolicitud and idForm are passed as strings; esTodos is whatever the caller gave,
            // which is "false" from SearchCallback.
            GeneradorFormularioFragment generadorFormularioFragment = GeneradorFormularioFragment.newInstance(4, idSolicitud, idForm, esTodos);

            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            ft.replace(ViewIds.container, generadorFormularioFragment, "GeneradorFormularioFragment");
            // This runs from a network callback that can arrive after the activity saved its
            // state; commit() would throw IllegalStateException then, so the state-loss variant is
            // used.
            ft.commitAllowingStateLoss();
         }
      }
      else
      {
         activity.showErrorInfo();
      }
   }

   /**
    * A search intent delivered to this existing instance gets the same handling as the launching
    * intent.
    */
   @Override
   public void onNewIntent(Intent intent)
   {
      super.onNewIntent(intent);

      handleSearchIntent(intent);
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(LayoutIds.activity_buscador);

      getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorResources.fondo_principal)));

      AppUtils.setupToolbar(this, getString(StringIds.menu_buscar_tramite), true);

      // Views must be bound before handleSearchIntent below, which sets their visibility.
      loadingView = findViewById(ViewIds.loading);
      containerView = findViewById(ViewIds.container);
      infoView = findViewById(ViewIds.info);

      infoIcon = findViewById(ViewIds.infoIcon);
      infoText = findViewById(ViewIds.infoText);

      handleSearchIntent(getIntent());
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      getMenuInflater().inflate(MenuResources.menu_buscador, menu);

      // Links the SearchView to this activity's searchable configuration, so submitting a query
      // sends an ACTION_SEARCH intent as that configuration defines.
      SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
      MenuItem searchItem = menu.findItem(ViewIds.search);
      SearchView searchView = (SearchView) searchItem.getActionView();
      searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      // The toolbar's up button acts as back; the item is still passed to the superclass
      // afterwards.
      if (item.getItemId() == android.R.id.home)
         onBackPressed();

      return super.onOptionsItemSelected(item);
   }

   /**
    * The base class's back action is answered by closing this screen.
    */
   @Override public void goBack()
   {
      finish();
   }
}
