package org.cyvoza.vidanama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Build;

import org.acra.ACRA;
import org.acra.sender.HttpSender;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.PrefHandlerSec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J45: the Application starts under Robolectric: crash reports go to this machine, and its whole onCreate runs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void j45_applicationStartsWithCrashReportsFontsAndPreferences() {
        assertEquals(35, Build.VERSION.SDK_INT);
        assertSame(App.getInstance(), RuntimeEnvironment.getApplication());
        assertNotNull(App.appContext);
        assertEquals("http://127.0.0.1:5984/acra-vidarelease/_design/acra-storage/_update/report", ACRA.getConfig().formUri());
        assertEquals(HttpSender.Method.PUT, ACRA.getConfig().httpMethod());
        assertNotNull(App.typefaceRegular);
        assertNotNull(App.typefaceYekanBold);
        MySharedPreferences.getInstance().setPreference("LANGUAGE", "fa");
        assertEquals("fa", MySharedPreferences.getInstance().getString("LANGUAGE", ""));
        PrefHandlerSec.getInstance().setPreference("K", "v");
        assertEquals("v", PrefHandlerSec.getInstance().getString("K", ""));
    }
}
