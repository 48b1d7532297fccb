/*
 * Opens a link given as an intent URI by starting a matching activity, and prints URI parse errors
 * and missing-activity errors instead of throwing them.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.net.URISyntaxException;

public final class ExternalLinkOpener implements LinkHandler {

    private Context context;

    public ExternalLinkOpener(Context context) {
        this.context = context;
    }

    @Override
    public final void openExternalLink(String link) {
        try {
            Intent selectorIntent = Intent.parseUri(link, 0);
            selectorIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector, together with CATEGORY_BROWSABLE, makes the
            // intent resolve by action, data and category only, never to an explicit class named
            // in the link.
            selectorIntent.setComponent(null);
            selectorIntent.setSelector(null);
            context.startActivity(selectorIntent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

}
