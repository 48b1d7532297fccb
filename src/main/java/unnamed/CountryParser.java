package unnamed;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.cyvoza.vidanama.model.CountryModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the country list (res/raw/countries): a JSON array of objects with "name", "code" (ISO
 * 3166 alpha-2, lower case) and "phoneCode" (dialling code without "+").
 */
public class CountryParser {

    public List<CountryModel> countries = new ArrayList<>();

    /**
     * Replaces {@link #countries} with the list read from the stream, and closes the stream. An
     * unreadable stream leaves the list empty.
     */
    public void load(InputStream inputStream) {
        countries = new ArrayList<>();
        try {
            Reader reader = new InputStreamReader(inputStream, "UTF-8");
            List<CountryModel> parsed = new Gson().fromJson(reader, new TypeToken<List<CountryModel>>() {
            }.getType());
            if (parsed != null)
                countries.addAll(parsed);
        } catch (IOException | RuntimeException e) {
            Log.e("CountryParser", "cannot read the country list", e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
