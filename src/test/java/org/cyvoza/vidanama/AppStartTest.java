package org.cyvoza.vidanama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.acra.ACRA;
import org.acra.config.ACRAConfiguration;
import org.acra.sender.SenderService;
import org.cyvoza.vidanama.upload_library.UploadService;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/** J45: the Application's start sets up crash reports, uploads, fonts and the deferred startup fetch. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void j45_startSetsUpCrashReportsUploadsFontsAndStartupFetch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.server();
        MySharedPreferences.getInstance().RemovingSinglePreference("LIST_CATEGORIES");
        assertEquals(app.getString(R.string.acra_report_uri), ACRA.getConfig().formUri());
        // uploads use App's HTTP stack: 15 s to connect, 30 s per read
        assertEquals(15000, UploadService.HTTP_STACK.getClient().connectTimeoutMillis());
        assertEquals(30000, UploadService.HTTP_STACK.getClient().readTimeoutMillis());
        assertNotNull(App.typefaceRegular);
        assertNotNull(App.typefaceIcons);
        // StartupTask runs a second after the start and stores the server's category list
        assertTrue(TestSupport.waitFor(() -> MySharedPreferences.getInstance().getString("LIST_CATEGORIES", "").contains("\"id\"")));

        // a report reaches the collector the acra_report_uri setting names, through the declared SenderService
        assertEquals(app.getPackageName() + ":acra",
                app.getPackageManager().getServiceInfo(new ComponentName(app, SenderService.class), 0).processName);
        // ACRA keeps its state per process and Robolectric starts every test's App in one: bind it to this
        // test's App with the configuration App's start built, as a new process would
        ACRAConfiguration config = ACRA.getConfig();
        Field application = ACRA.class.getDeclaredField("mApplication");
        application.setAccessible(true);
        application.set(null, null);
        ACRA.init(app, config);
        URI uri = URI.create(app.getString(R.string.acra_report_uri));
        List<String> reports = new CopyOnWriteArrayList<>();
        HttpServer collector = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        collector.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                reports.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                        + new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        collector.start();
        try {
            ACRA.getErrorReporter().handleSilentException(new IllegalStateException("J45 crash"));
            Intent sender = shadowOf(app).getNextStartedService();
            assertEquals(SenderService.class.getName(), sender.getComponent().getClassName());
            Robolectric.buildService(SenderService.class, sender).create().startCommand(0, 1);
            assertTrue(TestSupport.waitFor(() -> !reports.isEmpty()));
            assertTrue(reports.get(0), reports.get(0).startsWith("PUT " + uri.getPath()));
            assertTrue(reports.get(0), reports.get(0).contains("J45 crash"));
        } finally {
            collector.stop(0);
        }
    }
}
