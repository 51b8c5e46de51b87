/*
 * Lets the user choose a depot category, a source depot and a date, and saves each choice as a
 * configuration entry through TransfertFunction. onCreate loads the active user and that user's
 * clinic, whose URL is the base for both GET requests. It fills the date field from the stored
 * "date" entry and requests the category list. If a category code is already stored, it also
 * requests the source depot. Picking a category stores "catDep" and "descDep", then requests the
 * source depot again, whose response stores "depotSource" and "dateSource". The return button
 * closes the screen only once "catDep" is non-empty.
 */
package com.ixsalin.clinisys.transfert.pharmacie.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.dao.CliniqueDAO;
import com.ixsalin.clinisys.transfert.pharmacie.dao.UserDAO;
import com.ixsalin.clinisys.transfert.pharmacie.helper.Alerte;
import com.ixsalin.clinisys.transfert.pharmacie.helper.KeyboardUtil;
import com.ixsalin.clinisys.transfert.pharmacie.helper.TransfertFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.VolleyFunction;
import com.ixsalin.clinisys.transfert.pharmacie.model.CategorieDepot;
import com.ixsalin.clinisys.transfert.pharmacie.model.Clinique;
import com.ixsalin.clinisys.transfert.pharmacie.model.Configuration;
import com.ixsalin.clinisys.transfert.pharmacie.model.DepotSrouce;
import com.ixsalin.clinisys.transfert.pharmacie.model.User;
import com.ixsalin.clinisys.transfert.pharmacie.webservice.REST;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParametrageActivity extends AppCompatActivity {

    final Gson gson = new Gson();
    Clinique clinique = new Clinique();
    User user = new User();

    /**
     * Rebuilt on each source-depot response, in the same order as the spinner items, so a spinner
     * position indexes straight into it.
     */
    ArrayList<DepotSrouce> depotSrouces = new ArrayList<>();
    /**
     * Replaced by each category response and then given one extra default entry; spinner positions
     * index straight into it.
     */
    ArrayList<CategorieDepot> categorieDepots = new ArrayList<>();
    String TAG = "ParametrageActivityTAG";
    View btnReturn;
    MaterialSpinner spnCatDep;
    EditText txtdate;
    Calendar calendar;
    MaterialSpinner spnSourceDep;
    CliniqueDAO cliniqueDAO;
    UserDAO userDAO;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parametrage);

        // Must run before getDateFromPreference and the listener setup below, because both use
        // txtdate.
        setupView();
        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());
        // The clinic is looked up by the active user's codeCli, so the user must be loaded first;
        // both must be set before any request is built from clinique.getUrlCli() and
        // user.getToken().
        user = userDAO.getUserActive();
        clinique = cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());
        calendar = Calendar.getInstance();

        // Runs before the TextWatcher is attached, so filling the field from storage does not
        // write the same value straight back.
        getDateFromPreference();
        getListCategorieDepot(true);

        // Fetches the source depot only when a category was saved earlier; with nothing stored,
        // getListDepotSource would show the "choose a category" alert instead.
        if (TransfertFunction.getConfigurationByCode(this, "catDep").getValeur().length() > 0) {
            getListDepotSource();
        }
        txtdate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit saves the whole field text as "date", with no format check, so partial
                // input is stored too.
                Configuration configuration = new Configuration();
                configuration.setCode("date");
                configuration.setValeur(s.toString());
                TransfertFunction.setPreferenceConfigurations(ParametrageActivity.this, configuration);

            }
        });

        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity(v);
            }
        });

    }

    /**
     * Leaving is refused until a category code is stored; otherwise an alert asks the user to
     * choose one and the activity stays open.
     */
    public void finishActivity(View view) {
        if (TransfertFunction.getConfigurationByCode(this, "catDep").getValeur().length() > 0) {
            finish();
        } else {
            Alerte.getAlerte(this, false, getResources().getString(R.string.veuillez_chosir_category_depots));

        }


    }

    public void getDateFromPreference() {
        Configuration configuration = TransfertFunction.getConfigurationByCode(this, "date");
        String date = configuration.getValeur();
        txtdate.setText(date);

    }

    public void getListCategorieDepot(Boolean canBePos) {

        // The query parameter is appended straight after the REST constant; with canBePos true the
        // URL ends in "canBePos=true".
        String url = clinique.getUrlCli() + REST.CATEGORIE_DEPOTS + "canBePos=" + canBePos;
        Log.d(TAG, url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);

                        // Gson parses the body as a JSON array into a new list, which replaces the
                        // previous field value.
                        categorieDepots = gson.fromJson(response, new TypeToken<List<CategorieDepot>>() {
                        }.getType());
                        // Adds one default-constructed entry as the last spinner item, so a list
                        // of 3 categories from the server gives 4 items, with the added entry at
                        // position 3.
                        categorieDepots.add(new CategorieDepot());
                        List<String> items = new ArrayList<>();

                        // Items are added in list order, so spinner position i shows the
                        // designation of categorieDepots.get(i).
                        for (int i = 0; i < categorieDepots.size(); i++) {
                            items.add(categorieDepots.get(i).getDesignationSec());
                        }
                        spnCatDep.setItems(items);

                        // A selection stores the chosen code as "catDep" and its designation as
                        // "descDep". Any exception is caught, so the source-depot request below
                        // still runs.
                        spnCatDep.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                            @Override
                            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                                try {

                                    Configuration configuration = new Configuration();
                                    configuration.setCode("catDep");
                                    configuration.setValeur(categorieDepots.get(position).getCode());
                                    TransfertFunction.setPreferenceConfigurations(ParametrageActivity.this, configuration);
                                    Configuration configurationDesc = new Configuration();
                                    configurationDesc.setCode("descDep");
                                    configurationDesc.setValeur(categorieDepots.get(position).getDesignationSec());
                                    TransfertFunction.setPreferenceConfigurations(ParametrageActivity.this, configurationDesc);


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Fetches the source depot for the category that was just stored.
                                getListDepotSource();
                            }
                        });
                        // Restores the saved category by matching codes case-insensitively. If
                        // several entries match, the last one stays selected; if none match, the
                        // spinner keeps its default selection.
                        String categorieDepotPreference = TransfertFunction.getConfigurationByCode(ParametrageActivity.this, "catDep").getValeur();
                        for (int i = 0; i < categorieDepots.size(); i++) {
                            if (categorieDepots.get(i).getCode().equalsIgnoreCase(categorieDepotPreference)) {
                                spnCatDep.setSelectedIndex(i);
                            }
                        }

                        // Hides the soft keyboard when the spinner is touched. Returning false
                        // leaves the touch unconsumed, so the spinner still opens.
                        spnCatDep.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                KeyboardUtil.hideSoftKeyboard(ParametrageActivity.this);
                                return false;
                            }
                        });

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                // Failures are logged and then passed to VolleyFunction along with the clinic and
                // userDAO.
                VolleyFunction.onErrorMessage(ParametrageActivity.this, getBaseContext(), error, clinique, userDAO);
            }
        }) {

            // Sends the user's auth token
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request sends the active user's token in the x-auth-token header.
                Map<String, String> params = new HashMap<String, String>();
                params.put("x-auth-token", user.getToken());
                return params;
            }
        };
        // Queued on the application-wide queue rather than on one owned by this activity.
        TransfertApplication.getRequestQueue(this).add(stringRequest);
    }

    /**
     * Uses the category code saved in configuration, not the spinner's current position. If none
     * is saved, it shows an alert and sends no request.
     */
    public void getListDepotSource() {
        String categorieDepotPreference = TransfertFunction.getConfigurationByCode(ParametrageActivity.this, "catDep").getValeur();
        if (categorieDepotPreference.length() > 0) {

            // The stored code is inserted as is, without URL encoding; with code "PH" the URL ends
            // in "categorie-depot=PH".
            String url = clinique.getUrlCli() + REST.DEPOT_SOURCE + "categorie-depot=" + categorieDepotPreference;
            Log.d(TAG, url);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            depotSrouces.clear();
                            // The body is parsed as one JSON object, not as an array. The list
                            // therefore always ends up with two entries: the server's depot and a
                            // default-constructed one.
                            DepotSrouce depotSource = gson.fromJson(response, DepotSrouce.class);
                            depotSrouces.add(depotSource);
                            depotSrouces.add(new DepotSrouce());
                            List<String> items = new ArrayList<>();

                            for (int i = 0; i < depotSrouces.size(); i++) {
                                items.add(depotSrouces.get(i).getDesignationSec());

                            }

                            spnSourceDep.setItems(items);
                            // Every response stores the first entry as "depotSource", with its
                            // designation under "dateSource". This overwrites any earlier source
                            // choice before the restore loop below runs.
                            try {
                                Configuration configuration = new Configuration();
                                configuration.setCode("depotSource");
                                configuration.setValeur(depotSrouces.get(0).getCode());
                                TransfertFunction.setPreferenceConfigurations(ParametrageActivity.this, configuration);
                                Configuration configurationDesc = new Configuration();
                                configurationDesc.setCode("dateSource");
                                configurationDesc.setValeur(depotSrouces.get(0).getDesignationSec());
                                TransfertFunction.setPreferenceConfigurations(ParametrageActivity.this, configurationDesc);


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Stores the picked entry under the same two keys that the automatic
                            // store above uses.
                            spnSourceDep.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                                @Override
                                public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                                    try {
                                        Configuration configuration = new Configuration();
                                        configuration.setCode("depotSource");
                                        configuration.setValeur(depotSrouces.get(position).getCode());
                                        TransfertFunction.setPreferenceConfigurations(ParametrageActivity.this, configuration);
                                        Configuration configurationDesc = new Configuration();
                                        configurationDesc.setCode("dateSource");
                                        configurationDesc.setValeur(depotSrouces.get(position).getDesignationSec());
                                        TransfertFunction.setPreferenceConfigurations(ParametrageActivity.this, configurationDesc);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            // The stored value was just set to the first entry's code, so this
                            // loop selects index 0, or a later entry if its code matches
                            // case-insensitively.
                            String depotSourcePreference = TransfertFunction.getConfigurationByCode(ParametrageActivity.this, "depotSource").getValeur();
                            for (int i = 0; i < depotSrouces.size(); i++) {
                                if (depotSrouces.get(i).getCode().equalsIgnoreCase(depotSourcePreference)) {
                                    spnSourceDep.setSelectedIndex(i);
                                }
                            }

                            spnSourceDep.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    KeyboardUtil.hideSoftKeyboard(ParametrageActivity.this);
                                    return false;
                                }
                            });

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Error: " + error.getMessage());
                    VolleyFunction.onErrorMessage(ParametrageActivity.this, getBaseContext(), error, clinique, userDAO);
                }
            }) {

                // Sends the user's auth token
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("x-auth-token", user.getToken());
                    return params;
                }
            };
            TransfertApplication.getRequestQueue(this).add(stringRequest);
        } else {
            Alerte.getAlerte(this, false, getResources().getString(R.string.veuillez_chosir_category_depots));
        }
    }

    /**
     * Binds the views from the layout set in onCreate, so it must run after setContentView.
     */
    public void setupView() {

        btnReturn = findViewById(R.id.btnReturn);
        spnCatDep = (MaterialSpinner) findViewById(R.id.spnCatDep);
        txtdate = (EditText) findViewById(R.id.txtdate);
        spnSourceDep = (MaterialSpinner) findViewById(R.id.spnSourceDep);
        animateView(btnReturn);
    }

    /**
     * Plays one 500 ms full turn of the view around its own centre at constant speed; it runs once
     * and does not repeat.
     */
    public void animateView(View view) {

        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotateAnimation);
    }


}
