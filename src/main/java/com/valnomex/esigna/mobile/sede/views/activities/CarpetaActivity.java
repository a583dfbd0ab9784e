/*
 * Shows the folder screen. It uses the shared fragment-container layout, the main background
 * colour and a toolbar titled with the folder menu string, then places a new FolderFragment in the
 * container under the tag "carpeta".
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import lib.mobile.app.base.core.ColorResources;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.AppUtils;
import app.sede.callbacks.NetworkActivity;
import app.folder.fragments.FolderFragment;

public class CarpetaActivity extends NetworkActivity
{
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(LayoutIds.activity_base_fragment);

      getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorResources.fondo_principal)));

      AppUtils.setupToolbar(this, getString(StringIds.menu_carpeta), true);

      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();

      // A new fragment replaces whatever is in the container on every onCreate, including
      // recreation after a configuration change.
      FolderFragment carpetaFragment = new FolderFragment();

      ft.replace(ViewIds.container, carpetaFragment, "carpeta");
      ft.commit();
   }
}
