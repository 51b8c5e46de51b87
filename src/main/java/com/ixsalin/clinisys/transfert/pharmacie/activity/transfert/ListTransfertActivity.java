/*
 * Shows the transfer requests of one depot and period and hands them to the lines screen. The
 * InitAjout and Depot extras from MenuActivity drive both the header text and the request. Each
 * load replaces the quittances list, sorts it by request number, builds a new TransfertAdapter on
 * it and ticks every row; the master checkbox and checkedQuittances keep every row's satisfait
 * flag equal to it. Validate passes the whole list, the header and both extras to
 * ListTransfertDetailsDemandesActivity with request code 1, and a RESULT_OK from it closes this
 * screen with RESULT_OK too.
 */
package com.ixsalin.clinisys.transfert.pharmacie.activity.transfert;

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
import com.ixsalin.clinisys.transfert.pharmacie.adapter.TransfertAdapter;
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
import com.ixsalin.clinisys.transfert.pharmacie.model.Quittance;
import com.ixsalin.clinisys.transfert.pharmacie.model.User;
import com.ixsalin.clinisys.transfert.pharmacie.webservice.REST;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transfer requests of the depot and period: tick/untick, tap one for its lines, validate the
 * ticked ones into the lines screen. Twin of ListQuittanceActivity (same layout).
 */
public class ListTransfertActivity extends AppCompatActivity {

    View btnReturn, btnValdier;
    TextView txtDescrip;
    RecyclerView rvQuittance;
    public CheckBox checkSatisfait;
    SwipeRefreshLayout swipeRefreshLayout;

    TransfertAdapter transfertAdapter;
    InitAjout initAjout;
    Depot depot;

    public CliniqueDAO cliniqueDAO;
    public UserDAO userDAO;
    public Clinique clinique = new Clinique();
    public User user = new User();

    /**
     * Header HTML built once in onCreate and passed on to the lines screen.
     */
    String desc = "";

    final Gson gson = new Gson();
    final String TAG = "ListTransfert_TAG";
    /**
     * Holds the most recent list request; each load replaces it.
     */
    StringRequest strReq;


    ArrayList<Quittance> quittances = new ArrayList<>();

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

        // One half-second turn of the return button when the screen opens; it is not repeated.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotate.setDuration(500);
        rotate.setInterpolator(new LinearInterpolator());
        btnReturn.startAnimation(rotate);


        initAjout = (InitAjout) getIntent().getSerializableExtra("InitAjout");
        depot = (Depot) getIntent().getSerializableExtra("Depot");

        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());
        user = userDAO.getUserActive();
        // The active user's clinic code selects the clinic whose address and the user's token
        // every request here uses.
        clinique = cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());


        String numero = getResources().getString(R.string.numero);
        String date = getResources().getString(R.string.date);
        String du = getResources().getString(R.string.du);
        String au = getResources().getString(R.string.au);
        String destination = getResources().getString(R.string.destination_);
        // The voucher number is shown without its first two characters, so "TR15" shows as 15. The
        // au date is the end-of-day timestamp set by MenuActivity, which still falls on the chosen
        // day.
        desc = numero+" <b>"+initAjout.getNumbon().substring(2)+"</b> "+date+": <b>"+ DateFunction.getDate(initAjout.getDate())+"</b> <br>"+du+" : <b>"+DateFunction.getDate(initAjout.getDu())+"</b> "+au+" : <b>"+DateFunction.getDate(initAjout.getAu())+"</b><br>"+destination+" : <b>"+depot.getDesignation()+"</b>";
        txtDescrip.setText(OtherFunction.fromHtml(desc));

        // Loaded once here; later loads come only from pull-to-refresh.
        getListTransferts(initAjout.getDu(), initAjout.getAu(), depot.getCode());

        checkSatisfait.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // checkedQuittances itself calls setChecked on this box. CompoundButton notifies
                // only on a change, so that call re-enters here at most once and then stops.
                checkedQuittances(b);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getListTransferts(initAjout.getDu(), initAjout.getAu(), depot.getCode());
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
     * GET url/demande-core/api/demandetrs?categ-depots=&depot-id=&deleted=false
     * &satisfactions=NOT_SATISFIED,PARTIALLY_SATISFIED&fromDate=&toDate= : the requests of the
     * depot over the period that still have something to transfer.
     */
    public void getListTransferts(Long datedu, Long dateau, String codedepot) {
        swipeRefreshLayout.setRefreshing(true);
        // The current list is emptied when a load starts; if the request fails it stays empty, so
        // validating then sends no requests.
        quittances.clear();

        // The category comes from the saved settings, not from the extras.
        String catDepot = TransfertFunction.getConfigurationByCode(this, "catDep").getValeur();
        Boolean deleted = false;
        String etat = "NOT_SATISFIED,PARTIALLY_SATISFIED";

        // Uri.Builder encodes each value, including the comma in the satisfaction list and the
        // date-time strings.
        Uri uri = Uri.parse(clinique.getUrlCli() + REST.LISTE_TRANSFERT).buildUpon()
                .appendQueryParameter("categ-depots", catDepot)
                .appendQueryParameter("depot-id", codedepot)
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
                        // A new list object replaces the old one, so a new adapter is built on it
                        // below.
                        quittances = gson.fromJson(response, new TypeToken<List<Quittance>>(){}.getType());

                        // Ordered by request number before the adapter is built, so row positions
                        // follow that order.
                        Collections.sort(quittances, (o1, o2) -> o1.getNumeroDemande().compareTo(o2.getNumeroDemande()));
                        transfertAdapter = new TransfertAdapter(ListTransfertActivity.this, quittances, ListTransfertActivity.this);
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                        rvQuittance.setLayoutManager(mLayoutManager);
                        rvQuittance.setItemAnimator(new DefaultItemAnimator());
                        rvQuittance.setAdapter(transfertAdapter);
                        swipeRefreshLayout.setRefreshing(false);
                        // Every fresh load starts with all requests ticked, which also ticks the
                        // master box.
                        checkedQuittances(true);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                // The generic alert is shown only when the shared handler returns false.
                if(!VolleyFunction.onErrorMessage(ListTransfertActivity.this,getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(ListTransfertActivity.this, false, "Une erreur est survenue !");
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
        strReq.setTag("transferts");
        // One retry with a 10 s timeout; with the backoff multiplier the second attempt waits 20
        // s, so an error can take about 30 s to appear.
        DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(
                10000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(mRetryPolicy);
        TransfertApplication.getRequestQueue(this).add(strReq);
    }

    public void finishActivity(View view) {
        finish();
    }

    /**
     * Sets the same flag on every request and syncs the master checkbox (see the twin).
     */
    public void checkedQuittances(Boolean b) {
        // The box is set before the loop, so it reflects the requested state even if the loop
        // below fails.
        checkSatisfait.setChecked(b);
        // Exceptions here are only printed; if no reply has arrived yet transfertAdapter is still
        // null, and the flags set before the notify call keep their new value.
        try {
            for (int i = 0; i < quittances.size(); i++) {
                quittances.get(i).setSatisfait(b);
            }
            transfertAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBtnValider(View view) {
       try {
           Intent i = new Intent(this, ListTransfertDetailsDemandesActivity.class);
           i.putExtra("desc",desc);
           i.putExtra("InitAjout",initAjout);
           i.putExtra("Depot",depot);
           // The whole list is sent; the lines screen keeps the ticked ones.
           i.putExtra("quittances",quittances);
           // Request code 1 is the one onActivityResult checks.
           startActivityForResult(i, 1);
       } catch (Exception e) {
           e.printStackTrace();
       }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the lines screen posts the transfer, this list closes too.
        if (requestCode == 1) {
            // Any other result, such as Back from the lines screen, keeps this list open.
            if (resultCode == RESULT_OK) {
                Intent i = new Intent();
                setResult(RESULT_OK,i);
                finish();
            }
        }

    }
}
