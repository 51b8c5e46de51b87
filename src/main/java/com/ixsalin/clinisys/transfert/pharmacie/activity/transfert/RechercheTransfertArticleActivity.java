/*
 * Lets the user search the source depot's stock while building a transfer, showing quantities
 * reduced by what the current transfer already takes. The depot and category come from the saved
 * configuration and the lines already entered from the "demandeTRs" extra. Each query runs
 * getListArtilceByCodeDepot, which cancels the previous search, parses and sorts the reply,
 * subtracts the entered quantities per article and lot, and builds a new ArticleDTOAdapter. Text
 * changes reach it through rechercheString, which skips repeated text; closing the search view or
 * tapping the toolbar's navigation finishes the screen.
 */
package com.ixsalin.clinisys.transfert.pharmacie.activity.transfert;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.activity.TransfertApplication;
import com.ixsalin.clinisys.transfert.pharmacie.adapter.ArticleDTOAdapter;
import com.ixsalin.clinisys.transfert.pharmacie.dao.CliniqueDAO;
import com.ixsalin.clinisys.transfert.pharmacie.dao.UserDAO;
import com.ixsalin.clinisys.transfert.pharmacie.helper.KeyboardUtil;
import com.ixsalin.clinisys.transfert.pharmacie.helper.TransfertFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.VolleyFunction;
import com.ixsalin.clinisys.transfert.pharmacie.model.ArticleDTO;
import com.ixsalin.clinisys.transfert.pharmacie.model.Clinique;
import com.ixsalin.clinisys.transfert.pharmacie.model.DemandeTR;
import com.ixsalin.clinisys.transfert.pharmacie.model.User;
import com.ixsalin.clinisys.transfert.pharmacie.webservice.REST;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lapism.searchview.Search;
import com.lapism.searchview.database.SearchHistoryTable;
import com.lapism.searchview.widget.SearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transfer article search: source-depot stock matching a query, less the quantities already entered
 * per lot; the picked article goes back to ListTransfertDetailsDemandesActivity (extra "article").
 * Twin of RechercheRecupArticleActivity (same layout).
 */
public class RechercheTransfertArticleActivity extends AppCompatActivity{

    ArticleDTOAdapter articleDTOAdapter;

    Toolbar toolbar;
    SearchView mSearchView;
    RecyclerView rvArticle;
    SearchHistoryTable mHistoryDatabase;
    /**
     * The lines already entered for this transfer; their detail quantities are subtracted from
     * each reply.
     */
    public ArrayList<DemandeTR> demandeTRS;
    SwipeRefreshLayout swipeRefreshLayout;

    final Gson gson = new Gson();
    StringRequest strReq;
    ArrayList<ArticleDTO> articles = new ArrayList<>();
    /**
     * Copy of the adjusted list taken after each reply; a separate list object holding the same
     * articles.
     */
    ArrayList<ArticleDTO> articles_ = new ArrayList<>();
    /**
     * Last text sent to the server; it starts empty to match the first load made in onCreate.
     */
    String lastText = "";


    Clinique clinique = new Clinique();
    UserDAO userDAO;
    CliniqueDAO cliniqueDAO;
    public User user = new User();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recherche_article_recup);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mSearchView = (SearchView) findViewById(R.id.searchView);
        rvArticle =(RecyclerView) findViewById(R.id.rvArticle);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        mHistoryDatabase = new SearchHistoryTable(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());
        user = userDAO.getUserActive();
        clinique = cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());

        demandeTRS = (ArrayList<DemandeTR>) getIntent().getSerializableExtra("demandeTRs");
        // First load with an empty q, before any text is typed.
        getListArtilceByCodeDepot("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.performClick();
        KeyboardUtil.hideSoftKeyboard(this);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only stops the spinner; it sends no request.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        if (mSearchView != null) {
            mSearchView.setOnQueryTextListener(new Search.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(CharSequence query) {
                    mSearchView.close();
                    // Submitting clears the text. The clear only triggers a reload if
                    // onQueryTextChange fires and the text differs from the last text searched.
                    mSearchView.setText("");
                    return true;
                }

                @Override
                public void onQueryTextChange(CharSequence newText) {
                    rechercheString(newText.toString());
                }
            });

            mSearchView.setOnOpenCloseListener(new Search.OnOpenCloseListener() {
                @Override
                public void onOpen() {
                }

                @Override
                public void onClose() {
                    toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    // Closing the search view closes the whole screen without setting a result.
                    finish();
                }
            });
        }
    }

    public void getListArtilceByCodeDepot(String search) {

        swipeRefreshLayout.setRefreshing(true);
        // Both values are read on every search, so a source depot changed in the settings applies
        // to the next query.
        String catDepot = TransfertFunction.getConfigurationByCode(this,"catDep").getValeur();
        String code = TransfertFunction.getConfigurationByCode(this,"depotSource").getValeur();
        Boolean detailed = true;
        Boolean includeNullQuantity = false;

        // Each value is encoded by Uri.Builder; an empty search still sends q with no value.
        String url = Uri.parse(clinique.getUrlCli() + REST.ARTICLES_TRANSFERT).buildUpon()
                .appendQueryParameter("catgorie-depot", catDepot)
                .appendQueryParameter("depot-id", code)
                .appendQueryParameter("include-null-quantity", String.valueOf(includeNullQuantity))
                .appendQueryParameter("detailed", String.valueOf(detailed))
                .appendQueryParameter("q", search)
                .build().toString();

        Log.d("LIST_TAG", url);

        strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("LIST_TAG", response);
                        // Any failure while parsing or matching is only printed, and the refresh
                        // spinner is stopped.
                        try {
                            articles = gson.fromJson(response, new TypeToken<List<ArticleDTO>>() {
                            }.getType());
                            // Sorted by designation before the quantities are adjusted, so the
                            // adapter shows them in that order.
                            Collections.sort(articles, (o1, o2) -> o1.getDesignation().compareTo(o2.getDesignation()));
                            // soustraction des quantités déjà saisies par lot
                            for (int i=0; i<articles.size();i++){
                                for(int j=0; j<demandeTRS.size(); j++){
                                    if (articles.get(i).getArticleID().equalsIgnoreCase(demandeTRS.get(j).getArticle().getCode())) {
                                        for( int k=0; k<demandeTRS.get(j).getDetails().size(); k++){
                                            if(demandeTRS.get(j).getDetails().get(k).getArticle().getLotInter().equalsIgnoreCase(articles.get(i).getLotInter())){
                                                int quantite = articles.get(i).getQuantity() - demandeTRS.get(j).getDetails().get(k).getQuantite();
                                                articles.get(i).setQuantity(quantite);
                                            }
                                        }
                                    }
                                }
                            }

                            // The adapter receives the list with the adjusted quantities, not the
                            // raw reply.
                            articleDTOAdapter = new ArticleDTOAdapter(RechercheTransfertArticleActivity.this, RechercheTransfertArticleActivity.this, articles);
                            articles_ = new ArrayList<>(articles);
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                            rvArticle.setLayoutManager(mLayoutManager);
                            rvArticle.setItemAnimator(new DefaultItemAnimator());
                            rvArticle.setAdapter(articleDTOAdapter);
                            swipeRefreshLayout.setRefreshing(false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            swipeRefreshLayout.setRefreshing(false);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("LIST_TAG", "Error: " + error.getMessage());
                // Unlike the quittance list, no fallback alert is shown here when the handler does
                // not handle the error.
                swipeRefreshLayout.setRefreshing(false);
                VolleyFunction.onErrorMessage(RechercheTransfertArticleActivity.this,getBaseContext(),error, clinique, userDAO);
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-auth-token", user.getToken());
                headers.put("Accept-Language", "ar");
                return headers;
            }
        };
        strReq.setTag("list");
        // The search of an earlier keystroke still in flight is cancelled, so its late answer
        // cannot replace this one's.
        TransfertApplication.getRequestQueue(this).cancelAll("list");
        // The new request is added only after the cancel, so it is not cancelled itself.
        TransfertApplication.getRequestQueue(this).add(strReq);
    }

    /**
     * A new search runs only when the text changes, including an edit that keeps its length, such
     * as replacing one letter.
     */
    public void rechercheString(String text) {
        // The first event with empty text is skipped because lastText starts empty and onCreate
        // has already loaded that query; the same text received again sends nothing.
        if (!text.equals(lastText)) {
            lastText = text;
            getListArtilceByCodeDepot(text);
        }
    }
}
