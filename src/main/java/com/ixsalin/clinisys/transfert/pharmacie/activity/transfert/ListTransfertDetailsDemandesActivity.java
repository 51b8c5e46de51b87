/*
 * Lets the user fill the article lines requested by the satisfied vouchers passed in the intent,
 * then posts them to the clinic server as one transfer. getListDetailBonTransfert loads the lines
 * into demandeTRs, folds in details saved earlier in DetailTRDAO for codeDepot, and shows them in
 * the RecyclerView. A scanned code, or an article picked on the search screen, opens a validation
 * dialog whose checks end in validateListeDetailsByCode, which changes demandeTRs and the local
 * store together. validerBon builds the payload from the store, or from demandeTRs when the store
 * is empty, and clears the store after a successful post. demandeTRs stays null until the details
 * response is parsed.
 */
package com.ixsalin.clinisys.transfert.pharmacie.activity.transfert;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.activity.LoginActivity;
import com.ixsalin.clinisys.transfert.pharmacie.activity.TransfertApplication;
import com.ixsalin.clinisys.transfert.pharmacie.adapter.DemandeTRArticleAdapter;
import com.ixsalin.clinisys.transfert.pharmacie.dao.CliniqueDAO;
import com.ixsalin.clinisys.transfert.pharmacie.dao.DetailTRDAO;
import com.ixsalin.clinisys.transfert.pharmacie.dao.UserDAO;
import com.ixsalin.clinisys.transfert.pharmacie.helper.Alerte;
import com.ixsalin.clinisys.transfert.pharmacie.helper.CustomizedExceptionHandler;
import com.ixsalin.clinisys.transfert.pharmacie.helper.DateFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.KeyboardUtil;
import com.ixsalin.clinisys.transfert.pharmacie.helper.LocaleHelper;
import com.ixsalin.clinisys.transfert.pharmacie.helper.LogFile;
import com.ixsalin.clinisys.transfert.pharmacie.helper.OtherFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.TransfertFunction;
import com.ixsalin.clinisys.transfert.pharmacie.helper.VolleyFunction;
import com.ixsalin.clinisys.transfert.pharmacie.model.ArticleDTO;
import com.ixsalin.clinisys.transfert.pharmacie.model.ArticleTR;
import com.ixsalin.clinisys.transfert.pharmacie.model.Clinique;
import com.ixsalin.clinisys.transfert.pharmacie.model.DemandeTR;
import com.ixsalin.clinisys.transfert.pharmacie.model.Depot;
import com.ixsalin.clinisys.transfert.pharmacie.model.FactureBTDTO;
import com.ixsalin.clinisys.transfert.pharmacie.model.InitAjout;
import com.ixsalin.clinisys.transfert.pharmacie.model.MvtstoBTDTO;
import com.ixsalin.clinisys.transfert.pharmacie.model.Quittance;
import com.ixsalin.clinisys.transfert.pharmacie.model.User;
import com.ixsalin.clinisys.transfert.pharmacie.param.Config;
import com.ixsalin.clinisys.transfert.pharmacie.webservice.REST;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ListTransfertDetailsDemandesActivity extends AppCompatActivity {

    public final String TAG = "ListTransfertTAG";
    /**
     * One Gson instance serialises every request body and parses every response in this activity.
     */
    final Gson gson = new Gson();
    /**
     * Debounce delay for the barcode field: afterTextAction runs this many milliseconds after the
     * last text change, and any newer change cancels the wait.
     */
    private final long DELAY = 1000; // milliseconds

    /**
     * Replaced in onCreate by the clinic matching the active user's codeCli; its getUrlCli value
     * prefixes every request URL built here, so it must be set before the first request.
     */
    public Clinique clinique = new Clinique();
    /**
     * Replaced in onCreate by UserDAO's active user; its token goes into the x-auth-token header
     * of each request and its user name into the transfer's userCreate.
     */
    public User user = new User();
    RecyclerView rvRecuperation;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared by the details, QR code and article list requests; validerBon, getDatePeremptions and
     * getData build local requests instead.
     */
    StringRequest strReq;
    TextView txtDescrip;
    /**
     * These fields, btnDate and txtminDatePeremp are null until showAlerteDialogValidationArticle
     * binds them to a dialog's views; each new dialog rebinds them, so setupDate and
     * getDatePeremptions write to the views of the latest dialog.
     */
    EditText txtCodeBarre, txtDesignation, txtdatePeremp, txtQteAFacture, txtQteReste, txtQteStockAlert;
    View btnValdier, btnReturn, btnRecherche, btnDate;
    TextView txtminDatePeremp;
    LoginActivity loginActivity;
    String desc;
    /**
     * Indeterminate progress dialog built in onCreate; the callbacks of validerBon's post dismiss
     * it.
     */
    MaterialDialog dialog;
    public DemandeTRArticleAdapter demandeTRArticleAdapter;
    /**
     * Bound to the main looper so afterTextAction, which runs on a Timer thread, can post its
     * alerts and field updates to the UI thread.
     */
    public Handler mainHandler;
    InitAjout initAjout;
    /**
     * Request lines from the server, each with its own details list of entered quantities, expiry
     * dates and lots; lines with nothing left to fill are dropped on load.
     */
    public ArrayList<DemandeTR> demandeTRs;
    public DetailTRDAO detailTRDAO;
    public CliniqueDAO cliniqueDAO;
    public UserDAO userDAO;
    /**
     * Vouchers from the intent; only those whose getSatisfait is true are used, both to load the
     * lines and as the transfer's related vouchers.
     */
    ArrayList<Quittance> quittances = new ArrayList<Quittance>();
    Depot depot;
    /**
     * Reference date as a timestamp, set from Config.CURRENTE_DATE in onCreate; expiry dates are
     * judged expired against it and the date picker allows no earlier day.
     */
    Long dateServer = 1L;
    Calendar calendar;
    DatePickerDialog datePickerDialog;
    /**
     * Last article parsed from a QR code lookup.
     */
    ArticleDTO articleQRCode = new ArticleDTO();
    /**
     * Code of the intent's depot; it selects this depot's rows in the local detail store and is
     * stamped on new detail rows.
     */
    String codeDepot;
    /**
     * Source depot articles parsed by getListArtilceByCodeDepot; a failed parse keeps the previous
     * list.
     */
    ArrayList<ArticleDTO> articles_ = new ArrayList<ArticleDTO>();
    /**
     * Quantity of the earliest-expiring stock line found by getDatePeremptions.
     */
    int minDatePerempQte = 0;
    /**
     * That line's expiry as DD/MM/YYYY while it is earlier than the date chosen in the dialog,
     * empty otherwise.
     */
    String dateProche = "";
    /**
     * showAlerteDialogValidationArticle reads its parameter of the same name, not this field.
     */
    Boolean isQrCOde = false;
    /**
     * Timer started in onCreate for the periodic getData calls.
     */
    Timer t;

    /**
     * Wires the screen: reads the intent, loads the user and clinic, starts the poll and the first
     * two requests, then sets the listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_transfert_details_demande);
        // Installs CustomizedExceptionHandler, given a directory path, as the handler for uncaught
        // exceptions on every thread of the process.
        Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler("/mnt/sdcard/"));
        txtDescrip = (TextView) findViewById(R.id.txtDescrip);
        rvRecuperation = (RecyclerView) findViewById(R.id.rvRecuperation);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        txtCodeBarre = (EditText) findViewById(R.id.txtCodeBarre);
        btnValdier = findViewById(R.id.btnValdier);
        btnReturn = findViewById(R.id.btnReturn);
        btnRecherche = findViewById(R.id.btnRecherche);

        // All three extras are required: the log calls below dereference each of them, and
        // codeDepot is read from the depot.
        initAjout = (InitAjout) getIntent().getSerializableExtra("InitAjout");
        depot = (Depot) getIntent().getSerializableExtra("Depot");
        quittances = (ArrayList<Quittance>) getIntent().getSerializableExtra("quittances");
        Log.d("quittanceLog", quittances.toString());
        Log.d("depotLog", depot.toString());
        Log.d("initAjoutLog", initAjout.toString());

        codeDepot = depot.getCode();

        mainHandler = new Handler(getBaseContext().getMainLooper());
        // desc is HTML text, rendered into the header above the list.
        desc = getIntent().getExtras().getString("desc");
        txtDescrip.setText(OtherFunction.fromHtml(desc));

        calendar = Calendar.getInstance();
        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());

        // The user must be loaded first, because the clinic is looked up by the user's codeCli.
        user = this.userDAO.getUserActive();
        this.detailTRDAO = new DetailTRDAO(getBaseContext());
        clinique = this.cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());
        dateServer = Config.CURRENTE_DATE;
        // Runs getData every 300000 ms, which is 5 minutes, until the screen is destroyed.
        t = new Timer();
//Set the schedule function and rate
        t.schedule(new TimerTask() {
                       public void run() {
                           //Called every 300000 milliseconds (5 minutes)
                           getData();
                       }

                   },
//Set how long before to start calling the TimerTask (in milliseconds)
                300000,
//Set the amount of time between each execution (in milliseconds)
                300000);
        // The line details and the source depot's articles are requested in parallel; each
        // response fills its own state when it arrives.
        getListDetailBonTransfert();

        getListArtilceByCodeDepot();

        // Pulling to refresh only hides the indicator again; it does not reload the lines.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
            }


        });
        // A tap re-focuses the field and selects all its text, so the next scan replaces the
        // previous code instead of being appended to it.
        txtCodeBarre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtCodeBarre.clearFocus();
                txtCodeBarre.requestFocus();
                txtCodeBarre.setSelectAllOnFocus(true);
                txtCodeBarre.selectAll();
            }
        });

        // On API 21 and later the field does not open the soft keyboard on focus; older versions
        // lack this setter.
        if (Build.VERSION.SDK_INT >= 21) {
            txtCodeBarre.setShowSoftInputOnFocus(false);
        }
        // Debounces scanner input: each change cancels the pending timer, and a text of at least 3
        // characters schedules afterTextAction after DELAY. A scanner typing A12;X;L5;10 triggers
        // one lookup, 1000 ms after its last character, because every earlier timer was cancelled.
        txtCodeBarre.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (timer != null)
                    timer.cancel();
            }


            public void afterTextChanged(final Editable s) {
                //avoid triggering event when text is too short
                if (s.length() >= 3) {

                    // A new Timer per change; its only task runs afterTextAction on the timer's
                    // own thread, not the UI thread.
                    timer = new Timer();
                    final TextWatcher textWatcher = this;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            afterTextAction(textWatcher, s);
                        }

                    }, DELAY);

                }

            }


            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        });

        dialog = new MaterialDialog.Builder(this)
                .title("Validation")
                .content("en cours ...")
                .progress(true, 0)
                .build();

        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity(view);
            }
        });
        btnValdier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBtnValider(view);
            }
        });
        this.btnRecherche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBtnRecherche(view);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 200 ms after resuming, a synthetic press and release at (0,0) are sent to the barcode
        // field, so it is handled like a tap; any failure is logged under onresume.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    txtCodeBarre.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    txtCodeBarre.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                    LogFile.appendLog(ListTransfertDetailsDemandesActivity.this, "onresume", e.toString());
                }
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        // The server date poll ends with the screen.
        t.cancel();
        super.onDestroy();
    }

    /**
     * Handles a debounced scan on the Timer thread, so every UI change in it is posted through
     * mainHandler.
     */
    public void afterTextAction(TextWatcher txtCodeABarreTextWatcher, Editable editable) {
        try {
            // DEMO or demo anywhere in the text and line breaks are removed before parsing;
            // DEMOA12;X;L5;10 becomes A12;X;L5;10.
            String codeBarre = editable.toString().trim().replace("DEMO", "").replace("demo", "").replace("\n", "");

            // Only texts containing a semicolon are handled, split into code, expiry, lot and
            // quantity; with fewer than four fields an index throws and the catch below logs it.
            // For A12;X;L5;10 the line is looked up by A12, X is checked against dateServer, and
            // the whole text goes to getArticeByQRCode.
            if (codeBarre.contains(";")) {

                String codeArticle = codeBarre.split(";")[0];
                String datePerempStr = codeBarre.split(";")[1];
                String numLotInter = codeBarre.split(";")[2];
                String quantite = codeBarre.split(";")[3];
                // A non-empty code on the returned line is taken as a match; getDetailsByCode
                // returns a new DemandeTR when no line's article code equals codeArticle.
                DemandeTR demandeTR = getDetailsByCode(codeArticle);
                if (demandeTR.getCode().length() > 0) {

                    // An expiry earlier than dateServer is rejected before any request; an expiry
                    // equal to it passes this check.
                    if (DateFunction.convertStringToTimestamp_(datePerempStr) < dateServer) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Alerte.getAlerte(ListTransfertDetailsDemandesActivity.this, false, getResources().getString(R.string.article_perime));
                            }
                        });

                    } else {
                        getArticeByQRCode(demandeTR, codeBarre);

                    }
                } else {
                    // A text starting with a semicolon has an empty code and is dropped without
                    // the not-found alert.
                    if (codeArticle.length() > 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Alerte.getAlerte(ListTransfertDetailsDemandesActivity.this, false, getResources().getString(R.string.nexiste_pas));
                            }
                        });
                    }
                }

            }
            // The field is selected again on the UI thread, ready for the next scan.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    txtCodeBarre.setSelection(txtCodeBarre.getText().length());
                    txtCodeBarre.selectAll();
                }
            });
        } catch (Exception e) {
            // Logging the failure can itself fail, so it has its own handler.
            try {
                e.printStackTrace();
                LogFile.appendLog(ListTransfertDetailsDemandesActivity.this, "aftertextAction:codeABarre", e.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
                LogFile.appendLog(ListTransfertDetailsDemandesActivity.this, "aftertextAction", e1.toString());
            }
        }

    }

    /**
     * Opens the search screen with the current lines under request code 1; the picked article
     * comes back through onActivityResult.
     */
    public void setBtnRecherche(View v) {
        Intent intent = new Intent(this, RechercheTransfertArticleActivity.class);
        intent.putExtra("demandeTRs", demandeTRs);
        startActivityForResult(intent, 1);
    }

    /**
     * Asks for confirmation; with autoDismiss off each button closes the dialog itself, and OK
     * runs validerBon before closing.
     */
    public void setBtnValider(final View view) {
        new MaterialDialog.Builder(ListTransfertDetailsDemandesActivity.this)
                .title(getResources().getString(R.string.confirmation))
                .content(getResources().getString(R.string.voulez_vous_continuer))
                .positiveText(getResources().getString(R.string.ok))
                .negativeText(getResources().getString(R.string.fermer))
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        validerBon(view);
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Builds the transfer from the configuration, the depot, the satisfied vouchers and the
     * entered lines, and posts it only if at least one line exists.
     */
    public void validerBon(final View view) {
        FactureBTDTO factureBTDTO = new FactureBTDTO();

        // Configuration values catDep, depot and depotSource give the depot category, destination
        // and source IDs; the depot's perime flag is sent as it is.
        String catDepotDepotId = TransfertFunction.getConfigurationByCode(ListTransfertDetailsDemandesActivity.this, "catDep").getValeur();
        String destinationID = TransfertFunction.getConfigurationByCode(ListTransfertDetailsDemandesActivity.this, "depot").getValeur();
        String sourceID = TransfertFunction.getConfigurationByCode(ListTransfertDetailsDemandesActivity.this, "depotSource").getValeur();
        Boolean isPerime = this.depot.getPerime();

        factureBTDTO.setDestinationID(destinationID);
        factureBTDTO.setCategDepot(catDepotDepotId);
        factureBTDTO.setSourceID(sourceID);
        factureBTDTO.setPerime(isPerime);
        factureBTDTO.setRelativesBons(getListNumBonFromListQuittance(quittances));
        // An empty details list comes either from no entries or from an exception inside
        // getListDetaisFromDemandeTR, which clears the list; both end in the alert at the bottom.
        factureBTDTO.setDetails(getListDetaisFromDemandeTR(demandeTRs));
        factureBTDTO.setUserCreate(user.getUserName());

        if (factureBTDTO.getDetails().size() > 0) {

            final String reg = gson.toJson(factureBTDTO);
            final String url = clinique.getUrlCli() + REST.POST_TRANSFERT;

            Log.e(TAG, reg);
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    // finish does not end this callback, so the store is still cleared and the
                    // button re-enabled after the screen is closed; RESULT_OK tells the caller the
                    // transfer was accepted.
                    dialog.dismiss();
                    Log.i(TAG, response);
                    Alerte.getAlerte(ListTransfertDetailsDemandesActivity.this, true, getBaseContext().getResources().getString(R.string.success));
                    setResult(RESULT_OK);
                    finish();
                    detailTRDAO.deleteAllDetailsTR();
                    view.setEnabled(true);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    view.setEnabled(true);
                    // onErrorMessage handles the error when it returns true; otherwise a generic
                    // retry alert is shown.
                    if (!VolleyFunction.onErrorMessage(ListTransfertDetailsDemandesActivity.this, ListTransfertDetailsDemandesActivity.this.getBaseContext(), error, clinique, userDAO)) {
                        Alerte.getAlerte(ListTransfertDetailsDemandesActivity.this, false, getBaseContext().getResources().getString(R.string.veuillez_reesseyer));
                    }
                    // The locale is set to en only while the failed URL, prefixed with
                    // DateFunction.getCurrentDate, and the request body are written to the log
                    // file, then set back to ar.
                    LocaleHelper.setLocale(ListTransfertDetailsDemandesActivity.this, "en");
                    LogFile.appendLog(ListTransfertDetailsDemandesActivity.this, DateFunction.getCurrentDate() + url, reg);
                    LocaleHelper.setLocale(ListTransfertDetailsDemandesActivity.this, "ar");
                }
            }

            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // The body is the JSON payload encoded as UTF-8 bytes, matching the
                        // content type below.
                        return reg == null ? null : reg.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", reg, "utf-8");
                        return null;
                    }
                }


                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // The body is discarded and the HTTP status code returned as text, so
                    // onResponse logs for example 200 rather than the server's reply; a null
                    // response yields an empty string.
                    String responseString = "";
                    if (response != null) {
                        responseString = String.valueOf(response.statusCode);
                        // can get more details such as response.headers
                    }
                    return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                }


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // Every request here carries the user's token and asks for Arabic responses.
                    headers.put("x-auth-token", user.getToken());
                    headers.put("Accept-Language", "ar");
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            }

                    ;

            // Caching is off so each validation reaches the server.
            strReq.setShouldCache(false);
            // This timeout is passed to DefaultRetryPolicy with zero retries.
            int socketTimeout = 0;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strReq.setRetryPolicy(policy);

            // The request is queued and the keyboard hidden at once; whichever callback fires
            // later dismisses the progress dialog.
            TransfertApplication.getRequestQueue(this).add(strReq);
            KeyboardUtil.hideSoftKeyboard(ListTransfertDetailsDemandesActivity.this);
            Log.e(TAG, gson.toJson(factureBTDTO));
        } else {
            Alerte.getAlerte(ListTransfertDetailsDemandesActivity.this, false, getBaseContext().getResources().getString(R.string.veuillez_saisir_aumoins__un_article));

        }

    }

    /**
     * Converts the entries into MvtstoBTDTO lines. The local store for codeDepot takes priority:
     * its rows are kept only when findsDetailTRByArticleID matches them against demandeTRs. Only
     * when the store is empty are the in-memory details of demandeTRs_ used. Any exception is
     * logged and no line is returned, so that no partial transfer is posted.
     */
    public ArrayList<MvtstoBTDTO> getListDetaisFromDemandeTR(ArrayList<DemandeTR> demandeTRs_) {
        MvtstoBTDTO mvtstobt;
        ArticleDTO articleDTO;
        Log.e(TAG, gson.toJson(demandeTRs_));
        String catDepotDepotId = TransfertFunction.getConfigurationByCode(ListTransfertDetailsDemandesActivity.this, "catDep").getValeur();
        ArrayList<MvtstoBTDTO> mvtstoBTs = new ArrayList<>();
        // This read is outside the try, so a store failure is not turned into an empty list.
        ArrayList<DemandeTR> demandeTRList = detailTRDAO.getAllDetailsTR(codeDepot);
        try {
            if (demandeTRList.size() > 0) {

                for (int i = 0; i < demandeTRList.size(); i++) {
                    // A stored row is kept only if some line has the row's article ID as its
                    // article code and the row's code as its own code; other rows are skipped.
                    if (findsDetailTRByArticleID(demandeTRList.get(i).getArticle().getArticleID(), demandeTRList.get(i).getCode())) {
                        articleDTO = new ArticleDTO();
                        articleDTO.setArticleID(demandeTRList.get(i).getArticle().getArticleID());
                        articleDTO.setLotInter(demandeTRList.get(i).getArticle().getLotInter());
                        // The stored row's quantity is sent, the unit price is the article's
                        // purchase price and the expiry is reformatted by setFormatDateYYYYMMDD.
                        articleDTO.setQuantity(demandeTRList.get(i).getQuantite());
                        articleDTO.setUnityCode(demandeTRList.get(i).getArticle().getUnite().getCode());
                        articleDTO.setDesignation(demandeTRList.get(i).getArticle().getDesignation());
                        articleDTO.setDesignationSec(demandeTRList.get(i).getArticle().getDesignationSec());
                        articleDTO.setCodeSaisiArticle(demandeTRList.get(i).getArticle().getCodeSaisiArticle());
                        mvtstobt = new MvtstoBTDTO();
                        mvtstobt.setPreemptionDate(DateFunction.setFormatDateYYYYMMDD(demandeTRList.get(i).getDatePeremption()));
                        mvtstobt.setArticleID(articleDTO.getArticleID());
                        mvtstobt.setDesignation(demandeTRList.get(i).getArticle().getDesignation());
                        mvtstobt.setSecondDesignation(demandeTRList.get(i).getArticle().getDesignationSec());
                        mvtstobt.setCodeSaisi(demandeTRList.get(i).getArticle().getCodeSaisiArticle());
                        mvtstobt.setUnityPrice(demandeTRList.get(i).getArticle().getPrixAchat());
                        mvtstobt.setUnityID(articleDTO.getUnityCode());
                        mvtstobt.setCategDepot(catDepotDepotId);
                        mvtstobt.setLotInter(articleDTO.getLotInter());
                        mvtstobt.setQuantity(demandeTRList.get(i).getQuantite());
                        mvtstoBTs.add(mvtstobt);
                    }
                }

            } else {

                // Fallback path: one movement per detail of every line, skipping lines without
                // details.
                for (int i = 0; i < demandeTRs_.size(); i++) {
                    if (demandeTRs_.get(i).getDetails().size() > 0) {

                        for (int j = 0; j < demandeTRs_.get(i).getDetails().size(); j++) {
                            DemandeTR d = demandeTRs_.get(i).getDetails().get(j);
                            articleDTO = new ArticleDTO();
                            // add article to articleDTOs
                            ArticleTR a = d.getArticle();
                            articleDTO.setArticleID(a.getArticleID());
                            articleDTO.setLotInter(a.getLotInter());
                            // articleDTO only carries values between the article and the movement;
                            // the posted quantity is the detail's, set from d further down.
                            articleDTO.setQuantity(a.getQuantity());
                            articleDTO.setUnityCode(a.getUnite().getCode());
                            articleDTO.setDesignation(a.getDesignation());
                            articleDTO.setDesignationSec(a.getDesignationSec());
                            articleDTO.setCodeSaisiArticle(a.getCodeSaisiArticle());
                            mvtstobt = new MvtstoBTDTO();
                            mvtstobt.setPreemptionDate(DateFunction.setFormatDateYYYYMMDD(d.getDatePeremption()));
                            mvtstobt.setArticleID(articleDTO.getArticleID());
                            mvtstobt.setDesignation(a.getDesignation());
                            mvtstobt.setSecondDesignation(a.getDesignationSec());
                            mvtstobt.setCodeSaisi(a.getCodeSaisiArticle());
                            mvtstobt.setUnityPrice(a.getPrixAchat());
                            mvtstobt.setUnityID(articleDTO.getUnityCode());
                            mvtstobt.setCategDepot(catDepotDepotId);
                            mvtstobt.setLotInter(articleDTO.getLotInter());
                            mvtstobt.setQuantity(d.getQuantite());
                            mvtstoBTs.add(mvtstobt);

                        }


                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFile.appendLog(ListTransfertDetailsDemandesActivity.this, "getListDetaisFromDemandeTR", e.toString());
            mvtstoBTs.clear();

        }

        return mvtstoBTs;
    }

    /**
     * Returns true when any line's article code equals articleID and its own code equals code,
     * both compared without case; the loop checks every line even after a match. demandeTRs must
     * have been loaded.
     */
    public Boolean findsDetailTRByArticleID(String articleID, String code) {
        Boolean find = false;
        for (int c = 0; c < demandeTRs.size(); c++) {
            if (demandeTRs.get(c).getArticle().getCode().equalsIgnoreCase(articleID) && demandeTRs.get(c).getCode().equalsIgnoreCase(code)) {
                find = true;
            }
        }
        return find;
    }

    /**
     * Collects the codes of satisfied vouchers in list order; an exception is logged and leaves
     * whatever codes were gathered before it.
     */
    public ArrayList<String> getListNumBonFromListQuittance(ArrayList<Quittance> quittances_) {

        ArrayList<String> relativesBons = new ArrayList<String>();
        try {

            for (int i = 0; i < quittances_.size(); i++) {
                if (quittances_.get(i).getSatisfait()) {
                    relativesBons.add(quittances_.get(i).getCode());

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFile.appendLog(ListTransfertDetailsDemandesActivity.this, "getListNumBonFromListQuittance", e.toString());
        }

        return relativesBons;
    }

    /**
     * Loads the lines of the satisfied vouchers and merges the details kept in the local store for
     * codeDepot.
     */
    public void getListDetailBonTransfert() {

        // The refresh indicator stays on until a successful parse or an error response.
        this.swipeRefreshLayout.setRefreshing(true);

        // The body is a JSON array of voucher codes, for example ["Q1","Q3"] when only those two
        // are satisfied.
        ArrayList<String> numBons = new ArrayList<>();
        for (int i = 0; i < quittances.size(); i++) {
            if (quittances.get(i).getSatisfait()) {
                numBons.add(quittances.get(i).getCode());
            }
        }

        final String reg = gson.toJson(numBons);
        Log.d(TAG, reg);

        final String url = clinique.getUrlCli() + REST.DETAILS_DEMANDE_TR;
        Log.d(TAG, url);
        strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d(TAG, response);
                            demandeTRs = gson.fromJson(response, new TypeToken<List<DemandeTR>>() {
                            }.getType());
                            // When the store has rows for codeDepot, each line gets its stored
                            // details by code and its quantite becomes the sum of their
                            // quantities; rows for code C with 2 and 3 give C a quantite of 5. A
                            // line with no stored row keeps the server's quantite.
                            for (int i = 0; i < demandeTRs.size(); i++) {
                                if (detailTRDAO.getAllDetailsTR(codeDepot).size() > 0) {
                                    demandeTRs.get(i).setDetails(detailTRDAO.getDetailTRByArticleId(demandeTRs.get(i).getCode()));
                                    int quantite = 0;
                                    for (int j = 0; j < detailTRDAO.getAllDetailsTR(codeDepot).size(); j++) {
                                        if (detailTRDAO.getAllDetailsTR(codeDepot).get(j).getCode().equalsIgnoreCase(demandeTRs.get(i).getCode())) {
                                            quantite = quantite + detailTRDAO.getAllDetailsTR(codeDepot).get(j).getQuantite();
                                            demandeTRs.get(i).setQuantite(quantite);

                                        }
                                    }
                                }
                            }
                            // Lines with quantiteRestante 0 are dropped; walking backwards keeps
                            // removals from shifting the indices still to visit.
                            for (int i = demandeTRs.size() - 1; i >= 0; i--) {
                                if (demandeTRs.get(i).getQuantiteRestante() == 0) {
                                    demandeTRs.remove(demandeTRs.get(i));
                                }

                            }

                            Log.d("demandeTRsLog", gson.toJson(demandeTRs));
                            // A new adapter and layout manager are set on each load, replacing the
                            // previous list.
                            demandeTRArticleAdapter = new DemandeTRArticleAdapter(ListTransfertDetailsDemandesActivity.this, ListTransfertDetailsDemandesActivity.this, demandeTRs);
                            RecyclerView.LayoutManager mLayoutManger = new LinearLayoutManager(getApplicationContext());
                            rvRecuperation.setLayoutManager(mLayoutManger);
                            rvRecuperation.setItemAnimator(new DefaultItemAnimator());
                            rvRecuperation.setAdapter(demandeTRArticleAdapter);

                            swipeRefreshLayout.setRefreshing(false);
                        } catch (JsonSyntaxException e) {
                            // A malformed reply is only logged; the list and the refresh indicator
                            // stay as they were.
                            e.printStackTrace();
                            LogFile.appendLog(ListTransfertDetailsDemandesActivity.this, "JsonException", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                if (!VolleyFunction.onErrorMessage(ListTransfertDetailsDemandesActivity.this, ListTransfertDetailsDemandesActivity.this.getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(ListTransfertDetailsDemandesActivity.this, false, getBaseContext().getResources().getString(R.string.veuillez_reesseyer));
                }
                LocaleHelper.setLocale(ListTransfertDetailsDemandesActivity.this, "en");
                LogFile.appendLog(ListTransfertDetailsDemandesActivity.this, DateFunction.getCurrentDate() + url, reg);
                LocaleHelper.setLocale(ListTransfertDetailsDemandesActivity.this, "ar");
            }

        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return reg == null ? null : reg.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", reg, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-auth-token", user.getToken());
                headers.put("Accept-Language", "ar");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Adding request to request queue
        strReq.setTag("details");
        // Cancelling pending requests with the details tag first leaves only this newest one to
        // answer.
        TransfertApplication.getRequestQueue(ListTransfertDetailsDemandesActivity.this).cancelAll("details");
        TransfertApplication.getRequestQueue(this).add(strReq);

    }

    public void getArticeByQRCode(final DemandeTR demandeTR, String code) {
        // The scan text goes into the URL path: ; becomes %3B and / becomes %252F, that is /
        // encoded twice, so A12;1/2 becomes A12%3B1%252F2.
        code = code.replace(";", "%3B");
        code = code.replace("/", "%252F");
        String url = clinique.getUrlCli() + REST.SEARCHONE_QR_CODE + code;
        Log.d(TAG, url);
        strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        // The reply is one article; its dialog opens in QR mode, which skips the
                        // stock cap check, and uses the reply's own lot.
                        articleQRCode = gson.fromJson(response, ArticleDTO.class);
                        showAlerteDialogValidationArticle(demandeTR, articleQRCode, true, articleQRCode.getLotInter());


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                if (!VolleyFunction.onErrorMessage(ListTransfertDetailsDemandesActivity.this, ListTransfertDetailsDemandesActivity.this.getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(ListTransfertDetailsDemandesActivity.this, false, getBaseContext().getResources().getString(R.string.veuillez_reesseyer));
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
        // Adding request to request queue
        strReq.setTag("qrcode");
        // Only the newest QR lookup stays queued; it waits up to 5000 ms and is retried once.
        TransfertApplication.getRequestQueue(ListTransfertDetailsDemandesActivity.this).cancelAll("qrcode");
        DefaultRetryPolicy policy = new DefaultRetryPolicy(5000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        TransfertApplication.getRequestQueue(this).add(strReq);
    }

    /**
     * Confirms leaving; OK closes the screen and clears the local detail store, so later loads
     * start without these entries.
     */
    public void finishActivity(View v) {
        new MaterialDialog.Builder(ListTransfertDetailsDemandesActivity.this)
                .title(getResources().getString(R.string.confirmation))
                .content(getResources().getString(R.string.voulez_vous_quitter))
                .positiveText(getResources().getString(R.string.ok))
                .negativeText(getResources().getString(R.string.fermer))
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                        dialog.dismiss();
                        detailTRDAO.deleteAllDetailsTR();

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Hides the soft keyboard of the window holding v.
     */
    public void hidekeybord(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    /**
     * Debounce timer of the barcode field, replaced on each change of 3 or more characters.
     */
    private Timer timer = new Timer();

    /**
     * Collapses the view to 0 by 0 with LinearLayout parameters, so its parent is expected to be a
     * LinearLayout.
     */
    void hideView(View view) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        view.setLayoutParams(params);

    }

    /**
     * Opens the date picker for the expiry field of the current validation dialog.
     */
    public void setupDate(View v) {
        // Focus moves to the quantity field and the keyboard is hidden before the picker opens.
        txtQteAFacture.requestFocus();
        hidekeybord(txtQteAFacture);
        // The locale stays en while the picker is open and is set back to ar when a date is set or
        // the picker is cancelled.
        LocaleHelper.setLocale(ListTransfertDetailsDemandesActivity.this, "en");

        // The picker starts on calendar, which holds the last picked date or, before any pick, the
        // time it was created.
        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // Only year, month and day change; the month is zero based, as in Calendar.
                calendar.set(year, monthOfYear, dayOfMonth);
                txtdatePeremp.setText(DateFunction.getDateString(calendar));
                LocaleHelper.setLocale(ListTransfertDetailsDemandesActivity.this, "ar");

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        Calendar minDate = Calendar.getInstance();

        // Days before dateServer cannot be picked.
        Date date = DateFunction.getDateFromTimeStamp(dateServer);
        minDate.setTime(date);

        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LocaleHelper.setLocale(ListTransfertDetailsDemandesActivity.this, "ar");
            }
        });

        datePickerDialog.setMinDate(minDate);
        datePickerDialog.setThemeDark(false);
        datePickerDialog.showYearPickerFirst(false);
        datePickerDialog.setCancelText(getBaseContext().getResources().getString(R.string.fermer));
        datePickerDialog.setAccentColor(Color.parseColor("#2770B0"));
        datePickerDialog.setTitle(getResources().getString(R.string.choisir_date));
        datePickerDialog.setOkText(R.string.ok);
        datePickerDialog.setCancelText(R.string.fermer);
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");

    }

    /**
     * Removes one detail of a line from the list and the store and lowers the line's quantity by
     * it; line quantity 7 and detail quantity 3 leave 4. A failure, such as a bad index, is
     * logged.
     */
    public void deleteDetailsByPosition(int listPosition, int detailPosition) {
        try {
            // The detail is read before removal because its quantity, code, expiry and lot are
            // needed afterwards.
            DemandeTR d = demandeTRs.get(listPosition).getDetails().get(detailPosition);
            int quantite = demandeTRs.get(listPosition).getQuantite() - d.getQuantite();
            demandeTRs.get(listPosition).getDetails().remove(detailPosition);
            demandeTRs.get(listPosition).setQuantite(quantite);
            // The store row is found by line code, expiry date and lot.
            detailTRDAO.deleteDetailsByPosition(d.getCode(),d.getDatePeremption(),d.getArticle().getLotInter());
            demandeTRArticleAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            LogFile.appendLog(ListTransfertDetailsDemandesActivity.this, "deleteDetailsByPosition", e.toString());
        }
    }

    /**
     * Empties a line's details and zeroes its quantity, then removes all stored rows with that
     * line's code.
     */
    public void deleteAllDetailsByPosition(int position) {
        try {

            demandeTRs.get(position).setDetails(new ArrayList<DemandeTR>());
            demandeTRs.get(position).setQuantite(0);
            demandeTRArticleAdapter.notifyDataSetChanged();
            detailTRDAO.deleteAllDetailsByPosition(demandeTRs.get(position).getCode());

        } catch (Exception e) {
            e.printStackTrace();
            LogFile.appendLog(ListTransfertDetailsDemandesActivity.this, "deleteAllDetailsByPosition", e.toString());
        }
    }

    /**
     * Returns the first line whose article code equals code, ignoring case, or a new DemandeTR
     * when none does, so callers never get null.
     */
    public DemandeTR getDetailsByCode(String code) {
        DemandeTR demandeTR = new DemandeTR();
        for (int i = 0; i < demandeTRs.size(); i++) {
            if (demandeTRs.get(i).getArticle().getCode().equalsIgnoreCase(code)) {
                return demandeTRs.get(i);
            }
        }
        return demandeTR;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the search screen opened by setBtnRecherche; cancelled searches are
        // ignored.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                ArticleDTO article = (ArticleDTO) data.getSerializableExtra("article");
                // The article is matched by its ID against the line article codes and validated in
                // search mode, so the quantity may not exceed the article's own quantity.
                showAlerteDialogValidationArticle(getDetailsByCode(article.getArticleID()), article, false, article.getLotInter());
            }
        }
    }

    /**
     * Asks the server for the source depot's stock of one article and fills the dialog's stock
     * total and earliest-expiry warning.
     */
    public void getDatePeremptions(String articleID, final String datePerempCode, final String uniteCode) {
        List<Integer> articleIds = new ArrayList<>();
        String depotSourceId = TransfertFunction.getConfigurationByCode(ListTransfertDetailsDemandesActivity.this, "depotSource").getValeur();
        final String url = clinique.getUrlCli() + REST.POST_SEARCHES + depotSourceId + "&detailed=" + true;
        // articleID must be numeric: Integer.valueOf throws on anything else before any request is
        // built. The body is a one-element array such as [42].
        articleIds.add(Integer.valueOf(articleID));
        final String reg = gson.toJson(articleIds);
        Log.e(TAG, url);
        Log.e(TAG, reg);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                try {
                    ArrayList<ArticleDTO> articles = gson.fromJson(response, new TypeToken<List<ArticleDTO>>() {
                    }.getType());

                    // Only lines in the dialog's unit count: lines (U1,4), (U2,6), (U1,5) with
                    // uniteCode U1 give 9.
                    if (articles.size() > 0) {
                        int qte = 0;
                        for (int i = 0; i < articles.size(); i++) {
                            if (articles.get(i).getUnityCode().equalsIgnoreCase(uniteCode)) {
                                qte += articles.get(i).getQuantity();
                            }

                        }
                        try {
                            // Sorted by expiry, earliest first; if a date fails to parse the error
                            // is logged and the sort is abandoned.
                            Collections.sort(articles, new Comparator<ArticleDTO>() {

                                @Override
                                public int compare(ArticleDTO lhs, ArticleDTO rhs) {
                                    Long ldate = DateFunction.setFormatDateyyyyMMddToLong(lhs.getPreemptionDate());
                                    Long rdate = DateFunction.setFormatDateyyyyMMddToLong(rhs.getPreemptionDate());

                                    return ldate.compareTo(rdate);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogFile.appendLog(ListTransfertDetailsDemandesActivity.this, "Collections", e.toString());
                        }

                        // After sorting, the first line has the earliest expiry.
                        ArticleDTO article = articles.get(0);
                        Log.e(TAG, article.toString());

                        try {
                            minDatePerempQte = article.getQuantity();
                            Log.e("txtminDatePerempQte", "" + minDatePerempQte);
                        } catch (NumberFormatException nf) {
                            nf.printStackTrace();
                            LogFile.appendLog(ListTransfertDetailsDemandesActivity.this, "minDatePerempQte", nf.toString());
                        }

                        // A warning is shown only when both dates are present and the stock's
                        // earliest expiry is strictly before the chosen one: the label shows that
                        // quantity and date, shakes, and a sound and vibration follow. Otherwise
                        // the label is collapsed and dateProche cleared.
                        if (article.getPreemptionDate().length() > 0 && datePerempCode.length() > 0 && DateFunction.convertStringToTimestamp(DateFunction.setFormatDateDDMMYYYY(article.getPreemptionDate())) < DateFunction.convertStringToTimestamp(DateFunction.setFormatDateDDMMYYYY(datePerempCode))) {
                            dateProche = DateFunction.setFormatDateDDMMYYYY(article.getPreemptionDate());

                            String msg = String.valueOf(article.getQuantity()) + "  مع أقرب تاريخ    " + dateProche;
                            if (msg.length() > 0) {
                                txtminDatePeremp.setText(msg);
                                Animation shake = AnimationUtils.loadAnimation(ListTransfertDetailsDemandesActivity.this, R.anim.shake);
                                txtminDatePeremp.startAnimation(shake);

                                Alerte.playSoundNotification(ListTransfertDetailsDemandesActivity.this);
                                Alerte.vibrate(ListTransfertDetailsDemandesActivity.this, 100);

                            }

                        } else {
                            ListTransfertDetailsDemandesActivity.this.hideView(txtminDatePeremp);
                            dateProche = "";
                        }
                        // The stock field shows the unit-filtered total; an empty reply shows 0.
                        txtQteStockAlert.setText("" + qte);
                    } else {
                        txtQteStockAlert.setText("0");
                    }

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    LogFile.appendLog(ListTransfertDetailsDemandesActivity.this, "getDatePeremptions:Jsonexception", e.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    LogFile.appendLog(ListTransfertDetailsDemandesActivity.this, "getDatePeremptions:NotFoundException", e.toString());
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!VolleyFunction.onErrorMessage(ListTransfertDetailsDemandesActivity.this, ListTransfertDetailsDemandesActivity.this.getBaseContext(), error, clinique, userDAO)) {
                    Alerte.getAlerte(ListTransfertDetailsDemandesActivity.this, false, getResources().getString(R.string.veuillez_reesseyer));
                }
                LocaleHelper.setLocale(ListTransfertDetailsDemandesActivity.this, "en");
                LogFile.appendLog(ListTransfertDetailsDemandesActivity.this, DateFunction.getCurrentDate() + url, reg);
                LocaleHelper.setLocale(ListTransfertDetailsDemandesActivity.this, "ar");
            }

        }

        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {

                    return reg == null ? null : reg.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", reg, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-auth-token", user.getToken());
                headers.put("Accept-Language", "ar");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Caching is off and the request is not retried.
        strReq.setShouldCache(false);
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        TransfertApplication.getRequestQueue(this).add(strReq);
    }

    /**
     * Handler on the thread that builds the activity, used to delay the keyboard for the quantity
     * field.
     */
    private Handler mHandler = new Handler();

    /**
     * Opens the quantity dialog for a line only while it still needs units; remaining 10 with
     * quantity 10 gives the already-satisfied alert instead. isQrCOde true skips the check against
     * the article's own quantity.
     */
    public void showAlerteDialogValidationArticle(final DemandeTR demandeTR, final ArticleDTO articleSelected, final Boolean isQrCOde, final String lotInter) {
        if ((demandeTR.getQuantiteRestante() - demandeTR.getQuantite()) > 0) {
            // The stock request is sent before the dialog views are bound; its reply writes to
            // txtQteStockAlert and txtminDatePeremp, so it relies on arriving after the binding
            // below.
            getDatePeremptions(articleSelected.getArticleID(), articleSelected.getPreemptionDate(), articleSelected.getUnityCode());
            MaterialDialog dialog = new MaterialDialog.Builder(ListTransfertDetailsDemandesActivity.this)
                    .title(getResources().getString(R.string.details) + " : " + articleSelected.getArticleID())
                    .maxIconSize(40)
                    .negativeText(getResources().getString(R.string.fermer))
                    .positiveText(getResources().getString(R.string.ok))
                    .autoDismiss(false)
                    .customView(R.layout.alerte_dialog_validation_article_transfert, true)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            // Checks run in order and the first failing one shows its alert and
                            // keeps the dialog open: empty quantity; more than the remaining
                            // count; more than the article's quantity outside QR mode; zero or
                            // less; for perishable articles an invalid date or one not after
                            // dateServer. With remaining 4, typing 5 fails the second check.
                            if (txtQteAFacture.getText().toString().length() == 0) {
                                Alerte.getAlerte(ListTransfertDetailsDemandesActivity.this, false, getResources().getString(R.string.veuillez_chosir_qte));


                            } else if (Integer.parseInt(txtQteReste.getText().toString()) < Integer.parseInt(txtQteAFacture.getText().toString())) {
                                Alerte.getAlerte(ListTransfertDetailsDemandesActivity.this, false, getResources().getString(R.string.veuillez_sisir_qte_inferieur_ou_egal_qte_restance));


                            } else if (Integer.parseInt(txtQteAFacture.getText().toString()) > articleSelected.getQuantity() && !isQrCOde) {
                                Alerte.getAlerte(ListTransfertDetailsDemandesActivity.this, false, getResources().getString(R.string.quantite_nedeoit_pas_depasser) + articleSelected.getQuantity());


                            } else if (Integer.parseInt(txtQteAFacture.getText().toString()) > 0) {
                                try {
                                    if (demandeTR.getArticle().isPerissable() && !DateFunction.isDateValid(txtdatePeremp.getText().toString())) {
                                        Alerte.getAlerte(ListTransfertDetailsDemandesActivity.this, false, getResources().getString(R.string.date_invalide));

                                    } else if (demandeTR.getArticle().isPerissable() && DateFunction.convertStringToTimestamp(txtdatePeremp.getText().toString()) <= dateServer) {
                                        // Reached for an expiry on or before dateServer, so an
                                        // expiry equal to it is refused here, unlike the scan
                                        // check in afterTextAction.
                                        Alerte.getAlerte(ListTransfertDetailsDemandesActivity.this, false, getResources().getString(R.string.article_perime));

                                    } else {

                                        // Saves the entry with the dialog's quantity and date and
                                        // the lot given to this method.
                                        validateListeDetailsByCode(articleSelected, articleSelected.getArticleID(), txtQteAFacture.getText().toString(), txtdatePeremp.getText().toString(),lotInter);

                                        hidekeybord(txtQteAFacture);
                                        // Clearing the barcode field fires its watcher, which
                                        // cancels any pending lookup and, with fewer than 3
                                        // characters, starts none.
                                        txtCodeBarre.setText("");
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogFile.appendLog(ListTransfertDetailsDemandesActivity.this, "showAlerteDialogValidationArticle:date", e.toString());
                                }

                            } else {
                                Alerte.getAlerte(ListTransfertDetailsDemandesActivity.this, false, getResources().getString(R.string.veuillez_saisie_qte_sup_a_zero));

                            }

                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            hidekeybord(txtQteAFacture);
                            txtCodeBarre.setText("");
                            dialog.dismiss();
                        }
                    })
                    .build();

            // The activity fields now point at this dialog's views, replacing those of any earlier
            // dialog.
            txtDesignation = (EditText) dialog.getView().findViewById(R.id.txtDesignationAlert);
            txtdatePeremp = (EditText) dialog.getView().findViewById(R.id.txtdatePerempAlert);
            txtminDatePeremp = (TextView) dialog.getView().findViewById(R.id.txtminDatePeremp);
            txtQteAFacture = (EditText) dialog.getView().findViewById(R.id.txtQteAFactureAlert);
            txtQteReste = (EditText) dialog.getView().findViewById(R.id.txtQteResteAlert);
            btnDate = dialog.getView().findViewById(R.id.btnDate);
            txtQteStockAlert = (EditText) dialog.getView().findViewById(R.id.txtQteStockAlert);
            btnDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setupDate(view);
                }
            });

            this.txtDesignation.setText(demandeTR.getArticle().getDesignation());
            // The expiry field starts with the article's date in DD/MM/YYYY.
            this.txtdatePeremp.setText(DateFunction.setFormatDateDDMMYYYY(articleSelected.getPreemptionDate()));

            // The quantity starts at 1, selected so typing replaces it.
            txtQteAFacture.setText("1");
            txtQteAFacture.requestFocus();
            txtQteAFacture.selectAll();
            this.txtQteReste.setText("" + (demandeTR.getQuantiteRestante() - demandeTR.getQuantite()));
            txtQteAFacture.setImeOptions(EditorInfo.IME_ACTION_DONE);

            dialog.show();
            // After 500 ms, with the dialog showing, the quantity field gets focus and the soft
            // keyboard is forced open.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    txtQteAFacture.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(txtQteAFacture.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                }
            }, 500);


        } else {
            Alerte.getAlerte(ListTransfertDetailsDemandesActivity.this, false, getResources().getString(R.string.qte_satisfait));
        }
    }

    /**
     * Adds a validated quantity to every line whose article code equals articleID, ignoring case,
     * keeping the in-memory details and the store in step.
     */
    public void validateListeDetailsByCode(ArticleDTO articleSelected, String articleID, String qte, String dateEchenance,String lotInter) {

        Log.e("demandeTR 1", demandeTRs.toString());

        for (int i = 0; i < demandeTRs.size(); i++) {
            if (demandeTRs.get(i).getArticle().getCode().equalsIgnoreCase(articleID)) {
                DemandeTR demandeTR = demandeTRs.get(i);
                // New total is entered so far plus typed: quantity 3, typed 2, remaining 6 gives 5
                // and is kept, while typed 4 gives 7 and the line is left unchanged without an
                // alert.
                int qte_ = demandeTR.getQuantite() + Integer.valueOf(qte);

                if (qte_ <= demandeTR.getQuantiteRestante()) {
                    demandeTR.setQuantite(qte_);
                    // The line keeps the most recently entered expiry date.
                    demandeTR.setDatePeremption(dateEchenance);

                    // First entry for the line: one detail with the typed quantity is added to the
                    // line and written to the store.
                    if (demandeTR.getDetails().size() == 0) {
                        DemandeTR demandeTR_ = new DemandeTR();
                        ArticleTR articleTR = new ArticleTR();
                        articleTR.setArticleID(articleSelected.getArticleID());
                        articleTR.setPrixAchat(articleSelected.getPrixAchat());
                        articleTR.setPreemptionDate(articleSelected.getPreemptionDate());
                        articleTR.setLotInter(lotInter);
                        articleTR.getUnite().setCode(articleSelected.getUnityCode());
                        articleTR.setDesignation(articleSelected.getDesignation());
                        articleTR.setDesignationSec(articleSelected.getDesignationSec());
                        articleTR.setCodeSaisiArticle(articleSelected.getCodeSaisiArticle());
                        demandeTR_.setArticle(articleTR);
                        demandeTR_.setQuantiteRestante(demandeTR.getQuantiteRestante());
                        demandeTR_.setQuantite(Integer.valueOf(qte));
                        demandeTR_.setDatePeremption(dateEchenance);
                        demandeTR_.setCode(demandeTR.getCode());
                        demandeTR_.setCodeDepot(codeDepot);
                        demandeTR.getDetails().add(demandeTR_);
                        detailTRDAO.addDetailTR(demandeTR_);

                    } else {
                        Boolean itemExist = false;
                        // Only the first detail with the same expiry and lot, both compared
                        // without case, is merged; itemExist stops later matches.
                        for (int j = 0; j < demandeTRs.get(i).getDetails().size(); j++) {
                            if (itemExist == false) {
                                if (demandeTRs.get(i).getDetails().get(j).getDatePeremption().equalsIgnoreCase(dateEchenance) && demandeTRs.get(i).getDetails().get(j).getArticle().getLotInter().equalsIgnoreCase(lotInter)) {
                                    DemandeTR demandeTR_ = new DemandeTR();
                                    ArticleTR articleTR = new ArticleTR();
                                    articleTR.setArticleID(articleSelected.getArticleID());
                                    articleTR.setPrixAchat(articleSelected.getPrixAchat());
                                    articleTR.setPreemptionDate(articleSelected.getPreemptionDate());
                                    articleTR.getUnite().setCode(articleSelected.getUnityCode());
                                    articleTR.setDesignation(articleSelected.getDesignation());
                                    articleTR.setDesignationSec(articleSelected.getDesignationSec());
                                    articleTR.setLotInter(lotInter);
                                    articleTR.setCodeSaisiArticle(articleSelected.getCodeSaisiArticle());
                                    demandeTR_.setArticle(articleTR);
                                    demandeTR_.setQuantiteRestante(demandeTR.getQuantiteRestante());
                                    // The merged detail replaces the old one with their sum: 2
                                    // stored plus 3 typed gives 5, and the store row with the same
                                    // article ID, expiry and lot gets that quantity.
                                    demandeTR_.setQuantite(Integer.valueOf(qte) + demandeTRs.get(i).getDetails().get(j).getQuantite());
                                    demandeTR_.setDatePeremption(dateEchenance);
                                    demandeTR_.setCode(demandeTR.getCode());

                                    demandeTR.getDetails().set(j, demandeTR_);
                                  Boolean update =  detailTRDAO.updateDetailTR(demandeTR_.getQuantite(),demandeTR_.getArticle().getArticleID(),demandeTR_.getDatePeremption(),demandeTR_.getArticle().getLotInter());
                          // Shows whether the stored detail was updated.
                          Alerte.getAlerte(ListTransfertDetailsDemandesActivity.this, update, getResources().getString(update ? R.string.success : R.string.veuillez_reesseyer));
                                    Log.d("lotLog",demandeTR_.getArticle().getLotInter());
                                    itemExist = true;
                                }
                            }
                        }
                        // No detail shares the expiry and lot, so a new detail is added and
                        // stored.
                        if (itemExist == false) {
                            DemandeTR demandeTR_ = new DemandeTR();
                            ArticleTR articleTR = new ArticleTR();
                            articleTR.setArticleID(articleSelected.getArticleID());
                            articleTR.setPrixAchat(articleSelected.getPrixAchat());
                            articleTR.setPreemptionDate(articleSelected.getPreemptionDate());
                            articleTR.getUnite().setCode(articleSelected.getUnityCode());
                            articleTR.setLotInter(lotInter);
                            articleTR.setDesignation(articleSelected.getDesignation());
                            articleTR.setDesignationSec(articleSelected.getDesignationSec());
                            articleTR.setCodeSaisiArticle(articleSelected.getCodeSaisiArticle());
                            demandeTR_.setArticle(articleTR);
                            demandeTR_.setQuantiteRestante(demandeTR.getQuantiteRestante());
                            demandeTR_.setQuantite(Integer.valueOf(qte));
                            demandeTR_.setDatePeremption(dateEchenance);
                            demandeTR_.setCode(demandeTR.getCode());
                            demandeTR_.setCodeDepot(codeDepot);
                            demandeTR.getDetails().add(demandeTR_);
                            detailTRDAO.addDetailTR(demandeTR_);
                        }
                    }
                    // The list is redrawn only when the total fit within the remaining count.
                    demandeTRArticleAdapter.notifyDataSetChanged();
                }

            }
        }
        Log.e("demandeTRs 2", demandeTRs.toString());
    }

    /**
     * Loads the source depot's articles of the configured depot category into articles_.
     */
    public void getListArtilceByCodeDepot() {


        String catDepotDepotId = TransfertFunction.getConfigurationByCode(ListTransfertDetailsDemandesActivity.this, "catDep").getValeur();
        String sourceID = TransfertFunction.getConfigurationByCode(ListTransfertDetailsDemandesActivity.this, "depotSource").getValeur();


        Boolean includeNullQuantity = false;
        Boolean detailed = true;

        // With category C and source S the query is
        // catgorie-depot=C&depot-id=S&include-null-quantity=false&detailed=true, appended to
        // REST.ARTICLES_TRANSFERT.
        String param = "catgorie-depot=" + catDepotDepotId + "&depot-id=" + sourceID +
                "&include-null-quantity=" + includeNullQuantity + "&detailed=" + detailed;

        String url = clinique.getUrlCli() + REST.ARTICLES_TRANSFERT + param;
        Log.d(TAG, url);
        strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        try {

                            articles_ = gson.fromJson(response, new TypeToken<List<ArticleDTO>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogFile.appendLog(ListTransfertDetailsDemandesActivity.this, "getListArtilceByCodeDepot", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                // Errors go to VolleyFunction only; no retry alert is added here.
                VolleyFunction.onErrorMessage(ListTransfertDetailsDemandesActivity.this, ListTransfertDetailsDemandesActivity.this.getBaseContext(), error, clinique, userDAO);

            }
        }

        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-auth-token", user.getToken());
                headers.put("Accept-Language", "ar");

                return headers;
            }
        };

        // Adding request to request queue
        strReq.setTag("articles");
        // Cancelling pending requests with the articles tag first leaves only this newest one.
        TransfertApplication.getRequestQueue(ListTransfertDetailsDemandesActivity.this).cancelAll("articles");
        TransfertApplication.getRequestQueue(this).add(strReq);

    }


    /**
     * Reads the server date with the user's token; it is called from the Timer's thread.
     */
    public void getData() {
        String url = clinique.getUrlCli() + REST.Data_serveur;

        Log.e(TAG, url);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The reply is a JSON string; it is parsed and written to the log.
                String date = gson.fromJson(response, new TypeToken<String>() {
                }.getType());
                Log.d(TAG, date);


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    // getMessage can return null, and Log.e throws on a null message, so the call
                    // is guarded and such failures go to the log file.
                    Log.e(TAG, error.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    LogFile.appendLog(ListTransfertDetailsDemandesActivity.this, "getData", e.toString());
                }


            }
        }

        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-auth-token", user.getToken());
                headers.put("Accept-Language", "ar");


                return headers;
            }

        };


        // This request has no tag, so earlier polls are not cancelled.
        TransfertApplication.getRequestQueue(this).add(strReq);

    }

}
