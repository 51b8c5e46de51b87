/*
 * Turns a Volley request failure into an alert for the user and, when the server rejects the
 * credentials, sends the user back to login. onErrorMessage tests the error's class in order and
 * shows either a string resource or a message from the server's JSON body, obtained through
 * getResponseBodyFromVolleyError. It returns true whenever a branch raised an alert, and false
 * when no branch matched or something threw. On 401 or 403 it also calls tokenFailed. That method
 * starts LoginActivity, deletes the stored user of the clinic and finishes the current activity.
 */
package com.ixsalin.clinisys.transfert.pharmacie.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.activity.LoginActivity;
import com.ixsalin.clinisys.transfert.pharmacie.dao.UserDAO;
import com.ixsalin.clinisys.transfert.pharmacie.model.Clinique;
import com.google.gson.Gson;

import org.apache.commons.lang3.StringUtils;

public class VolleyFunction {



    /**
     * Any exception inside is printed and leads to false with no alert. This includes a null
     * networkResponse on a ServerError or an AuthFailureError.
     */
    public static Boolean onErrorMessage(Activity activity, Context context, VolleyError error, Clinique clinique, UserDAO userDAO) {

        try {

            if (error instanceof NetworkError) {

                Alerte.getAlerte(activity, false, activity.getResources().getString(R.string.veuillez_verifier_vote_connexion));

                return true;

            }

            if (error instanceof ServerError) {

                // Only 409, 500 and 404 show the server's own message; any other status gets the
                // generic retry text. Example: a 500 whose body has description "stock vide" shows
                // "Stock vide".
                if (error.networkResponse.statusCode == 409) {

                    Alerte.getAlerte(activity, false, getResponseBodyFromVolleyError(error));

                    return true;

                } else if (error.networkResponse.statusCode == 500) {

                    Alerte.getAlerte(activity, false, getResponseBodyFromVolleyError(error));

                    return true;
                } else if (error.networkResponse.statusCode == 404) {

                    Alerte.getAlerte(activity, false, getResponseBodyFromVolleyError(error));

                    return true;
                } else {

                    Alerte.getAlerte(activity, false, activity.getResources().getString(R.string.veuillez_delai_attente_depasser_reesseyer));

                    return true;
                }

            } else if (error instanceof AuthFailureError) {

                // Cas token expiré
                if (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403) {
                    // The alert is raised first because tokenFailed finishes the activity.
                    Alerte.getAlerte(activity, false, getAuthenificationMessage(error.networkResponse.statusCode));
                    tokenFailed(activity, context, clinique, userDAO);
                    return true;
                } else {
                    Alerte.getAlerte(activity, false, activity.getResources().getString(R.string.veuillez_verifier_vote_connexion));
                    return true;
                }

            } else if (error instanceof ParseError) {

                Alerte.getAlerte(activity, false, activity.getResources().getString(R.string.veuillez_reesseyer));

                return true;
            } else if (error instanceof NoConnectionError) {

                Alerte.getAlerte(activity, false, activity.getResources().getString(R.string.veuillez_verifier_vote_connexion));

                return true;

            } else if (error instanceof TimeoutError) {

                Alerte.getAlerte(activity, false, activity.getResources().getString(R.string.veuillez_delai_attente_depasser_reesseyer));

                return true;

            }
        } catch (Exception e) {

            e.printStackTrace();

        }

        return false;
    }

    public static void tokenFailed(Activity activity, Context context, Clinique clinique, UserDAO userDAO) {

        try {

            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such
            // as the application context.
            Intent i = new Intent(context, LoginActivity.class);

            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The clinic reaches LoginActivity under the key "Clinique", and the receiving side
            // must read it with the same key.
            i.putExtra("Clinique", clinique);

            context.startActivity(i);

            // Login is started before the user row is removed and the activity finished. If a step
            // throws, the exception is printed and the later steps are skipped.
            userDAO.deleteUserByCodeCli(clinique.getCodCli());

            activity.finish();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Reads the body as UTF-8 JSON. A non-empty description is preferred over the message, and the
     * first letter is capitalised. "Erreur !" is returned when there is no body, or when it is
     * empty or not such JSON.
     */
    public static String getResponseBodyFromVolleyError(VolleyError volleyError) {
        Gson gson = new Gson();


        try {
            NetworkResponse networkResponse = volleyError.networkResponse;

            if (networkResponse != null && networkResponse.data != null) {
                // Naming the charset as a String makes this constructor declare
                // UnsupportedEncodingException, which the surrounding try absorbs.
                String responseBody = new String(volleyError.networkResponse.data, "UTF-8");

                ResponseBody errorInfo = gson.fromJson(responseBody, ResponseBody.class);

                // Example: {"description":"","message":"accès refusé"} yields "Accès refusé". A
                // null description throws inside the try and ends in "Erreur !".
                if (errorInfo.getDescription().length() > 0)
                    return StringUtils.capitalize(errorInfo.getDescription());

                return StringUtils.capitalize(errorInfo.getMessage());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "Erreur !";

    }

    // get authentification message
    public static String getAuthenificationMessage(int status) {

        try {

            // Only 401 and 403 have a message; any other status returns "ERROR !".
            if(status == 401) {
                return "تم الرفض ";// Rejeté

            } else if(status == 403) {
                return "لا تستطيع اكمال العملية ";
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return "ERROR !";
    }

}
