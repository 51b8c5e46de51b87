/*
 * Lists the articles still to be recovered for a set of satisfied receipts, plus the open
 * remaining-to-recover lines of the destination depot. The user records recovered quantities per
 * expiry date and lot, either by scanning a code or through a search screen, and the screen posts
 * them all as one transfer invoice. onCreate reads the Intent extras and calls
 * getListDetailQuittance, which always hands on to getListRestDetailQuittance; together they fill
 * demandeTRs and merge in details already saved through detailDAO. A scan (afterTextAction, then
 * getArticeByQRCode) or a search result (onActivityResult) opens
 * showAlerteDialogValidationArticle, whose OK button calls validateListeDetailsByCode to update
 * demandeTRs and the DAO. validerBon builds the invoice from both and clears the saved details
 * once the server accepts it.
 */
package com.ixsalin.clinisys.transfert.pharmacie.activity.quittance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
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
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.activity.TransfertApplication;
import com.ixsalin.clinisys.transfert.pharmacie.adapter.DemandeRecupArticleAdapter;
import com.ixsalin.clinisys.transfert.pharmacie.dao.CliniqueDAO;
import com.ixsalin.clinisys.transfert.pharmacie.dao.DetailDAO;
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
import com.ixsalin.clinisys.transfert.pharmacie.model.ArticleRecup;
import com.ixsalin.clinisys.transfert.pharmacie.model.Clinique;
import com.ixsalin.clinisys.transfert.pharmacie.model.DemandeRecup;
import com.ixsalin.clinisys.transfert.pharmacie.model.Depot;
import com.ixsalin.clinisys.transfert.pharmacie.model.FactureBTDTO;
import com.ixsalin.clinisys.transfert.pharmacie.model.InitAjout;
import com.ixsalin.clinisys.transfert.pharmacie.model.MvtstoBTDTO;
import com.ixsalin.clinisys.transfert.pharmacie.model.QuittanceDTO;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ListQuittanceDetailsActivity extends AppCompatActivity {
    public final String TAG = "ListRecup_TAG";
    /**
     * Debounce delay for the scan field: afterTextAction runs only once no character has arrived
     * for this long, so a scanner typing a whole code triggers one lookup.
     */
    private final long DELAY = 1000; // milliseconds
    /**
     * Bound to the main looper in onCreate. afterTextAction runs on a java.util.Timer thread and
     * routes every alert and view change through this handler.
     */
    public Handler mainHandler;

    /**
     * btnDate is looked up again each time a validation dialog is built.
     */
    View btnDate, btnReturn, btnValdier, btnRecherche;


    RecyclerView rvRecuperation;
    /**
     * Except for txtCodeBarre, these fields are reassigned every time
     * showAlerteDialogValidationArticle builds a dialog. setupDate and the getDatePeremptions
     * callback write into whichever dialog was built last.
     */
    EditText txtDesignation, txtCodeBarre, txtdatePeremp, txtQteAFacture, txtQteReste, txtQteStockAlert;
    TextView txtminDatePeremp;

    /**
     * Created while the activity is constructed on the main thread. It posts the delayed keyboard
     * request in showAlerteDialogValidationArticle.
     */
    private Handler mHandler = new Handler();
    /**
     * Pending debounce timer of the scan field; it is cancelled on every text change and replaced
     * when a new one is scheduled.
     */
    private Timer timer;

    TextView lblResteRecup, txtResteRecup;

    public CliniqueDAO cliniqueDAO;
    public UserDAO userDAO;
    public DetailDAO detailDAO;
    public Clinique clinique = new Clinique();
    public User user = new User();


    public DemandeRecupArticleAdapter demandeRecupArticleAdapter;

    /**
     * The lines shown in the list. getListDetailQuittance replaces the list with the receipt lines
     * and getListRestDetailQuittance appends the remaining lines. The dialogs, the delete methods
     * and validerBon all read and change it in place.
     */
    public ArrayList<DemandeRecup> demandeTRs = new ArrayList<>();

    /**
     * Receipts passed in by the caller; only those whose getSatisfait() is true are sent to the
     * server or put on the invoice.
     */
    ArrayList<QuittanceDTO> quittances = new ArrayList<>();

    /**
     * Holds the most recently built request of the list and QR lookups; each lookup replaces it
     * before queueing.
     */
    StringRequest strReq;
    final Gson gson = new Gson();
    Calendar calendar;

    /**
     * Progress dialog built in onCreate; the invoice callbacks in validerBon dismiss it.
     */
    MaterialDialog dialog;
    Boolean test;


    SwipeRefreshLayout swipeRefreshLayout;
    DatePickerDialog datePickerDialog;
    InitAjout initAjout;
    Depot depot;
    Timer t;
    String codeDepot;

    /**
     * Reference timestamp for every expiry check (scan, dialog and date picker minimum); onCreate
     * copies it from Config.CURRENTE_DATE.
     */
    Long dateServer = 1L;

    Boolean recupBycode = false;
    /**
     * Result of the latest QR lookup; its fields feed the validation dialog.
     */
    ArticleDTO articleQRCode = new ArticleDTO();
    /**
     * Quantity of the earliest-expiring stock entry, set by getDatePeremptions.
     */
    int minDatePerempQte = 0;
    /**
     * Earliest expiry date in stock when it is earlier than the date shown in the dialog, else
     * empty; desc is the HTML description shown at the top.
     */
    String dateProche = "", desc;
    TextView txtDescrip;

    ArrayList<Clinique> cliniqueList = new ArrayList<>();

    //region QR codeBar
    Boolean isQRCODE = false;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any of the findViewById calls below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_quittance_details);
        // Replaces the default uncaught-exception handler for every thread of the process with the
        // project's CustomizedExceptionHandler, given a storage path.
        Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler("/mnt/sdcard/"));

        txtDescrip = findViewById(R.id.txtDescrip);
        rvRecuperation = findViewById(R.id.rvRecuperation);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);


        txtCodeBarre = findViewById(R.id.txtCodeBarre);

        btnValdier = findViewById(R.id.btnValdier);
        btnReturn = findViewById(R.id.btnReturn);
        btnRecherche = findViewById(R.id.btnRecherche);

        initAjout = (InitAjout) getIntent().getSerializableExtra("InitAjout");

        // The Depot extra is required: its code is read right away, and it tags every detail saved
        // through detailDAO and filters the saved details in every list load.
        depot = (Depot) getIntent().getSerializableExtra("Depot");
        codeDepot = depot.getCode();
        Log.d("depotSelected", depot.toString());


        // Unchecked cast of the serialized receipt list; the code that follows expects a non-null
        // list.
        quittances = (ArrayList<QuittanceDTO>) getIntent().getSerializableExtra("quittances");
        // A missing "desc" extra defaults to an empty description.
        desc = getIntent().getExtras().getString("desc","");
        Log.d("descSelected", desc);
        txtDescrip.setText(OtherFunction.fromHtml(desc));
        calendar = Calendar.getInstance();


        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());
        detailDAO = new DetailDAO(getBaseContext());
        // The active user supplies the auth token sent in every request header. The user's clinic
        // supplies the base URL that every REST path below is appended to.
        user = userDAO.getUserActive();
        clinique = cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());

        mainHandler = new Handler(getBaseContext().getMainLooper());
        dateServer = Config.CURRENTE_DATE;

        // Periodic timer that calls getData on its own background thread; onDestroy cancels it.
        t = new Timer();
        //Set the schedule function and rate
        t.schedule(new TimerTask() {

                       @Override
                       public void run() {
                           //Called every 300000 milliseconds (5 minutes) (the period parameter)
                           getData();
                       }

                   },
//Set how long before to start calling the TimerTask (in milliseconds)
                300000L,
//Set the amount of time between each execution (in milliseconds)
                300000L);


        // Search stays disabled until getListRestDetailQuittance has filled the list, so the
        // search screen never receives a partial demandeTRs.
        btnRecherche.setEnabled(false);
        getListDetailQuittance();

        // Pull-to-refresh only stops the spinner; it does not reload the list.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipeRefreshLayout.setRefreshing(false);

                    }
                }
        );

        // Tapping the scan field re-focuses it and selects all its text, so the next scan replaces
        // the previous code instead of appending to it.
        txtCodeBarre.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtCodeBarre.clearFocus();
                txtCodeBarre.requestFocus();
                txtCodeBarre.setSelectAllOnFocus(true);
                txtCodeBarre.selectAll();
            }
        });

        // setShowSoftInputOnFocus exists only from API 21. On those devices the focused scan field
        // takes scanner input without raising the soft keyboard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            txtCodeBarre.setShowSoftInputOnFocus(false);
        }


        // Debounce: each keystroke cancels the pending timer, and afterTextChanged schedules a new
        // one only when the text has at least 3 characters. For example, a 10-character scan fires
        // afterTextAction once, 1000 ms after its last character; text of 1 or 2 characters
        // schedules nothing.
        txtCodeBarre.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (timer != null)
                    timer.cancel();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(final Editable s) {

                if (s.length() >= 3) {
                    timer = new Timer();
                    final TextWatcher textWatcher = this;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer thread, not the UI thread.
                            afterTextAction(textWatcher, s);
                        }
                    }, DELAY);
                }

            }
        });


        // Indeterminate progress dialog reused by the invoice submission callbacks.
        dialog = new MaterialDialog.Builder(ListQuittanceDetailsActivity.this)
                .title("Validation")
                .content("en cours ...")
                .progress(true, 0)
                .build();


        btnReturn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finishActivity(view);

            }
        });

        btnValdier.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                setBtnValider(view);

            }
        });

        btnRecherche.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setBtnRecherche(view);

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // After 200 ms, a synthetic DOWN/UP touch pair is dispatched to the scan field like a tap,
        // so it has focus and selected text each time the screen comes back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    txtCodeBarre.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0));
                    txtCodeBarre.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                    LogFile.appendLog(ListQuittanceDetailsActivity.this, "onResume", e.toString());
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
     * ************** CODE BAR *****************************************
     */

    public void afterTextAction(TextWatcher textWatcher, final Editable s) {
        // The whole parse is inside one try, so a malformed code, such as one with fewer than four
        // ';' fields, is only logged. The field is still reselected for the next scan.
        try {
            String codeBarre = s.toString().trim();

            // Strips the literal DEMO/demo markers and any newline the scanner appends before
            // parsing.
            codeBarre = codeBarre.replace("DEMO", "");
            codeBarre = codeBarre.replace("demo", "");
            codeBarre = codeBarre.replace("\n", "");

            // Only codes containing ';' are handled. They are read as code;date;quantity;unit; for
            // example "12;D;5;U1" gives article "12", date "D" and unit "U1". A code without ';'
            // only reselects the field.
            if (codeBarre.contains(";")) {

                String[] splitStockList = codeBarre.split(";");
                String codeArticleBarre = splitStockList[0];
                String datePeremBArre = splitStockList[1];
                String qteSotckBarre = splitStockList[2];
                String unityCode = codeBarre.split(";")[3];

                // Looks up the first line for this article and unit that is not fully recovered.
                // An empty DemandeRecup means no such line, and it leads to the "does not exist"
                // alert below.
                DemandeRecup articleSource = getDetailsByCode(codeArticleBarre, unityCode);

                if (articleSource.getCodart().length() > 0) {

                    // The scanned expiry is compared with the server date before any network call.
                    // An expired article alerts on the main thread and no lookup is made.
                    if (DateFunction.convertStringToTimestamp_(datePeremBArre) < dateServer) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Alerte.getAlerte(ListQuittanceDetailsActivity.this, false, getResources().getString(R.string.article_perime));

                            }
                        });

                    } else {
                        // The full cleaned code, not only the article part, is sent to the server
                        // for lookup.
                        getArticeByQRCode(articleSource, codeBarre);

                    }

                } else {
                    // An empty article part gives no alert at all.
                    if (codeArticleBarre.length() > 0)
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Alerte.getAlerte(ListQuittanceDetailsActivity.this, false, getResources().getString(R.string.nexiste_pas));

                            }
                        });
                }

            }

            // Reselecting the text means the next scan overwrites this one; this step runs on
            // every path.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    txtCodeBarre.setSelection(txtCodeBarre.getText().length());
                    txtCodeBarre.selectAll();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogFile.appendLog(ListQuittanceDetailsActivity.this, "afterTextAction", e.toString());
        }
    }


    public void getArticeByQRCode(final DemandeRecup demandeRecup, String codeArticle) {
        // Escapes the separators for use in a URL path: ';' becomes %3B and '/' becomes %252F, a
        // percent-encoded "%2F". For example "12;A/B" becomes "12%3BA%252FB".
        String codeEncode = codeArticle.replace(";", "%3B").replace("/", "%252F");
        String url = clinique.getUrlCli() + REST.SEARCHONE_QR_CODE + codeEncode;
        Log.d(TAG, url);

        strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        // The server's article (ID, expiry, quantity, unit, lot) fills the
                        // validation dialog. The expiry is reformatted with setFormatDateDDMMYYYY
                        // for display. The final true marks a QR entry, which skips the
                        // available-stock limit in the dialog.
                        articleQRCode = gson.fromJson(response, ArticleDTO.class);
                        String datePerempetion = DateFunction.setFormatDateDDMMYYYY(articleQRCode.getPreemptionDate());
                        showAlerteDialogValidationArticle(demandeRecup, articleQRCode.getArticleID(), datePerempetion, articleQRCode.getQuantity(), articleQRCode.getUnityCode(), articleQRCode.getLotInter(), true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                // VolleyFunction.onErrorMessage returns whether it already told the user; only
                // when it returns false is the generic retry alert shown.
                Boolean onErrorMessage = VolleyFunction.onErrorMessage(ListQuittanceDetailsActivity.this, getBaseContext(), error, clinique, userDAO);
                if (!onErrorMessage) {
                    Alerte.getAlerte(ListQuittanceDetailsActivity.this, false, getBaseContext().getResources().getString(R.string.veuillez_reesseyer));
                }


            }
        }) {
            // Every request of this screen sends the user's token as x-auth-token and asks for
            // Arabic responses.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-auth-token", user.getToken());
                headers.put("Accept-Language", "ar");

                return headers;
            }
        };

        // Any QR lookup still in flight is cancelled before the new one is added. Only the latest
        // scan can open a dialog, and the new request is not cancelled itself because it is queued
        // afterwards.
        strReq.setTag("qrcode");
        TransfertApplication.getRequestQueue(this).cancelAll("qrcode");
        // 5000 ms timeout with one retry and the default backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        TransfertApplication.getRequestQueue(ListQuittanceDetailsActivity.this).add(strReq);
    }

    /**
     * ************** END CODE BAR *****************************************
     */


    public void setBtnRecherche(View view) {
        // The search screen receives the current lines and returns its choice to onActivityResult
        // under request code 1.
        Intent intent = new Intent(this, RechercheRecupArticleActivity.class);

        intent.putExtra("demandeTRs", demandeTRs);
        startActivityForResult(intent, 1);
    }

    public void setBtnValider(final View view) {
        // With autoDismiss(false), neither button closes the dialog by itself; each callback
        // dismisses it explicitly.
        new MaterialDialog.Builder(ListQuittanceDetailsActivity.this)
                .title(getResources().getString(R.string.confirmation))
                .content(getResources().getString(R.string.voulez_vous_continuer))
                .positiveText(getResources().getString(R.string.ok))
                .negativeText(getResources().getString(R.string.fermer))
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        validerBon(view);
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public void validerBon(final View view) {
        // Assembles the invoice from three stored configuration values: category, destination
        // depot and source depot. It also adds the satisfied receipt numbers, the recovered
        // details and what is still left to recover.
        FactureBTDTO factureBT = new FactureBTDTO();

        String categDepot = TransfertFunction.getConfigurationByCode(ListQuittanceDetailsActivity.this, "catDep").getValeur();

        String depotCTo = TransfertFunction.getConfigurationByCode(ListQuittanceDetailsActivity.this, "depot").getValeur();

        String depotSource = TransfertFunction.getConfigurationByCode(ListQuittanceDetailsActivity.this, "depotSource").getValeur();

        factureBT.setDestinationID(depotCTo);
        factureBT.setCategDepot(categDepot);
        factureBT.setSourceID(depotSource);

        // Uses the same satisfied-only filter as getListDetailQuittance, so the invoice references
        // exactly the receipts whose lines were loaded.
        factureBT.setRelativesBons(getListNumBonFromListQuittance(quittances));
        factureBT.setDetails(getListDetaisFromDemandeTR(demandeTRs));

        factureBT.setUserCreate(user.getUserName());

        // The remaining quantities are attributed to the destination depot.
        factureBT.setRemainToRecover(getListRecover(depotCTo));

        // An empty details list, for example after a conversion failure, shows an alert and sends
        // nothing.
        if (factureBT.getDetails().size() > 0) {
            final String reg = gson.toJson(factureBT);

            final String url = clinique.getUrlCli() + REST.POST_QUITTANCE;
            Log.e("AAAAAAA", reg);

            StringRequest strReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            dialog.dismiss();
                            Log.i(TAG, response);
                            Alerte.getAlerte(ListQuittanceDetailsActivity.this, true, getBaseContext().getResources().getString(R.string.success));

                            // RESULT_OK tells the caller the invoice was accepted. The saved
                            // details are deleted after finish(), which does not stop this
                            // callback, so a later visit starts with no saved recoveries.
                            setResult(RESULT_OK);
                            finish();
                            detailDAO.deleteAllDetails();

                            view.setEnabled(true);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    view.setEnabled(true);
                    // On failure the screen stays open and the saved details are kept, so the user
                    // can submit again.
                    Boolean onErrorMessage = VolleyFunction.onErrorMessage(ListQuittanceDetailsActivity.this, getBaseContext(), error, clinique, userDAO);
                    if (!onErrorMessage) {
                        Alerte.getAlerte(ListQuittanceDetailsActivity.this, false, getBaseContext().getResources().getString(R.string.veuillez_reesseyer));
                    }

                    view.setEnabled(true);
                    // The failing URL and the full JSON body are appended to the log file. This is
                    // done with the locale switched to English and then set back to Arabic.
                    LocaleHelper.setLocale(ListQuittanceDetailsActivity.this, "en");
                    LogFile.appendLog(ListQuittanceDetailsActivity.this, DateFunction.getCurrentDate() + url, reg);
                    LocaleHelper.setLocale(ListQuittanceDetailsActivity.this, "ar");

                }
            }) {


                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // The body is the invoice JSON encoded as UTF-8; if the encoding is not
                        // supported, the request is sent with no body.
                        return reg == null ? null : reg.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", reg, "utf-8");
                        return null;
                    }
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // The response body is ignored: success is passed on as the HTTP status code
                    // text, or an empty string if there is no response.
                    String responseString = "";
                    if (response != null) {
                        responseString = String.valueOf(response.statusCode);
                    }
                    return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("x-auth-token", user.getToken());
                    headers.put("Accept-Language", "ar");

                    return headers;
                }
            };

            // No caching and a retry count of zero, so Volley sends the invoice only once and
            // never replays it on a timeout.
            strReq.setShouldCache(false);
            strReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            TransfertApplication.getRequestQueue(ListQuittanceDetailsActivity.this).add(strReq);

            KeyboardUtil.hideSoftKeyboard(ListQuittanceDetailsActivity.this);
            Log.e(TAG, gson.toJson(factureBT));
        } else {
            Alerte.getAlerte(ListQuittanceDetailsActivity.this, false, getBaseContext().getResources().getString(R.string.veuillez_saisir_aumoins__un_article));

        }


    }


    public ArrayList<ArticleRecup> getListRecover(String depotCTo) {
        // One ArticleRecup is built for each line whose ordered and recovered quantities differ,
        // carrying that difference. For example, ordered 10 and recovered 4 gives a quantity of 6;
        // lines at 10 of 10 are left out.
        ArrayList<ArticleRecup> articleRecups = new ArrayList<>();

        try {
            for (int i = 0; i < demandeTRs.size(); i++) {
                if ((demandeTRs.get(i).getQuantite() - demandeTRs.get(i).getQuantiteRecup()) != 0) {
                    ArticleRecup articleRecup = new ArticleRecup();
                    articleRecup.setCodart(demandeTRs.get(i).getCodart());
                    articleRecup.setUnityCode(demandeTRs.get(i).getUnityCode());
                    articleRecup.setDepotID(depotCTo);
                    articleRecup.setQuantite((demandeTRs.get(i).getQuantite() - demandeTRs.get(i).getQuantiteRecup()));

                    articleRecups.add(articleRecup);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFile.appendLog(ListQuittanceDetailsActivity.this, "getListRecover", e.toString());
        }
        return articleRecups;
    }


    /**
     * Builds one invoice movement per recovered detail and chooses its source. When detailDAO
     * holds details for this depot, those are used, limited to article codes present in
     * demandeTRs. Otherwise the nested details of each line in listDemandeTR are used, and the
     * parameter is read only in that case.
     */
    public ArrayList<MvtstoBTDTO> getListDetaisFromDemandeTR(ArrayList<DemandeRecup> listDemandeTR) {
        Log.e(TAG, gson.toJson(listDemandeTR));
        String categDepot = TransfertFunction.getConfigurationByCode(ListQuittanceDetailsActivity.this, "catDep").getValeur();
        MvtstoBTDTO mvtstobt;

        ArrayList<MvtstoBTDTO> listMvstoBT = new ArrayList<>();

        ArrayList<DemandeRecup> details = detailDAO.getAllDetails(codeDepot);


        try {
            if (details.size() > 0) {
                for (int i = 0; i < details.size(); i++) {
                    // Saved details whose article no longer appears in the list are skipped.
                    if (findsDetailTRByCodeArt(details.get(i).getCodart())) {
                        // The ArticleDTO only carries the values between the detail and the
                        // movement; it is not sent itself.
                        ArticleDTO ar = new ArticleDTO();
                        ar.setArticleID(details.get(i).getCodart());
                        ar.setPreemptionDate(details.get(i).getDatePeremption());
                        ar.setLotInter(details.get(i).getLotInter());
                        ar.setUnityCode(details.get(i).getUnityCode());
                        ar.setDesignation(details.get(i).getDesart());
                        ar.setDesignationSec(details.get(i).getDesArtSec());
                        ar.setCodeSaisiArticle(details.get(i).getCodeSaisi());

                        mvtstobt = new MvtstoBTDTO();
                        // The stored expiry is reformatted with DateFunction.setFormatDateYYYYMMDD
                        // for the server. The movement quantity is the detail's recovered
                        // quantity, not the line's ordered quantity.
                        mvtstobt.setPreemptionDate(DateFunction.setFormatDateYYYYMMDD(details.get(i).getDatePeremption()));
                        mvtstobt.setArticleID(ar.getArticleID());
                        mvtstobt.setUnityPrice(details.get(i).getPriach());
                        mvtstobt.setUnityID(ar.getUnityCode());
                        mvtstobt.setCategDepot(categDepot);
                        mvtstobt.setLotInter(ar.getLotInter());
                        mvtstobt.setDesignation(ar.getDesignation());
                        mvtstobt.setSecondDesignation(ar.getDesignationSec());
                        mvtstobt.setCodeSaisi(ar.getCodeSaisiArticle());

                        mvtstobt.setQuantity(details.get(i).getQuantiteRecup());

                        listMvstoBT.add(mvtstobt);
                    }
                }
            } else {
                // Fallback when nothing is saved locally. Here the article ID comes from the
                // detail's getArticleID and the entry code from the parent line.
                for (int k = 0; k < listDemandeTR.size(); k++) {
                    if (listDemandeTR.get(k).getDetails().size() > 0) {
                        for (int i = 0; i < listDemandeTR.get(k).getDetails().size(); i++) {

                            DemandeRecup detail = listDemandeTR.get(k).getDetails().get(i);
                            ArticleDTO ar = new ArticleDTO();
                            ar.setArticleID(detail.getArticleID());
                            ar.setPreemptionDate(detail.getDatePeremption());
                            ar.setLotInter(detail.getLotInter());
                            ar.setUnityCode(detail.getUnityCode());
                            ar.setDesignation(detail.getDesart());
                            ar.setDesignationSec(detail.getDesArtSec());
                            ar.setCodeSaisiArticle(listDemandeTR.get(k).getCodeSaisi());

                            mvtstobt = new MvtstoBTDTO();
                            mvtstobt.setPreemptionDate(DateFunction.setFormatDateYYYYMMDD(detail.getDatePeremption()));
                            mvtstobt.setArticleID(ar.getArticleID());
                            mvtstobt.setUnityPrice(detail.getPriach());
                            mvtstobt.setUnityID(ar.getUnityCode());
                            mvtstobt.setCategDepot(categDepot);
                            mvtstobt.setLotInter(ar.getLotInter());
                            mvtstobt.setDesignation(ar.getDesignation());
                            mvtstobt.setSecondDesignation(ar.getDesignationSec());
                            mvtstobt.setCodeSaisi(ar.getCodeSaisiArticle());

                            mvtstobt.setQuantity(detail.getQuantiteRecup());

                            listMvstoBT.add(mvtstobt);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFile.appendLog(ListQuittanceDetailsActivity.this, "getListDetaisFromDemandeTR", e.toString());
            // No partial recovery is posted.
            listMvstoBT.clear();
        }

        return listMvstoBT;
    }

    public Boolean findsDetailTRByCodeArt(String codeArtString) {
        // Case-insensitive match on article code; the whole list is scanned, and the result is
        // true if any line matches.
        Boolean found = false;
        for (DemandeRecup demandeTR : demandeTRs) {
            if (demandeTR.getCodart().equalsIgnoreCase(codeArtString)) {
                found = true;
            }
        }
        return found;
    }


    public ArrayList<String> getListNumBonFromListQuittance(ArrayList<QuittanceDTO> quittances) {
        // Keeps the numbers of satisfied receipts only, in list order. If an exception is thrown,
        // the numbers gathered so far are returned.
        ArrayList<String> listNumBonFromListQuittance = new ArrayList<>();
        try {

            for (int i = 0; i < quittances.size(); i++) {
                if (quittances.get(i).getSatisfait()) {
                    listNumBonFromListQuittance.add(quittances.get(i).getNumbon());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFile.appendLog(ListQuittanceDetailsActivity.this, "getListNumBonFromListQuittance", e.toString());
        }

        return listNumBonFromListQuittance;
    }

    public void getListDetailQuittance() {
        // The spinner stays on across the chained call to getListRestDetailQuittance, which turns
        // it off.
        swipeRefreshLayout.setRefreshing(true);

        ArrayList<String> listNumberQuittance = new ArrayList<>();

        for (int i = 0; i < quittances.size(); i++) {
            if (quittances.get(i).getSatisfait()) {
                listNumberQuittance.add(quittances.get(i).getNumbon());
            }
        }


        // With no satisfied receipt, the receipt request is skipped and only the remaining lines
        // are loaded.
        if (listNumberQuittance.size() > 0) {

            // The request body is a JSON array of receipt numbers.
            final String reg = gson.toJson(listNumberQuittance);
            Log.d(TAG, reg);

            String categDepot = TransfertFunction.getConfigurationByCode(ListQuittanceDetailsActivity.this, "catDep").getValeur();

            final String url = clinique.getUrlCli() + REST.LISTE_DETAIL_QUITTANCE + "categ-depot=" + categDepot;
            Log.d(TAG, url);

            strReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, response);
                            // The response replaces demandeTRs entirely, so any lines the list
                            // held before are dropped.
                            demandeTRs = gson.fromJson(response, new TypeToken<List<DemandeRecup>>() {
                            }.getType());


                            Log.d("TAGTAG", demandeTRs.toString());
                            if (demandeTRs.size() > 0) {
                                for (int i = 0; i < demandeTRs.size(); i++) {
                                    // When local details exist, each line gets back the details
                                    // saved for the same article, rest flag and receipt number.
                                    // Its recovered quantity is rebuilt as their sum, and its
                                    // entry code comes from the last match. For example, saved
                                    // quantities 3 and 2 for one article and receipt give a
                                    // recovered quantity of 5.
                                    if (detailDAO.getAllDetails(codeDepot).size() > 0) {
                                        demandeTRs.get(i).setDetails(detailDAO.getDetailByCodartNum(demandeTRs.get(i).getCodart(), demandeTRs.get(i).getReste(), demandeTRs.get(i).getNumbon()));
                                        int qte = 0;
                                        for (int j = 0; j < detailDAO.getAllDetails(codeDepot).size(); j++) {
                                            if (detailDAO.getAllDetails(codeDepot).get(j).getCodart().equalsIgnoreCase(demandeTRs.get(i).getCodart()) && demandeTRs.get(i).getReste() == detailDAO.getAllDetails(codeDepot).get(j).getReste() && demandeTRs.get(i).getNumbon().equalsIgnoreCase(detailDAO.getAllDetails(codeDepot).get(j).getNumbon())) {
                                                qte = qte + detailDAO.getAllDetails(codeDepot).get(j).getQuantiteRecup();
                                                demandeTRs.get(i).setQuantiteRecup(qte);
                                                demandeTRs.get(i).setCodeSaisi(detailDAO.getAllDetails(codeDepot).get(j).getCodeSaisi());
                                            }
                                        }
                                    }
                                    // Lines ordering a quantity of zero are dropped from the list.
                                    if (demandeTRs.get(i).getQuantite() == 0) {
                                        demandeTRs.remove(i);
                                        // the next element has shifted into position i
                                        i--;
                                    }
                                }
                                // The adapter is built here only when there are receipt lines;
                                // getListRestDetailQuittance builds it again after appending its
                                // lines.
                                demandeRecupArticleAdapter = new DemandeRecupArticleAdapter(ListQuittanceDetailsActivity.this, ListQuittanceDetailsActivity.this, demandeTRs);

                                Context context = getApplicationContext();
                                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                                rvRecuperation.setLayoutManager(layoutManager);
                                rvRecuperation.setItemAnimator(new DefaultItemAnimator());
                                rvRecuperation.setAdapter(demandeRecupArticleAdapter);

                                swipeRefreshLayout.setRefreshing(false);

                            }

                            // Success always hands on to the remaining-lines load, which is also
                            // the only place the search button is enabled.
                            getListRestDetailQuittance();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    swipeRefreshLayout.setRefreshing(false);

                    // Even after a failure the remaining lines are loaded; they are appended to
                    // whatever demandeTRs still holds.
                    getListRestDetailQuittance();

                    Boolean onErrorMessage = VolleyFunction.onErrorMessage(ListQuittanceDetailsActivity.this, getBaseContext(), error, clinique, userDAO);
                    if (!onErrorMessage) {
                        Alerte.getAlerte(ListQuittanceDetailsActivity.this, false, getBaseContext().getResources().getString(R.string.veuillez_reesseyer));
                    }
                    LocaleHelper.setLocale(ListQuittanceDetailsActivity.this, "en");
                    LogFile.appendLog(ListQuittanceDetailsActivity.this, DateFunction.getCurrentDate() + url, reg);
                    LocaleHelper.setLocale(ListQuittanceDetailsActivity.this, "ar");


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
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("x-auth-token", user.getToken());
                    headers.put("Accept-Language", "ar");

                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };

            // Cancels any earlier list request with the same tag before queueing, so a stale
            // response cannot overwrite the list.
            strReq.setTag("details");
            TransfertApplication.getRequestQueue(this).cancelAll("details");
            TransfertApplication.getRequestQueue(this).add(strReq);

        } else {
            getListRestDetailQuittance();
        }
    }


    public void getListRestDetailQuittance() {
        // Loads what is still owed to the destination depot for the configured category; the
        // response is appended after the receipt lines.
        swipeRefreshLayout.setRefreshing(true);


        String categDepot = TransfertFunction.getConfigurationByCode(ListQuittanceDetailsActivity.this, "catDep").getValeur();

        String depotCTo = TransfertFunction.getConfigurationByCode(ListQuittanceDetailsActivity.this, "depot").getValeur();

        final String url = clinique.getUrlCli() + REST.RESTE_RECUPERATIONS + depotCTo + "?categDepot=" + categDepot;
        Log.d(TAG, url);

        strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        ArrayList<DemandeRecup> restDemandeTRs = gson.fromJson(response, new TypeToken<List<DemandeRecup>>() {
                        }.getType());


                        for (int i = 0; i < restDemandeTRs.size(); i++) {
                            // Remaining lines take their article code as article ID and are marked
                            // as rest lines. That flag separates them from receipt lines in the
                            // DAO and in the delete methods.
                            restDemandeTRs.get(i).setArticleID(restDemandeTRs.get(i).getCodart());
                            restDemandeTRs.get(i).setReste(true);
                            // Saved details are matched on article code and rest flag only, since
                            // remaining lines have no receipt number; their recovered quantities
                            // are summed as for receipt lines.
                            if (detailDAO.getAllDetails(codeDepot).size() > 0) {
                                restDemandeTRs.get(i).setDetails(detailDAO.getDetailByCodart(restDemandeTRs.get(i).getCodart(), restDemandeTRs.get(i).getReste()));
                                int qte = 0;
                                for (int j = 0; j < detailDAO.getAllDetails(codeDepot).size(); j++) {
                                    if ((detailDAO.getAllDetails(codeDepot).get(j).getCodart().equalsIgnoreCase(restDemandeTRs.get(i).getCodart())) && (restDemandeTRs.get(i).getReste() == detailDAO.getAllDetails(codeDepot).get(j).getReste())) {
                                        qte = qte + detailDAO.getAllDetails(codeDepot).get(j).getQuantiteRecup();
                                        restDemandeTRs.get(i).setQuantiteRecup(qte);
                                        restDemandeTRs.get(i).setCodeSaisi(detailDAO.getAllDetails(codeDepot).get(j).getCodeSaisi());

                                    }
                                }
                            }
                            // For remaining lines the quantity to recover comes from getQte().
                            // Entries with zero are removed, and the others copy it into quantite,
                            // which the rest of the screen reads.
                            if (restDemandeTRs.get(i).getQte() == 0) {
                                restDemandeTRs.remove(i);
                                // the next element has shifted into position i
                                i--;
                            } else
                                restDemandeTRs.get(i).setQuantite(restDemandeTRs.get(i).getQte());

                        }

                        // Appended after the receipt lines, so an article can appear once per
                        // receipt and once more as a rest line.
                        demandeTRs.addAll(restDemandeTRs);

                        demandeRecupArticleAdapter = new DemandeRecupArticleAdapter(ListQuittanceDetailsActivity.this, ListQuittanceDetailsActivity.this, demandeTRs);

                        Context context = getApplicationContext();
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                        rvRecuperation.setLayoutManager(layoutManager);
                        rvRecuperation.setItemAnimator(new DefaultItemAnimator());
                        rvRecuperation.setAdapter(demandeRecupArticleAdapter);

                        swipeRefreshLayout.setRefreshing(false);

                        // Search becomes usable only after a successful load of the remaining
                        // lines.
                        btnRecherche.setEnabled(true);
                    }
                }, new Response.ErrorListener() {
            // On failure the search button stays disabled.
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);

                Boolean onErrorMessage = VolleyFunction.onErrorMessage(ListQuittanceDetailsActivity.this, getBaseContext(), error, clinique, userDAO);
                if (!onErrorMessage) {
                    Alerte.getAlerte(ListQuittanceDetailsActivity.this, false, getBaseContext().getResources().getString(R.string.veuillez_reesseyer));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-auth-token", user.getToken());
                headers.put("Accept-Language", "ar");

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Same cancel-then-add pattern as the receipt request, under its own tag.
        strReq.setTag("reste");
        TransfertApplication.getRequestQueue(this).cancelAll("reste");
        TransfertApplication.getRequestQueue(this).add(strReq);

    }

    public void finishActivity(View view) {
        // Leaving after confirmation also deletes every saved detail, so recoveries not yet
        // submitted are discarded.
        new MaterialDialog.Builder(ListQuittanceDetailsActivity.this)
                .title(getResources().getString(R.string.confirmation))
                .content(getResources().getString(R.string.voulez_vous_quitter))
                .positiveText(getResources().getString(R.string.ok))
                .negativeText(getResources().getString(R.string.fermer))
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                        dialog.dismiss();
                        detailDAO.deleteAllDetails();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();

                    }
                }).show();
    }


    public void hidekeybord(View view) {
        // Hides the soft keyboard using the window token of the given view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    void hideView(View view) {
        // Collapses the view by giving it zero width and height rather than changing its
        // visibility.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        view.setLayoutParams(params);
    }

    public void setupDate(View view) {
        // Works on the fields of the most recently built validation dialog. Focus moves to the
        // quantity field and the keyboard is hidden before the picker opens.
        txtQteAFacture.requestFocus();
        hidekeybord(txtQteAFacture);
        // The locale is English while the picker is open; it is set back to Arabic when a date is
        // picked or the picker is cancelled.
        LocaleHelper.setLocale(ListQuittanceDetailsActivity.this, "en");

        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // The shared calendar keeps the chosen date, so the next picker opens on it; the
                // text is produced by DateFunction.getDateString.
                calendar.set(year, monthOfYear, dayOfMonth);
                txtdatePeremp.setText(DateFunction.getDateString(calendar));
                LocaleHelper.setLocale(ListQuittanceDetailsActivity.this, "ar");
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // The minimum selectable date is the server date, so no earlier expiry can be picked.
        Calendar minDate = Calendar.getInstance();
        minDate.setTime(DateFunction.getDateFromTimeStamp(dateServer));

        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LocaleHelper.setLocale(ListQuittanceDetailsActivity.this, "ar");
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

    public void deleteDetailsByPosition(int listPosition, int detailPosition) {
        try {
            // The detail and its parent line are read before removal, so the new total can be
            // computed. For example, a line recovered 7 and a detail of 3 leave 4.
            DemandeRecup d = demandeTRs.get(listPosition).getDetails().get(detailPosition);
            DemandeRecup demande = demandeTRs.get(listPosition);
            int qteR = demande.getQuantiteRecup() - d.getQuantiteRecup();
            demandeTRs.get(listPosition).getDetails().remove(detailPosition);
            // Rest details are deleted by article, date, flag and lot; receipt details also need
            // the receipt number, so the same article under another receipt keeps its details.
            if (d.getReste()) {
                detailDAO.deleteDetailsByPosition(demande.getCodart(), d.getDatePeremption(), String.valueOf(d.getReste()), d.getLotInter());
            } else {
                detailDAO.deleteDetailsNumBonByPosition(demande.getCodart(), d.getDatePeremption(), String.valueOf(d.getReste()), d.getLotInter(), d.getNumbon());
            }

            demandeTRs.get(listPosition).setQuantiteRecup(qteR);
            // Any exception, such as a position out of range, is logged and the method returns.
            demandeRecupArticleAdapter.notifyDataSetChanged();


        } catch (Exception e) {
            e.printStackTrace();
            LogFile.appendLog(ListQuittanceDetailsActivity.this, "deleteDetailsByPosition", e.toString());

        }

    }

    public void deleteAllDetailsByPosition(int listPosition) {
        try {


            // Empties the line in memory and on screen first, then removes its saved rows. Receipt
            // lines are matched by receipt number too, so other receipts' details of this article
            // survive.
            demandeTRs.get(listPosition).setDetails(new ArrayList<DemandeRecup>());
            demandeTRs.get(listPosition).setQuantiteRecup(0);
            demandeRecupArticleAdapter.notifyDataSetChanged();
            if (demandeTRs.get(listPosition).getReste()) {
                detailDAO.deleteAllDetailsByPosition(demandeTRs.get(listPosition).getCodart(), String.valueOf(demandeTRs.get(listPosition).getReste()));
            } else {
                detailDAO.deleteAllDetailsByPositionNumBon(demandeTRs.get(listPosition).getCodart(), String.valueOf(demandeTRs.get(listPosition).getReste()), demandeTRs.get(listPosition).getNumbon());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFile.appendLog(ListQuittanceDetailsActivity.this, "deleteAllDetailsByPosition", e.toString());

        }

    }

    /**
     * Returns the first line whose article code and unit match, ignoring case, and which still has
     * quantity to recover; otherwise a fresh empty DemandeRecup. For example, with two lines of
     * one code at 5 of 5 and 2 of 5, the second is returned.
     */
    public DemandeRecup getDetailsByCode(String codeSaisi, String untiyCode) {
        DemandeRecup demandeResult = new DemandeRecup();
        for (int i = 0; i < demandeTRs.size(); i++) {
            if (demandeTRs.get(i).getCodart().equalsIgnoreCase(codeSaisi) && demandeTRs.get(i).getQuantite() != demandeTRs.get(i).getQuantiteRecup() && demandeTRs.get(i).getUnityCode().equalsIgnoreCase(untiyCode)) {
                demandeResult = demandeTRs.get(i);
                break;
            }
        }
        return demandeResult;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The search screen returns code, expiry, quantity, unit and lot. A missing
                // quantity counts as 0, and false marks the result as not scanned, so that
                // quantity caps what may be entered.
                String code = data.getStringExtra("code");
                String date = data.getStringExtra("date");
                int qte = data.getIntExtra("qte", 0);
                String unityID = data.getStringExtra("unityID");
                String lotInter = data.getStringExtra("lotInter");

                showAlerteDialogValidationArticle(getDetailsByCode(code, unityID), code, date, qte, unityID, lotInter, false);
            }
        }
    }

    public void showAlerteDialogValidationArticle(final DemandeRecup demandeRecup, final String articleCode, String datePerempetion, final int qteDispo, final String unityID, final String lotInter, final Boolean isQRCODE) {
        // The dialog opens only while the line still has a positive remaining quantity; otherwise
        // the "already satisfied" alert is shown.
        if ((demandeRecup.getQuantite() - demandeRecup.getQuantiteRecup()) > 0) {
            // Starts the stock lookup before the dialog exists. Volley delivers its response on
            // the main thread after this method returns, so the dialog fields it writes are
            // assigned below by then.
            getDatePeremptions(articleCode, datePerempetion, unityID);


            MaterialDialog dialogValidationDemande = new MaterialDialog.Builder(this)
                    .title(getResources().getString(R.string.details) + " : " + articleCode)
                    .maxIconSize(40)
                    .negativeText(getResources().getString(R.string.fermer))
                    .positiveText(getResources().getString(R.string.ok))
                    .autoDismiss(false)
                    .customView(R.layout.alerte_dialog_validation_article_transfert, true)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialogValidationDemande, DialogAction which) {
                            // Checks run in order: quantity present, not above what remains, not
                            // above available stock (non-scan entries only), then above zero. For
                            // example, 4 remaining with 5 entered is refused; 3 entered against 2
                            // in stock is refused from search but accepted from a scan.
                            if (txtQteAFacture.getText().toString().length() == 0) {
                                Alerte.getAlerte(ListQuittanceDetailsActivity.this, false, getResources().getString(R.string.veuillez_chosir_qte));
                            } else if (Integer.parseInt(txtQteReste.getText().toString()) < Integer.parseInt(txtQteAFacture.getText().toString())) {
                                Alerte.getAlerte(ListQuittanceDetailsActivity.this, false, getResources().getString(R.string.veuillez_sisir_qte_inferieur_ou_egal_qte_restance));
                            } else if (Integer.parseInt(txtQteAFacture.getText().toString()) > qteDispo && !isQRCODE) {
                                Alerte.getAlerte(ListQuittanceDetailsActivity.this, false, getResources().getString(R.string.quantite_nedeoit_pas_depasser) + qteDispo);
                            } else if (Integer.parseInt(txtQteAFacture.getText().toString()) > 0) {
                                try {
                                    //GET AND CHECK ERROR OF DATE
                                    if (demandeRecup.getPerissable() && !DateFunction.isDateValid(txtdatePeremp.getText().toString())) {
                                        Alerte.getAlerte(ListQuittanceDetailsActivity.this, false, getResources().getString(R.string.date_invalide));
                                    } else if (demandeRecup.getPerissable() && DateFunction.convertStringToTimestamp(txtdatePeremp.getText().toString()) <= dateServer) {
                                        Alerte.getAlerte(ListQuittanceDetailsActivity.this, false, getResources().getString(R.string.article_perime));

                                    } else {

                                        validateListeDetailsByCode(articleCode, txtQteAFacture.getText().toString(), txtdatePeremp.getText().toString(), unityID, lotInter);
                                        hidekeybord(txtQteAFacture);
                                        // Clearing the scan field after a valid entry leaves it
                                        // empty for the next code.
                                        txtCodeBarre.setText("");
                                        dialogValidationDemande.dismiss();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogFile.appendLog(ListQuittanceDetailsActivity.this, "showAlerteDialogValidationArticle", e.toString());
                                }

                            } else {
                                Alerte.getAlerte(ListQuittanceDetailsActivity.this, false, getResources().getString(R.string.veuillez_saisie_qte_sup_a_zero));
                            }
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialogValidationDemande, DialogAction which) {
                            hidekeybord(txtQteAFacture);
                            txtCodeBarre.setText("");

                            dialogValidationDemande.dismiss();
                        }
                    })
                    .build();


            txtDesignation = (EditText) dialogValidationDemande.getView().findViewById(R.id.txtDesignationAlert);
            txtdatePeremp = (EditText) dialogValidationDemande.getView().findViewById(R.id.txtdatePerempAlert);
            txtminDatePeremp = dialogValidationDemande.getView().findViewById(R.id.txtminDatePeremp);
            txtQteAFacture = (EditText) dialogValidationDemande.getView().findViewById(R.id.txtQteAFactureAlert);
            txtQteReste = (EditText) dialogValidationDemande.getView().findViewById(R.id.txtQteResteAlert);
            txtQteStockAlert = (EditText) dialogValidationDemande.getView().findViewById(R.id.txtQteStockAlert);
            lblResteRecup = (TextView) dialogValidationDemande.getView().findViewById(R.id.textView7);
            txtResteRecup = (TextView) dialogValidationDemande.getView().findViewById(R.id.textView8);

            // For a receipt line, if a rest line of the same article exists, the two extra labels
            // show what is left on it. For example, 6 ordered and 1 recovered shows 5; with
            // several rest lines, the last one wins.
            if (!demandeRecup.getReste()) {
                for (int i = 0; i < demandeTRs.size(); i++) {
                    if (demandeTRs.get(i).getReste() && demandeTRs.get(i).getCodart().equalsIgnoreCase(articleCode)) {
                        lblResteRecup.setVisibility(View.VISIBLE);
                        txtResteRecup.setVisibility(View.VISIBLE);
                        txtResteRecup.setText((demandeTRs.get(i).getQuantite() - demandeTRs.get(i).getQuantiteRecup()) + "");
                    }
                }
            }

            btnDate = dialogValidationDemande.getView().findViewById(R.id.btnDate);
            btnDate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    setupDate(view);

                }
            });


            txtDesignation.setText(demandeRecup.getDesart());
            txtdatePeremp.setText(datePerempetion);
            // The quantity starts at 1 and is selected, so typing replaces it.
            txtQteAFacture.setText("1");
            txtQteAFacture.requestFocus();
            txtQteAFacture.selectAll();

            // Remaining quantity is ordered minus already recovered; the OK handler parses this
            // text back for its check.
            txtQteReste.setText((demandeRecup.getQuantite() - demandeRecup.getQuantiteRecup()) + "");
            txtQteAFacture.setImeOptions(EditorInfo.IME_ACTION_DONE);
            dialogValidationDemande.show();

            // The soft keyboard is forced onto the quantity field 500 ms after the dialog is
            // shown.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    txtQteAFacture.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(txtQteAFacture.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                }
            }, 500);

        } else {
            Alerte.getAlerte(ListQuittanceDetailsActivity.this, false, getResources().getString(R.string.qte_satisfait));
        }

    }

    public void getDatePeremptions(final String articleId, final String datePerempetion, final String codeUnite) {
        //get minDate Peremption
        String depotCode = TransfertFunction.getConfigurationByCode(ListQuittanceDetailsActivity.this, "depotSource").getValeur();


        // Queries detailed stock of the source depot; the body is a JSON array holding one article
        // ID.
        final String url = clinique.getUrlCli() + REST.POST_SEARCHES + depotCode + "&detailed=true";

        List<Integer> art = new ArrayList<>();
        // The article code must be numeric text, since it is parsed to an Integer.
        art.add(Integer.valueOf(articleId));
        final String reg = gson.toJson(art);

        Log.e(TAG, url);
        Log.e(TAG, reg);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                try {
                    ArrayList<ArticleDTO> articles = gson.fromJson(response, new TypeToken<List<ArticleDTO>>() {
                    }.getType());
                    if (articles.size() > 0) {
                        int qte = 0;
                        // Sums stock only for entries in the requested unit, ignoring case. For
                        // example, entries U1:4, U2:10 and U1:3 with unit U1 give 7, shown in the
                        // stock field.
                        for (int i = 0; i < articles.size(); i++) {
                            if (articles.get(i).getUnityCode().equalsIgnoreCase(codeUnite)) {
                                qte = qte + articles.get(i).getQuantity();
                            }

                        }

                        try {
                            // Sorts entries by expiry, earliest first. If the sort fails it is
                            // logged and the server's order is kept, so the first entry may not be
                            // the earliest.
                            Collections.sort(articles, new Comparator<ArticleDTO>() {
                                @Override
                                public int compare(ArticleDTO o1, ArticleDTO o2) {
                                    Long date1 = DateFunction.setFormatDateyyyyMMddToLong(o1.getPreemptionDate());
                                    Long date2 = DateFunction.setFormatDateyyyyMMddToLong(o2.getPreemptionDate());
                                    return (date1.compareTo(date2));
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogFile.appendLog(ListQuittanceDetailsActivity.this, "getDatePeremptions:compare", e.toString());

                        }


                        // The earliest entry is taken whatever its unit.
                        ArticleDTO articleDTO = articles.get(0);
                        Log.e(TAG, articleDTO.toString());


                        try {
                            minDatePerempQte = articleDTO.getQuantity();
                            Log.e("txtminDatePerempQte", minDatePerempQte + "");


                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            LogFile.appendLog(ListQuittanceDetailsActivity.this, "getDatePeremptionscompare:minDatePerempQte", e.toString());
                        }


                        //check and show the nearest expiry date
                        if (articleDTO.getPreemptionDate().length() > 0 && datePerempetion.length() > 0 && DateFunction.convertStringToTimestamp(DateFunction.setFormatDateDDMMYYYY(articleDTO.getPreemptionDate())) < DateFunction.convertStringToTimestamp(DateFunction.setFormatDateDDMMYYYY(datePerempetion))) {
                            // Shown only when both dates are present and the stock's earliest
                            // expiry is strictly before the date in the dialog. The label gets
                            // that entry's quantity and date, with a shake, a sound and a 100 ms
                            // vibration.
                            dateProche = DateFunction.setFormatDateDDMMYYYY(articleDTO.getPreemptionDate());

                            String alert = String.valueOf(articleDTO.getQuantity()) + "  " + "مع أقرب تاريخ    " + dateProche;

                            if (alert.length() > 0) {
                                txtminDatePeremp.setText(alert);

                                Animation shake = AnimationUtils.loadAnimation(ListQuittanceDetailsActivity.this, R.anim.shake);
                                txtminDatePeremp.startAnimation(shake);

                                Alerte.playSoundNotification(ListQuittanceDetailsActivity.this);
                                Alerte.vibrate(ListQuittanceDetailsActivity.this, 100);
                            }
                        } else {
                            // Otherwise the label is collapsed and dateProche cleared.
                            hideView(txtminDatePeremp);
                            dateProche = "";
                        }
                        txtQteStockAlert.setText(qte + "");

                    } else {
                        // An empty stock list shows 0 available.
                        txtQteStockAlert.setText("0");
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    LogFile.appendLog(ListQuittanceDetailsActivity.this, "getDatePeremptionscompare:jsonexcep", e.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    LogFile.appendLog(ListQuittanceDetailsActivity.this, "getDatePeremptionscompare:NotFoundException", e.toString());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Boolean onErrorMessage = VolleyFunction.onErrorMessage(ListQuittanceDetailsActivity.this, getBaseContext(), error, clinique, userDAO);
                if (!onErrorMessage) {
                    Alerte.getAlerte(ListQuittanceDetailsActivity.this, false, getResources().getString(R.string.veuillez_reesseyer));
                }
                // A failed stock query logs its URL and body with the same locale switch used for
                // the other requests.
                LocaleHelper.setLocale(ListQuittanceDetailsActivity.this, "en");
                LogFile.appendLog(ListQuittanceDetailsActivity.this, DateFunction.getCurrentDate() + url, reg);
                LocaleHelper.setLocale(ListQuittanceDetailsActivity.this, "ar");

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
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-auth-token", user.getToken());
                headers.put("Accept-Language", "ar");

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Not cached and never retried.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        TransfertApplication.getRequestQueue(this).add(stringRequest);

    }

    /**
     * Only the first line with this code and unit (ignoring case) that is not fully recovered is
     * updated, the line that getDetailsByCode gave the dialog; the method returns after it.
     */
    public void validateListeDetailsByCode(String codeArt, String qte, String datePerempetion, String unityID, String lotInter) {
        // The entered quantity is added to the line only if the new total does not exceed the
        // ordered quantity; otherwise nothing changes and the method still returns. For example,
        // ordered 5, recovered 3 and entering 3 is ignored.
        Log.e("demandeTR 1", demandeTRs.toString());
        for (int i = 0; i < demandeTRs.size(); i++) {
            if (demandeTRs.get(i).getCodart().equalsIgnoreCase(codeArt) && demandeTRs.get(i).getQuantite() != demandeTRs.get(i).getQuantiteRecup() && demandeTRs.get(i).getUnityCode().equalsIgnoreCase(unityID)) {

                DemandeRecup d = demandeTRs.get(i);
                int qteRecup = d.getQuantiteRecup() + Integer.valueOf(qte);
                if (qteRecup <= d.getQuantite()) {
                    d.setQuantiteRecup(qteRecup);
                    // The line keeps the expiry of the last entry.
                    d.setDatePeremption(datePerempetion);
                    // A line with no details gets its first detail, saved through the DAO and
                    // tagged with this screen's depot; only receipt lines carry a receipt number.
                    if (d.getDetails().size() == 0) {
                        DemandeRecup detailDemande = new DemandeRecup();
                        detailDemande.setArticleID(d.getCodart());
                        detailDemande.setCodart(d.getCodart());
                        detailDemande.setDesart(d.getDesart());
                        detailDemande.setQuantite(d.getQuantite());
                        detailDemande.setQuantiteRecup(Integer.valueOf(qte));
                        detailDemande.setDatePeremption(datePerempetion);
                        detailDemande.setUnityCode(unityID);
                        detailDemande.setLotInter(lotInter);
                        detailDemande.setReste(d.getReste());
                        detailDemande.setCodeSaisi(d.getCodeSaisi());
                        detailDemande.setDesArtSec(d.getDesArtSec());
                        detailDemande.setPriach(d.getPriach());
                        detailDemande.setQte(d.getQte());
                        detailDemande.setQuantityInStore(d.getQuantityInStore());
                        detailDemande.setUnityDesignation(d.getUnityDesignation());
                        detailDemande.setCodeDepot(depot.getCode());
                        if (!detailDemande.getReste()) {
                            detailDemande.setNumbon(d.getNumbon());
                        }
                        d.getDetails().add(detailDemande);
                        detailDAO.addDetail(detailDemande);

                    } else {
                        // An existing detail with the same expiry and lot, ignoring case, is
                        // replaced by one holding the summed quantity. For example, 2 already at
                        // date D and lot L plus 3 entered gives 5. itemExist stops a second match
                        // from being merged.
                        boolean itemExist = false;
                        for (int j = 0; j < demandeTRs.get(i).getDetails().size(); j++) {
                            if (!itemExist && demandeTRs.get(i).getDetails().get(j).getDatePeremption().equalsIgnoreCase(datePerempetion) && demandeTRs.get(i).getDetails().get(j).getLotInter().equalsIgnoreCase(lotInter)) {
                                DemandeRecup detailDemande = new DemandeRecup();
                                detailDemande.setArticleID(d.getCodart());
                                detailDemande.setCodart(d.getCodart());
                                detailDemande.setDesart(d.getDesart());
                                detailDemande.setQuantite(d.getQuantite());
                                detailDemande.setQuantiteRecup(Integer.valueOf(qte) + demandeTRs.get(i).getDetails().get(j).getQuantiteRecup());
                                detailDemande.setDatePeremption(datePerempetion);
                                detailDemande.setUnityCode(unityID);
                                detailDemande.setLotInter(lotInter);
                                detailDemande.setReste(d.getReste());
                                detailDemande.setCodeSaisi(d.getCodeSaisi());
                                detailDemande.setDesArtSec(d.getDesArtSec());
                                detailDemande.setPriach(d.getPriach());
                                detailDemande.setQte(d.getQte());
                                detailDemande.setQuantityInStore(d.getQuantityInStore());
                                if (!detailDemande.getReste()) {
                                    detailDemande.setNumbon(d.getNumbon());
                                }
                                detailDemande.setUnityDesignation(d.getUnityDesignation());
                                d.getDetails().set(j, detailDemande);
                                test = true;
                                // The saved row is updated by article, date, rest flag and lot,
                                // and its quantity is set to the new total.
                                detailDAO.updateDetail(detailDemande.getQuantiteRecup(), detailDemande.getCodart(), detailDemande.getDatePeremption(), String.valueOf(detailDemande.getReste()), detailDemande.getLotInter());
                                itemExist = true;

                            }
                        }

                        // No detail with this date and lot: a new detail is appended and inserted
                        // in the DAO, as for the first entry.
                        if (!itemExist) {
                            DemandeRecup detailDemande = new DemandeRecup();
                            detailDemande.setArticleID(d.getCodart());
                            detailDemande.setCodart(d.getCodart());
                            detailDemande.setDesart(d.getDesart());
                            detailDemande.setQuantite(d.getQuantite());
                            detailDemande.setQuantiteRecup(Integer.valueOf(qte));
                            detailDemande.setDatePeremption(datePerempetion);
                            detailDemande.setUnityCode(unityID);
                            detailDemande.setLotInter(lotInter);
                            detailDemande.setReste(d.getReste());
                            detailDemande.setCodeSaisi(d.getCodeSaisi());
                            detailDemande.setDesArtSec(d.getDesArtSec());
                            detailDemande.setPriach(d.getPriach());
                            detailDemande.setQte(d.getQte());
                            detailDemande.setQuantityInStore(d.getQuantityInStore());
                            detailDemande.setUnityDesignation(d.getUnityDesignation());
                            detailDemande.setCodeDepot(depot.getCode());
                            if (!detailDemande.getReste()) {
                                detailDemande.setNumbon(d.getNumbon());
                            }

                            d.getDetails().add(detailDemande);
                            detailDAO.addDetail(detailDemande);

                        }


                    }

                    demandeRecupArticleAdapter.notifyDataSetChanged();
                }

                // Returning here means only the first matching line is ever touched.
                return;
            }
        }
        Log.e("demandeTRs 2", demandeTRs.toString());

    }


    public void getData() {

        // Fetches the server date; the response is read as a JSON string and written to the log.
        String url = clinique.getUrlCli() + REST.Data_serveur;
        Log.e(TAG, url);

        StringRequest strReqToken = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        String serverDate = gson.fromJson(response, new TypeToken<String>() {
                        }.getType());

                        Log.d(TAG, serverDate);

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the try keeps a logging failure, such as a null error
                // message, from escaping the callback.
                try {


                    Log.e(TAG, error.getMessage());


                } catch (Exception e) {
                    e.printStackTrace();
                    LogFile.appendLog(ListQuittanceDetailsActivity.this, "getData", e.toString());
                }


            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-auth-token", user.getToken());
                headers.put("Accept-Language", "ar");
                return headers;
            }
        };
        // Runs on the timer's background thread, with the same token header as the other requests.
        TransfertApplication.getRequestQueue(this).add(strReqToken);
    }
}
