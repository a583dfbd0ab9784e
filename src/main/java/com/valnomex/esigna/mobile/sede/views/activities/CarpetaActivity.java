package com.valnomex.esigna.mobile.sede.views.activities;

import a.j.d.a_2;
import a.j.d.b0;
import a.j.d.k0;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import lib.mobile.app.base.core.ColorResources;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import lib.mobile.app.base.core.helpers.AppUtils;
import lib.mobile.app.base.core.views.activities.SedeActivityBase;
import app.folder.fragments.FolderFragment;

/**
 * Hosts a FolderFragment in the shared fragment layout, under the tag "carpeta".
 */
public class CarpetaActivity extends SedeActivityBase
{
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(LayoutIds.activity_base_fragment);

      getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorResources.fondo_principal)));

      AppUtils.setupToolbar(this, getString(StringIds.menu_carpeta), true);

      b0 fm = o();
      k0 ft = new a_2(fm);

      FolderFragment carpetaFragment = new FolderFragment();

      // The fragment is placed on every onCreate, into the container of activity_base_fragment.
      ft.i(ViewIds.container, carpetaFragment, "carpeta");
      ft.d();
   }
}
