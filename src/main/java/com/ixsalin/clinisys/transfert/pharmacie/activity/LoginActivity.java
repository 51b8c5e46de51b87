/*
 * Signs a user in against a clinic server and prepares the session for the menu. setBtnConnexion
 * checks the three fields, saves the typed address and calls login, which posts the credentials;
 * its success handler parses the clinic and the user, stores both through the DAOs and only then
 * calls getDateServeur. That second request reads the address and token that login left in the
 * clinique and user fields, so the two calls must run in that order, and only its success opens
 * MenuActivity and closes this screen. Network errors first go to VolleyFunction.onErrorMessage;
 * when it does not handle them, and on any parse failure, a retry alert is shown.
 */
package com.ixsalin.clinisys.transfert.pharmacie.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.dao.CliniqueDAO;
import com.ixsalin.clinisys.transfert.pharmacie.dao.UserDAO;
import com.ixsalin.clinisys.transfert.pharmacie.helper.Alerte;
import com.ixsalin.clinisys.transfert.pharmacie.helper.TransfertFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.VolleyFunction;
import com.ixsalin.clinisys.transfert.pharmacie.model.Clinique;
import com.ixsalin.clinisys.transfert.pharmacie.model.User;
import com.ixsalin.clinisys.transfert.pharmacie.param.Config;
import com.ixsalin.clinisys.transfert.pharmacie.webservice.REST;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in screen: server address, user name and password. On success the clinic and the active
 * user (with its token) are stored, the server date is read into Config.CURRENTE_DATE and the menu
 * opens.
 */
public class LoginActivity extends AppCompatActivity {

    final Gson gson = new Gson();
    final String TAG = "LoginActivityTAG";

    EditText txtUrl, txtUserName, txtPassWord;
    View btnConnexion;

    CliniqueDAO cliniqueDAO;
    UserDAO userDAO;
    /**
     * Replaced by the parsed reply in login. getDateServeur and the error handlers read these
     * fields, so before a successful sign-in they hold the empty objects created here.
     */
    Clinique clinique = new Clinique();
    User user = new User();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        txtUrl = (EditText) findViewById(R.id.txtUrl);
        txtUserName = (EditText) findViewById(R.id.txtUserName);
        txtPassWord = (EditText) findViewById(R.id.txtPassWord);
        btnConnexion = findViewById(R.id.btnConnexion);

        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());

        // After a session expiry VolleyFunction.tokenFailed passes the clinic; otherwise the
        // address saved at the last sign-in is used.
        Clinique cliniqueExtra = (Clinique) getIntent().getSerializableExtra("Clinique");
        // The extra is used only when it carries a non-empty address; a missing extra, a null
        // address or an empty one falls back to the saved configuration.
        if (cliniqueExtra != null && cliniqueExtra.getUrlCli() != null && cliniqueExtra.getUrlCli().length() > 0) {
            txtUrl.setText(cliniqueExtra.getUrlCli());
        } else {
            txtUrl.setText(TransfertFunction.getConfiguration(this).trim());
        }

        btnConnexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBtnConnexion(view);
            }
        });
    }

    /**
     * Checks the address, then the user name, then the password, and alerts on the first empty
     * one. Only when all three are filled is the address saved and the request sent.
     */
    public void setBtnConnexion(View view) {
        String url = txtUrl.getText().toString().trim();
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        String userName = txtUserName.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces are part of it, and a
        // password of spaces only passes the empty check.
        String passWord = txtPassWord.getText().toString();

        if (url.length() == 0) {
            Alerte.getAlerte(this, false, getResources().getString(R.string.veuillez_saisir_adresse_serveur));
        } else if (userName.length() == 0) {
            Alerte.getAlerte(this, false, getResources().getString(R.string.veuillez_saisir_nom_utilisateur));
        } else if (passWord.length() == 0) {
            Alerte.getAlerte(this, false, getResources().getString(R.string.veuillez_saisir_mot_de_passe));
        } else {
            // The address is saved before the request, so it is kept for the next launch even when
            // the sign-in fails.
            TransfertFunction.setPreference(this, url);
            login(url, userName, passWord);
        }
    }

    /**
     * POST url/CliniSys/login?username=..&password=.. (URL-encoded query, no body). The reply is
     * {"user": {User fields, token}, "clinique": {Clinique fields}}.
     */
    public void login(final String urlCli, String userName, String passWord) {
        // Uri.Builder percent-encodes each value, so characters such as & or spaces in the name or
        // password do not break the query.
        String url = Uri.parse(urlCli + REST.LOGIN).buildUpon()
                .appendQueryParameter("username", userName)
                .appendQueryParameter("password", passWord)
                .build().toString();

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        try {
                            // Any exception from here on, such as a body that is not JSON or a
                            // missing key, ends in the retry alert and nothing further is
                            // requested.
                            JsonObject reponse = gson.fromJson(response, JsonObject.class);
                            clinique = gson.fromJson(reponse.get("clinique"), Clinique.class);
                            user = gson.fromJson(reponse.get("user"), User.class);
                            // The clinic is reached through the address typed here.
                            clinique.setUrlCli(urlCli);
                            // Links the user to its clinic; MenuActivity finds the clinic again
                            // from the active user's code. Because this runs before the DAO calls,
                            // a reply without a usable "user" stores neither record.
                            user.setCodeCli(clinique.getCodCli());
                            cliniqueDAO.addClinique(clinique);
                            userDAO.addUser(user);
                            // Called only after both records are stored; it reads the address and
                            // token from the fields set just above.
                            getDateServeur();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Alerte.getAlerte(LoginActivity.this, false, getResources().getString(R.string.veuillez_reesseyer));
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                // A refused sign-in is not a session expiry: no tokenFailed here.
                if (error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                    Alerte.getAlerte(LoginActivity.this, false, getResources().getString(R.string.nom_utilisateur_ou_mot_de_passe_incorrect));
                } else if (!VolleyFunction.onErrorMessage(LoginActivity.this, getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(LoginActivity.this, false, getResources().getString(R.string.veuillez_reesseyer));
                }
            }
        });
        // No retry: Volley would otherwise send a refused sign-in (401) a second time.
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        TransfertApplication.getRequestQueue(this).add(strReq);
    }

    /**
     * GET url/CliniSys/dateNow; the reply is the server date as a JSON number of epoch ms.
     */
    public void getDateServeur() {
        String url = clinique.getUrlCli() + REST.DATE_NOW;
        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        try {
                            // The body is trimmed and must be a plain integer; anything else, a
                            // quoted number included, raises NumberFormatException and shows the
                            // retry alert, leaving the user on this screen with both records
                            // already stored.
                            Config.CURRENTE_DATE = Long.valueOf(response.trim());
                            startActivity(new Intent(LoginActivity.this, MenuActivity.class));
                            // Closing the sign-in screen keeps Back on the menu from returning
                            // here.
                            finish();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            Alerte.getAlerte(LoginActivity.this, false, getResources().getString(R.string.veuillez_reesseyer));
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                if (!VolleyFunction.onErrorMessage(LoginActivity.this, getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(LoginActivity.this, false, getResources().getString(R.string.veuillez_reesseyer));
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token is the one parsed from the login reply.
                headers.put("x-auth-token", user.getToken());
                return headers;
            }
        };
        TransfertApplication.getRequestQueue(this).add(strReq);
    }
}
