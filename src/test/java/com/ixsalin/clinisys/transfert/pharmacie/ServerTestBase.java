package com.ixsalin.clinisys.transfert.pharmacie;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.transfert.pharmacie.activity.LoginActivity;
import com.ixsalin.clinisys.transfert.pharmacie.activity.MenuActivity;
import com.ixsalin.clinisys.transfert.pharmacie.helper.TransfertFunction;
import com.ixsalin.clinisys.transfert.pharmacie.model.Configuration;
import com.ixsalin.clinisys.transfert.pharmacie.param.Config;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import stub.pharmacy.PharmacyServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in pharmacy server on a free loopback port for each test and drives the app
 * against it, as a user would: the server address is the one typed at sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected PharmacyServer server;
    protected MenuActivity menu;
    private long volleyThreadsBefore;

    @Before
    public void startServer() {
        // Started before any sign-in, since sign-in types this server's url.
        server = PharmacyServer.start();
        // Config.CURRENTE_DATE is static and outlives a test, so it is reset for each one.
        Config.CURRENTE_DATE = 0L;
        // Counted first, so threads left from earlier tests are not charged to this one.
        volleyThreadsBefore = volleyThreads();
    }

    @After
    public void stopServer() {
        server.stop();
        // every request of the test went through the app's one queue, which starts four threads
        assertTrue(volleyThreads() - volleyThreadsBefore <= 4);
    }

    private static long volleyThreads() {
        // Matched by class name, so the check needs no Volley type.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().equals("com.android.volley.NetworkDispatcher")).count();
    }

    /** Runs the main looper until the condition holds (Volley replies arrive there), 10 s at most. */
    protected void waitUntil(BooleanSupplier condition) {
        // Waits in real time because the network threads are real, and idle() alone does not wait
        // for them.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling first delivers posted replies before the condition is read.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                // The short sleep lets the network threads run between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in 10 s");
    }

    /** Types into the field and clicks the button of the activity, like a user. */
    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A wrong id fails here, not as a NullPointerException.
        assertNotNull(view);
        view.performClick();
        // Idling runs whatever the click posted before the caller checks.
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the spinner's drop-down and taps the row showing this text, like a user. */
    protected void choose(Activity activity, int id, String text) {
        MaterialSpinner spinner = (MaterialSpinner) activity.findViewById(id);
        // Expanded first so the tap goes through the drop-down list, as a user's would.
        spinner.expand();
        ListView list = spinner.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i).toString())) {
                // The row is clicked with a view built by the adapter, as on screen.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        fail("no row " + text + " in the drop-down");
    }

    /** The text of the last alert (Alerte.getAlerte) once it shows, or fails. */
    protected String waitForAlert() {
        // Requires a MaterialDialog, so that alertText's cast holds.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return alertText();
    }

    protected String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = ((MaterialDialog) dialog).getContentView();
        // A dialog with only a custom view has no content view and gives "".
        return content == null ? "" : content.getText().toString();
    }

    /** The next activity the given one started, created and shown (null when none). */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() creates, starts and resumes the screen, so it is shown.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs in through the launcher screen with a seeded user and returns the menu it opens. */
    protected MenuActivity signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The server address is taken from what is typed at sign-in.
        type(login, R.id.txtUrl, server.url());
        type(login, R.id.txtUserName, "pharma");
        type(login, R.id.txtPassWord, "pharma123");
        click(login, R.id.btnConnexion);
        // Login finishes once the server accepts the user. Only then is the menu started.
        waitUntil(login::isFinishing);
        return next(login, MenuActivity.class);
    }

    /** Saves a preference through the app's own settings store (as the settings screen does). */
    protected void savePreference(String code, String valeur) {
        Configuration configuration = new Configuration();
        configuration.setCode(code);
        configuration.setValeur(valeur);
        TransfertFunction.setPreferenceConfigurations(RuntimeEnvironment.getApplication(), configuration);
    }

    /** A preference as the app reads it ("" when unset). */
    protected String preference(String code) {
        return TransfertFunction.getConfigurationByCode(RuntimeEnvironment.getApplication(), code).getValeur();
    }

    /** Today plus the days, dd/MM/yyyy (as on a label). */
    protected static String day(int offset) {
        // Labels are based on the real date, so they stay valid whenever tests run. For example,
        // on 10/03/2024, day(-7) gives 03/03/2024.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Signs in the first time and sets the menu (category PH, depot PH02, source PH01, the last
     * 7 days), then opens the list of the menu's button once its rows are shown.
     */
    protected <T extends Activity> T openFromMenu(int button, Class<T> type) {
        // The menu is set once per test. Preferences are saved before signIn so the menu reads
        // them when it starts.
        if (menu == null) {
            savePreference("catDep", "PH");
            savePreference("depot", "PH02");
            savePreference("depotSource", "PH01");
            menu = signIn();
            MaterialSpinner depots = menu.findViewById(R.id.spnDepot);
            // The depot list must be loaded before the period is typed and a button pressed.
            waitUntil(() -> depots.getItems() != null && depots.getItems().size() > 0);
            type(menu, R.id.txtDu, day(-7));
        }
        click(menu, button);
        waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        T list = next(menu, type);
        // Rows come from the server, and the adapter is set when they arrive.
        waitUntil(() -> ((RecyclerView) list.findViewById(R.id.rvQuittance)).getAdapter() != null);
        return list;
    }

    /** The view of a row of the list, laid out as on screen. */
    protected View row(RecyclerView rv, int position) {
        // Rows exist only once the list is laid out, so it is measured by hand. A height of 5000
        // keeps every row of these lists bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        // A position with no laid-out row gives null here.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A child of a row (the adapters overwrite the ids of some row views with the position). */
    protected View child(View row, int index) {
        return ((ViewGroup) row).getChildAt(index);
    }

    /** The tick box of a list row. */
    protected CheckBox tick(RecyclerView list, int position) {
        // The tick box is the row's first child.
        return (CheckBox) child(row(list, position), 0);
    }

    /** The last dialog shown, a MaterialDialog. */
    protected MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    protected void ok(MaterialDialog dialog) {
        // Pressed through the button so the dialog's own callback runs.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Scans a label into the code field and returns the dialog it opens (quantity or alert). */
    protected MaterialDialog scan(Activity screen, String label) {
        // The dialog shown before is kept, so a new one can be told apart from it.
        Dialog before = ShadowDialog.getLatestDialog();
        // Typing the label does what a scanner filling the field would do.
        type(screen, R.id.txtCodeBarre, label);
        // Any newly shown dialog counts, whether the quantity dialog or an alert.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return dialog();
    }

    /** Types the quantity into the quantity dialog and presses OK. */
    protected void enter(MaterialDialog dialog, String quantity) {
        ((TextView) dialog.getCustomView().findViewById(R.id.txtQteAFactureAlert)).setText(quantity);
        ok(dialog);
    }

    /** Destroys the finished screen, as Android does. */
    protected void destroy(Activity screen) {
        // Calls onDestroy so the screen's cleanup runs, which pollCancelled then checks.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
    }

    /** Whether the screen's 5-minute server date poll (Timer t) is cancelled: it then takes no task. */
    protected boolean pollCancelled(Activity screen) {
        // A cancelled Timer throws IllegalStateException on schedule. A live one accepts the empty
        // task, due 60 s later.
        try {
            ((Timer) ReflectionHelpers.getField(screen, "t")).schedule(new TimerTask() {
                public void run() {
                }
            }, 60000);
            return false;
        } catch (IllegalStateException cancelled) {
            return true;
        }
    }

    /** Hands the result the finished activity set back to the one that started it, as Android does. */
    protected void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(new Intent(to, from.getClass()), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // Idling runs the result handler's work before the caller checks.
        shadowOf(getMainLooper()).idle();
    }
}
