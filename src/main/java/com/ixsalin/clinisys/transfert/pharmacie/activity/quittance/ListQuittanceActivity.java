/*
 * Shows the receipts of one transfer that are still to be recovered, and lets the user mark them
 * satisfied before moving on to their details. onCreate reads the InitAjout and Depot extras and
 * resolves the active user and its clinic. It then fills an HTML header and requests the list for
 * the InitAjout date range. Each answer rebuilds the adapter and marks every receipt satisfied.
 * The checkbox sets or clears that flag on all receipts at once. Validating passes the list, with
 * its flags, to ListQuittanceDetailsActivity. When that screen returns RESULT_OK, the result is
 * passed up and this screen closes.
 */
package com.ixsalin.clinisys.transfert.pharmacie.activity.quittance;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.activity.TransfertApplication;
import com.ixsalin.clinisys.transfert.pharmacie.adapter.QuittanceAdapter;
import com.ixsalin.clinisys.transfert.pharmacie.dao.CliniqueDAO;
import com.ixsalin.clinisys.transfert.pharmacie.dao.UserDAO;
import com.ixsalin.clinisys.transfert.pharmacie.helper.Alerte;
import com.ixsalin.clinisys.transfert.pharmacie.helper.DateFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.OtherFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.TransfertFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.VolleyFunction;
import com.ixsalin.clinisys.transfert.pharmacie.model.Clinique;
import com.ixsalin.clinisys.transfert.pharmacie.model.Depot;
import com.ixsalin.clinisys.transfert.pharmacie.model.InitAjout;
import com.ixsalin.clinisys.transfert.pharmacie.model.QuittanceDTO;
import com.ixsalin.clinisys.transfert.pharmacie.model.User;
import com.ixsalin.clinisys.transfert.pharmacie.webservice.REST;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListQuittanceActivity extends AppCompatActivity{

    View btnReturn, btnValdier;
    TextView txtDescrip;
    RecyclerView rvQuittance;
    public CheckBox checkSatisfait;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Null until the first successful answer, and replaced by a new adapter on each later answer.
     */
    QuittanceAdapter quittanceAdapter;
    InitAjout initAjout;
    Depot depot;

    public CliniqueDAO cliniqueDAO;
    public UserDAO userDAO;
    public Clinique clinique = new Clinique();
    public User user = new User();

    /**
     * HTML header built once in onCreate, shown on screen and also passed to the details screen.
     */
    String desc = "";

    final Gson gson = new Gson();
    final String TAG = "ListQuittance_TAG";
    StringRequest strReq;


    /**
     * The field is replaced by the parsed list on each answer. The adapter and the details screen
     * both get this list, so flags set here travel with it.
     */
    ArrayList<QuittanceDTO> quittances = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_quittance);
        txtDescrip = (TextView) findViewById(R.id.txtDescrip);
        rvQuittance = (RecyclerView) findViewById(R.id.rvQuittance);
        checkSatisfait = (CheckBox) findViewById(R.id.checkSatisfait);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        btnReturn = findViewById(R.id.btnReturn);
        btnValdier = findViewById(R.id.btnValdier);

        // One full turn around the button's centre, at linear speed over 500 ms, played once when
        // the screen opens.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotate.setDuration(500);
        rotate.setInterpolator(new LinearInterpolator());
        btnReturn.startAnimation(rotate);


        // Both extras are dereferenced below without checks, so starting this screen without them
        // throws.
        initAjout = (InitAjout) getIntent().getSerializableExtra("InitAjout");
        depot = (Depot) getIntent().getSerializableExtra("Depot");

        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());
        // The active user's clinic code selects the clinic whose URL is the base of every request
        // here, and the user's token is sent as a header.
        user = userDAO.getUserActive();
        clinique = cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());


        String numero = getResources().getString(R.string.numero);
        String date = getResources().getString(R.string.date);
        String du = getResources().getString(R.string.du);
        String au = getResources().getString(R.string.au);
        String destination = getResources().getString(R.string.destination_);
        // substring(2) drops the first two characters of the number, so a number of 8 characters
        // shows its last 6; a number shorter than 2 throws.
        desc = numero+" <b>"+initAjout.getNumbon().substring(2)+"</b> "+date+": <b>"+ DateFunction.getDate(initAjout.getDate())+"</b> <br>"+du+" : <b>"+DateFunction.getDate(initAjout.getDu())+"</b> "+au+" : <b>"+DateFunction.getDate(initAjout.getAu())+"</b><br>"+destination+" : <b>"+depot.getDesignation()+"</b>";
        txtDescrip.setText(OtherFunction.fromHtml(desc));

        // The first load starts at once, with the same range and depot a swipe refresh uses.
        getListQuittances(initAjout.getDu(), initAjout.getAu(), depot.getCode());

        checkSatisfait.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checkedQuittances(b);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getListQuittances(initAjout.getDu(), initAjout.getAu(), depot.getCode());
            }
        });

        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity(v);
            }
        });

        btnValdier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBtnValider(view);
            }
        });

    }

    /**
     * The depot-id and depot category sent come from the stored configuration codes "depot" and
     * "catDep", not from codedepot.
     */
    public void getListQuittances(Long datedu, Long dateau, String codedepot) {
        swipeRefreshLayout.setRefreshing(true);
        // This empties the list object the current adapter still holds. The answer then puts a new
        // list in the field.
        quittances.clear();


        String depot = TransfertFunction.getConfigurationByCode(this,"depot").getValeur();
        String catDepot = TransfertFunction.getConfigurationByCode(this, "catDep").getValeur();
        Boolean deleted = false;
        // Only receipts that are not deleted and whose satisfaction is NOT_RECOVRED are requested.
        String etat = "NOT_RECOVRED";


        Uri uri = Uri.parse(clinique.getUrlCli() + REST.LISTE_QUITTANCE).buildUpon()
                .appendQueryParameter("categ-depots", catDepot)
                .appendQueryParameter("depot-id", depot)
                .appendQueryParameter("deleted", String.valueOf(deleted))
                .appendQueryParameter("satisfactions", etat)
                .appendQueryParameter("fromDate", DateFunction.getDateHeure(datedu))
                .appendQueryParameter("toDate", DateFunction.getDateHeure(dateau))
                .build();

        Log.d(TAG, uri.toString());
        strReq = new StringRequest(Request.Method.GET, uri.toString(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        // Gson builds an ArrayList for a List type by default, which is why the
                        // result fits the ArrayList field.
                        quittances = gson.fromJson(response, new TypeToken<List<QuittanceDTO>>(){}.getType());

                        // Orders by receipt number as plain strings, so for example "10" sorts
                        // before "9".
                        Collections.sort(quittances, (o1, o2) -> o1.getNumbon().compareTo(o2.getNumbon()));
                        quittanceAdapter = new QuittanceAdapter(ListQuittanceActivity.this, quittances, ListQuittanceActivity.this);
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                        rvQuittance.setLayoutManager(mLayoutManager);
                        rvQuittance.setItemAnimator(new DefaultItemAnimator());
                        rvQuittance.setAdapter(quittanceAdapter);
                        swipeRefreshLayout.setRefreshing(false);
                        // After every load, all receipts start marked satisfied and the checkbox
                        // is ticked, whatever the user had chosen before.
                        checkedQuittances(true);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                // onErrorMessage returns true when it handled the error itself; otherwise a
                // generic alert is shown.
                if(!VolleyFunction.onErrorMessage(ListQuittanceActivity.this,getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(ListQuittanceActivity.this, false, "Une erreur est survenue !");
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-auth-token", user.getToken());
                // Every request here asks the server for Arabic responses.
                headers.put("Accept-Language", "ar");
                return headers;
            }
        };
        strReq.setTag("quittances");
        // The timeout is 10 s with one retry. Volley grows the timeout by the backoff multiplier
        // of 1, so the retry waits up to 20 s.
        DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(
                10000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(mRetryPolicy);
        // A refresh cancels the list request of an earlier call that is still in flight, so its
        // late answer cannot replace this one's.
        TransfertApplication.getRequestQueue(this).cancelAll("quittances");
        TransfertApplication.getRequestQueue(this).add(strReq);
    }

    public void finishActivity(View view) {
        finish();
    }

    /**
     * setChecked fires the listener only when the state changes, which calls back here once with
     * the same value; that second setChecked changes nothing, so the calls stop. The try catches
     * the null adapter if the box is toggled before the first answer arrives.
     */
    public void checkedQuittances(Boolean b) {
        checkSatisfait.setChecked(b);
        try {
            for (int i=0; i<quittances.size(); i++) {
                quittances.get(i).setSatisfait(b);
            }
            quittanceAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the header, both extras and the receipts with their satisfied flags, under request
     * code 1, which onActivityResult checks.
     */
    public void setBtnValider(View view) {
       try {
           Intent i = new Intent(this, ListQuittanceDetailsActivity.class);
           i.putExtra("desc",desc);
           i.putExtra("InitAjout",initAjout);
           i.putExtra("Depot",depot);
           i.putExtra("quittances",quittances);
           startActivityForResult(i, 1);
       } catch (Exception e) {
           e.printStackTrace();
       }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the details screen's result is handled. RESULT_OK is passed up with an empty intent
        // and closes this screen; any other result leaves it open.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Intent i = new Intent();
                setResult(RESULT_OK,i);
                finish();
            }
        }

    }
}
