/*
 * Downloads one image off the main thread: doInBackground turns its single URL string into an HTTP
 * connection, decodes the body into a Bitmap, and disconnects in a finally block. Every failure
 * path returns null, and a subclass gets that result, null included, in onPostExecute.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class BitmapDownloadTask extends AsyncTask<String, Void, Bitmap> {
    @Override
    protected Bitmap doInBackground(String... strings) {
        // Zero arguments, several arguments, or a null one all give null rather than picking one.
        if (strings.length != 1 || strings[0] == null)
            return null;

        URL url;
        try {
            url = new URL(strings[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();

            Bitmap bitmap = null;
            // Any status other than 200 skips decoding and returns null; decodeStream also yields
            // null for bytes it cannot decode.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = new BufferedInputStream(connection.getInputStream());
                bitmap = BitmapFactory.decodeStream(input);
            }

            return bitmap;
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
