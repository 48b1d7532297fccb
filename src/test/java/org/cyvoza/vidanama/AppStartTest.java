package org.cyvoza.vidanama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Build;

import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.PrefHandlerSec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J45: the Application starts under Robolectric and its whole onCreate runs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsWithFontsAndPreferences() {
        assertEquals(35, Build.VERSION.SDK_INT);
        assertSame(App.getInstance(), RuntimeEnvironment.getApplication());
        assertNotNull(App.appContext);
        assertNotNull(App.typefaceRegular);
        assertNotNull(App.typefaceYekanBold);
        MySharedPreferences.getInstance().setPreference("LANGUAGE", "fa");
        assertEquals("fa", MySharedPreferences.getInstance().getString("LANGUAGE", ""));
        PrefHandlerSec.getInstance().setPreference("K", "v");
        assertEquals("v", PrefHandlerSec.getInstance().getString("K", ""));
    }
}
