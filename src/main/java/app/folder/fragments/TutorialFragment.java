/*
 * Runs a swipeable tutorial made of a ViewPager of pages, a row of dot indicators and a skip/exit
 * button. onCreateView reads the page count from an integer resource into the static numPaginas.
 * Both the pager adapter's getCount and updateIndicators read that count, so it is set before the
 * adapter is attached. Each page is a TutorialPageFragment that derives its title, description and
 * image from its 0-based position, and can load the image from the server. Tapping the button
 * stores "primera_vez" as false and replaces the host activity with MenuActivity.
 */
package app.folder.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.ConfigColors;
import com.valnomex.esigna.mobile.sede.model.objects.ServerConfig;
import com.valnomex.esigna.mobile.sede.views.activities.MenuActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.util.AppUtils;
import app.resources.DrawableResources;
import app.resources.IntegerResources;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.TutorialPageTransformer;

public class TutorialFragment extends Fragment {

    /**
     * Static so the static nested adapter can read it. It is shared by every instance, so the most
     * recently created view sets the count for all of them.
     */
    public static int numPaginas;

    /**
     * One indicator per page in page order; updateIndicators treats the list index as the page
     * index.
     */
    public ArrayList<TextView> indicadores;
    public TextView omitirBtn;

    public TutorialFragment() {
        indicadores = new ArrayList<TextView>();
    }

    /**
     * Gives the selected dot the filled glyph at full scale and every other dot the open glyph at
     * 0.8 scale. The text comparison skips dots already in the right state, so they are not
     * animated again. With 4 pages, selecting index 3 switches the button text from skip to exit.
     */
    public final void updateIndicators(int selected) {
        for (int i = 0; i < indicadores.size(); i++) {
            TextView txt = indicadores.get(i);
            if (i == selected) {
                if (!txt.getText().toString().equals(getString(StringIds.fa_dot))) {
                    txt.setText(StringIds.fa_dot);
                    txt.animate().scaleX(1);
                    txt.animate().scaleY(1);
                }
            } else {
                if (!txt.getText().toString().equals(getString(StringIds.fa_dot_open))) {
                    txt.setText(StringIds.fa_dot_open);
                    txt.animate().scaleX(0.8f);
                    txt.animate().scaleY(0.8f);
                }
            }
        }
        if (selected == (numPaginas - 1)) {
            omitirBtn.setText(StringIds.salir_tutorial);
        } else {
            omitirBtn.setText(StringIds.omitir_tutorial);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutIds.fragment_primera_vez, container, false);

        if(isAdded()) {

            int pantallas = getResources().getInteger(IntegerResources.numero_pantallas_tuto);
            // Writes the shared static under the class lock.
            synchronized (TutorialFragment.class) {
                numPaginas = pantallas;
            }

            // Text and background colors come from the server config's colors through
            // ConfigColors, and each page fragment resolves the text color again the same way.
            ServerConfig serverConfig = AppUtils.getServerConfig(getContext());

            int tutoTextColor = ConfigColors.getTutoTextOrDefault(this.getContext(), serverConfig.getColors());
            int tutoBgColor = ConfigColors.getTutoBgOrDefault(this.getContext(), serverConfig.getColors());

            rootView.findViewById(ViewIds.container).setBackgroundColor(tutoBgColor);

            // Recreated here so that a second onCreateView does not append to the indicators from
            // an earlier view.
            indicadores = new ArrayList<TextView>();

            omitirBtn = rootView.findViewById(ViewIds.omitir);
            omitirBtn.setTextColor(tutoTextColor);

            LinearLayout linLayInd = rootView.findViewById(ViewIds.indicator);
            // Builds one dot per page with the icon typeface, a quarter margin on each side and
            // 10sp text. The glyph itself is set afterwards by updateIndicators.
            for (int i = 0; i < numPaginas; i++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                int px = (int)getActivity().getResources().getDimension(app.resources.DimenIds.quarter_margin);
                layoutParams.setMargins(px, 0, px, 0);
                TextView txt = new TextView(getActivity());
                txt.setLayoutParams(layoutParams);
                txt.setTypeface(Statics.getTypeface(getActivity(), getContext().getString(StringIds.typeface_fontawesome)));
                txt.setGravity(Gravity.CENTER);
                txt.setTextColor(tutoTextColor);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

                linLayInd.addView(txt);
                indicadores.add(txt);
            }

            // Page 0 is shown first, and no page-change event fires for it, so its dot is filled
            // here.
            updateIndicators(0);

            ViewPager viewPager = rootView.findViewById(ViewIds.pager);
            // FragmentStatePagerAdapter destroys off-screen page fragments and keeps only their
            // saved state, so pages are rebuilt through getItem as the user swipes.
            TutorialPagerAdapter tutorialPagerAdapter = new TutorialPagerAdapter(getFragmentManager());
            viewPager.setAdapter(tutorialPagerAdapter);
            viewPager.setPageTransformer(true, new TutorialPageTransformer());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    updateIndicators(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageScrollStateChanged(int state) {}
            });

            omitirBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final SharedPreferences.Editor prefsEditor = Statics.getPrefsEditor(getActivity());
                    // Clears "primera_vez" before navigating; apply() saves in the background
                    // without blocking the click.
                    prefsEditor.putBoolean("primera_vez", false).apply();
                    finishToMenu();
                }
            });

        }

        return rootView;

    }

    /**
     * Finishing the host activity after starting MenuActivity keeps Back from returning to the
     * tutorial.
     */
    private void finishToMenu() {
        startActivity(new Intent(getActivity(), MenuActivity.class));
        getActivity().finish();
    }

    public static class TutorialPagerAdapter extends FragmentStatePagerAdapter {
        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * One TutorialPageFragment per page, told its 0-based index through "position".
         */
        @Override
        public Fragment getItem(int position) {
            TutorialPageFragment fragment = new TutorialPageFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("position", position);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getCount() {
            // Reads the shared static, so it reports the page count set by the last onCreateView.
            return numPaginas;
        }
    }

    public static class TutorialPageFragment extends Fragment {
        public View rootView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            this.rootView = inflater.inflate(LayoutIds.fragment_pagina_tutorial, container, false);

            int sectionNumber = getArguments().getInt("position");

            Resources resources = getResources();
            // Resource names are 1-based. Position 0 looks up the strings tuto1_tit and tuto1_desc
            // and the drawable tuto1.
            int idTitulo = resources.getIdentifier("tuto" + (sectionNumber+1) + "_tit",
                    "string", this.getActivity().getPackageName());
            int idDesc = getResources().getIdentifier("tuto" + (sectionNumber+1) + "_desc",
                    "string", this.getActivity().getPackageName());
            int idImg = getResources().getIdentifier("tuto" + (sectionNumber+1),
                    "drawable", this.getActivity().getPackageName());
            // getIdentifier returns 0 when no resource of that name exists, and a missing image
            // then falls back to the placeholder drawable.
            if (idImg == 0) {
                idImg = DrawableResources.tuto_placeholder;
            }


            ServerConfig serverConfig = AppUtils.getServerConfig(getContext());

            int tutoTextColor = ConfigColors.getTutoTextOrDefault(this.getContext(), serverConfig.getColors());

            TextView cabecera = rootView.findViewById(ViewIds.cabecera);
            cabecera.setText(idTitulo);
            cabecera.setTextColor(tutoTextColor);
            TextView desc = rootView.findViewById(ViewIds.descripcion);
            desc.setText(idDesc);
            desc.setTextColor(tutoTextColor);
            ImageView img = rootView.findViewById(ViewIds.imagen);

            // When this boolean resource is true, the URL is the server base, then
            // tuto_img_base_url, then "tuto" plus the page number and ".png". Page index 1, for
            // example, yields ".../tuto2.png", and the local or placeholder drawable is shown if
            // loading fails.
            if(getContext().getResources().getBoolean(app.resources.BoolResources.tuto_imgs_from_server)) {
                final String url = AppUtils.getServerConfig(getContext()).getUrlServer()
                        .concat(getString(StringIds.tuto_img_base_url))
                        .concat("tuto").concat(String.valueOf(sectionNumber+1)).concat(".png");

                Picasso.with(getActivity())
                        .load(url)
                        .error(idImg)
                        .into(img);
            } else {
                // Otherwise the local or placeholder drawable is also loaded through Picasso, with
                // no error fallback.
                Picasso.with(getActivity()).load(idImg).into(img);
            }


            return rootView;
        }
    }


}
