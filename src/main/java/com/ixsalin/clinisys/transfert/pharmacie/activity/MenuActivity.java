/*
 * Lets the signed-in user pick a destination depot and a period, then opens the transfer or
 * receipt list for them. onCreate loads the active user and its clinic, whose address and token
 * every request here uses, and fills both dates from Config.CURRENTE_DATE. onResume makes sure a
 * depot category is configured and reloads the depots when it changed; the depot reply sets the
 * depot field and saves its code through setDepot. ouvrirListe then needs two valid dates and a
 * chosen depot, asks the server for the next voucher number and starts the list with it, so the
 * list screens always receive a numbered InitAjout.
 */
package com.ixsalin.clinisys.transfert.pharmacie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.activity.quittance.ListQuittanceActivity;
import com.ixsalin.clinisys.transfert.pharmacie.activity.transfert.ListTransfertActivity;
import com.ixsalin.clinisys.transfert.pharmacie.dao.CliniqueDAO;
import com.ixsalin.clinisys.transfert.pharmacie.dao.UserDAO;
import com.ixsalin.clinisys.transfert.pharmacie.helper.Alerte;
import com.ixsalin.clinisys.transfert.pharmacie.helper.DateFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.TransfertFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.VolleyFunction;
import com.ixsalin.clinisys.transfert.pharmacie.model.Clinique;
import com.ixsalin.clinisys.transfert.pharmacie.model.Configuration;
import com.ixsalin.clinisys.transfert.pharmacie.model.Depot;
import com.ixsalin.clinisys.transfert.pharmacie.model.InitAjout;
import com.ixsalin.clinisys.transfert.pharmacie.model.User;
import com.ixsalin.clinisys.transfert.pharmacie.param.Config;
import com.ixsalin.clinisys.transfert.pharmacie.webservice.REST;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Menu after sign-in: the destination depot (saved as "depot"), the period du/au, then the
 * transfer list or the receipt list, opened with an InitAjout and the chosen Depot; and the
 * settings.
 */
public class MenuActivity extends AppCompatActivity {

    final Gson gson = new Gson();
    final String TAG = "MenuActivityTAG";

    Clinique clinique = new Clinique();
    User user = new User();
    CliniqueDAO cliniqueDAO;
    UserDAO userDAO;

    MaterialSpinner spnDepot;
    EditText txtDu, txtAu;
    View btnDateDu, btnDateAu, btnTransfert, btnQuittance, btnParametrage;

    /**
     * Replaced by each depot reply; its positions match the spinner items built from it, which
     * setDepot relies on.
     */
    ArrayList<Depot> depots = new ArrayList<>();
    /**
     * The chosen destination depot, null until the depots are loaded.
     */
    Depot depot;
    /**
     * Category the depots were loaded for; they are loaded again when the settings change it.
     */
    String catDepot = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        spnDepot = (MaterialSpinner) findViewById(R.id.spnDepot);
        txtDu = (EditText) findViewById(R.id.txtDu);
        txtAu = (EditText) findViewById(R.id.txtAu);
        btnDateDu = findViewById(R.id.btnDateDu);
        btnDateAu = findViewById(R.id.btnDateAu);
        btnTransfert = findViewById(R.id.btnTransfert);
        btnQuittance = findViewById(R.id.btnQuittance);
        btnParametrage = findViewById(R.id.btnParametrage);

        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());
        // The active user's clinic code selects the stored clinic; that clinic's address and the
        // user's token are used by every request of this screen.
        user = userDAO.getUserActive();
        clinique = cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());

        // Both dates start at the server date read at sign-in.
        txtDu.setText(DateFunction.getDate(Config.CURRENTE_DATE));
        txtAu.setText(DateFunction.getDate(Config.CURRENTE_DATE));

        btnDateDu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupDate(txtDu);
            }
        });
        btnDateAu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupDate(txtAu);
            }
        });
        btnTransfert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type string is sent to the counter request; the transfer list is opened with
                // "TR" and the receipt list with "QU".
                ouvrirListe(ListTransfertActivity.class, "TR");
            }
        });
        btnQuittance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ouvrirListe(ListQuittanceActivity.class, "QU");
            }
        });
        btnParametrage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MenuActivity.this, ParametrageActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a saved category the settings open first; on return the depots of the (new)
        // category are loaded.
        String catDep = TransfertFunction.getConfigurationByCode(this, "catDep").getValeur();
        // While no category is saved the depots are never requested, so depot stays null and
        // ouvrirListe refuses to open a list.
        if (catDep.length() == 0) {
            startActivity(new Intent(this, ParametrageActivity.class));
        } else if (!catDep.equals(catDepot)) {
            catDepot = catDep;
            getListDepot(catDep);
        }
    }

    /**
     * GET url/parametrage-achat-core/api/depots?categorie-depot=X: the depots of the category. The
     * saved depot is reselected, else the first one is taken and saved.
     */
    public void getListDepot(String categorieDepot) {
        // The category is appended after REST.DEPOT as it is, without URL encoding.
        String url = clinique.getUrlCli() + REST.DEPOT + "categorie-depot=" + categorieDepot;
        Log.d(TAG, url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        depots = gson.fromJson(response, new TypeToken<List<Depot>>() {
                        }.getType());
                        // Cleared first so that, after an empty reply, no depot of the previous
                        // category is left for ouvrirListe to use.
                        depot = null;
                        List<String> items = new ArrayList<>();
                        // The first depot is the default. The saved code is matched ignoring case
                        // and, if several match, the last one wins: saved "d02" against codes D01,
                        // D02 gives index 1.
                        int selection = 0;
                        String depotPreference = TransfertFunction.getConfigurationByCode(MenuActivity.this, "depot").getValeur();
                        for (int i = 0; i < depots.size(); i++) {
                            items.add(depots.get(i).getDesignationSec());
                            if (depots.get(i).getCode().equalsIgnoreCase(depotPreference)) {
                                selection = i;
                            }
                        }
                        spnDepot.setItems(items);
                        // An empty list gets no selection, so depot stays null.
                        if (depots.size() > 0) {
                            spnDepot.setSelectedIndex(selection);
                            setDepot(selection);
                        }

                        // User picks go through setDepot too, so each choice is also saved as the
                        // preferred depot for the next load.
                        spnDepot.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                            @Override
                            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                                setDepot(position);
                            }
                        });
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                // Loaded again on the next return to this screen.
                catDepot = "";
                // The handler's result is ignored: no fallback alert is shown for this request.
                VolleyFunction.onErrorMessage(MenuActivity.this, getBaseContext(), error, clinique, userDAO);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("x-auth-token", user.getToken());
                return params;
            }
        };
        TransfertApplication.getRequestQueue(this).add(stringRequest);
    }

    /**
     * Takes the depot at the spinner position, which must be within depots, and saves its code in
     * the configuration under Config.CODE_DEP.
     */
    public void setDepot(int position) {
        depot = depots.get(position);
        Configuration configuration = new Configuration();
        configuration.setCode(Config.CODE_DEP);
        configuration.setValeur(depot.getCode());
        TransfertFunction.setPreferenceConfigurations(MenuActivity.this, configuration);
    }

    /**
     * Checks the dates and the depot, then GET url/pharmacie-core/Parametrage/counter?type=TR|QU:
     * the next voucher number as plain text; the list opens with the InitAjout and the Depot.
     */
    public void ouvrirListe(final Class<?> liste, String type) {
        String du = txtDu.getText().toString().trim();
        String au = txtAu.getText().toString().trim();
        // Both fields must pass DateFunction.isDateValid before anything else is checked or
        // requested.
        if (!DateFunction.isDateValid(du) || !DateFunction.isDateValid(au)) {
            Alerte.getAlerte(this, false, getResources().getString(R.string.date_invalide));
            return;
        }
        if (depot == null) {
            Alerte.getAlerte(this, false, getResources().getString(R.string.veuillez_choisir_depot));
            return;
        }
        // Captured now so a spinner change while the counter request runs does not alter the depot
        // the list receives.
        final Depot depotChoisi = depot;
        final InitAjout initAjout = new InitAjout();
        // The voucher date is the server date read at sign-in, not the device clock.
        initAjout.setDate(Config.CURRENTE_DATE);
        initAjout.setDu(DateFunction.convertStringToTimestamp(du));
        // The period includes the whole "au" day (23:59:59).
        initAjout.setAu(DateFunction.convertStringToTimestamp(au) + 86399000L);

        // As with the depot request, the type is appended without URL encoding.
        String url = clinique.getUrlCli() + REST.COUNTER + "type=" + type;
        Log.d(TAG, url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        // Quotes are stripped so a JSON string reply is kept as bare text: a body
                        // "\"TR15\"" becomes TR15.
                        initAjout.setNumbon(response.replace("\"", "").trim());
                        Intent i = new Intent(MenuActivity.this, liste);
                        i.putExtra("InitAjout", initAjout);
                        i.putExtra("Depot", depotChoisi);
                        // Each successful counter reply starts a new list screen; this menu stays
                        // below it.
                        startActivity(i);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                if (!VolleyFunction.onErrorMessage(MenuActivity.this, getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(MenuActivity.this, false, getResources().getString(R.string.veuillez_reesseyer));
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-auth-token", user.getToken());
                headers.put("Accept-Language", "ar");
                return headers;
            }
        };
        TransfertApplication.getRequestQueue(this).add(stringRequest);
    }

    /**
     * Date picker for a date field, starting at the field's date (else the server date); the field
     * may also be typed.
     */
    public void setupDate(final EditText txtDate) {
        Calendar calendar = Calendar.getInstance();
        String date = txtDate.getText().toString().trim();
        // Starts at the field's date when it parses, otherwise at the server date; an invalid
        // typed value opens the picker on the sign-in date.
        calendar.setTimeInMillis(DateFunction.isDateValid(date) ? DateFunction.convertStringToTimestamp(date) : Config.CURRENTE_DATE);
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                Calendar choisi = Calendar.getInstance();
                // monthOfYear is zero-based like Calendar.MONTH, so it is set without adjustment.
                choisi.set(year, monthOfYear, dayOfMonth);
                txtDate.setText(DateFunction.getDateString(choisi));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle(getResources().getString(R.string.choisir_date));
        datePickerDialog.setOkText(R.string.ok);
        datePickerDialog.setCancelText(R.string.fermer);
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
    }
}
