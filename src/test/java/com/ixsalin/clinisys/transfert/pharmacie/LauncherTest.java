/*
 * Checks that the manifest's launcher entry resolves to LoginActivity and that the screen it
 * starts shows the server address, user name and password fields and the connect button. No server
 * is started, so this proves only that the views exist, not that sign-in works.
 */
package com.ixsalin.clinisys.transfert.pharmacie;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.ixsalin.clinisys.transfert.pharmacie.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherFromManifestShowsSignInFields() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Limiting the intent to this app's package keeps other launchers out, so the first match
        // must be this app's own entry.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);

        // setup() runs create, start and resume, so the layout is inflated before the views are
        // looked up.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
        assertNotNull(activity.findViewById(R.id.txtUrl));
        assertNotNull(activity.findViewById(R.id.txtUserName));
        assertNotNull(activity.findViewById(R.id.txtPassWord));
        assertNotNull(activity.findViewById(R.id.btnConnexion));
    }
}
