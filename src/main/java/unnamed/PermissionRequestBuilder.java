package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and runs a permission request on Android's own permission calls. Permissions already
 * granted are not asked again; the others are asked through a headless fragment added to the
 * activity, which receives the result in onRequestPermissionsResult and removes itself.
 */
public final class PermissionRequestBuilder {

    static final String FRAGMENT_TAG = "unnamed.PermissionRequestBuilder.PermissionFragment";
    static final int REQUEST_CODE = 42;

    private PermissionRequestBuilder() {
    }

    /**
     * One request: the permissions, the listener told of the result and the listener told when
     * the request cannot be made.
     */
    public static final class Request {
        private final Activity activity;
        private final String[] permissions;
        private PermissionListener listener;
        private PermissionErrorListener errorListener;

        Request(Activity activity, String[] permissions) {
            this.activity = activity;
            this.permissions = permissions.clone();
        }

        public Request withListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Request withErrorListener(PermissionErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        /**
         * Reports at once when every permission is already granted; otherwise asks for the
         * missing ones and reports when the user has answered.
         */
        public void check() {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                    missing.add(permission);
            }
            if (missing.isEmpty()) {
                deliver(activity, new String[0], new int[0]);
                return;
            }
            if (!(activity instanceof FragmentActivity)) {
                onError("the activity cannot host a permission request: " + activity.getClass().getName());
                return;
            }
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            if (fragmentManager.findFragmentByTag(FRAGMENT_TAG) != null) {
                onError("another permission request is still open");
                return;
            }
            PermissionFragment fragment = new PermissionFragment();
            fragment.request = this;
            fragment.pending = missing.toArray(new String[missing.size()]);
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }

        private void onError(String error) {
            if (errorListener != null)
                errorListener.onError(error);
        }

        /**
         * Builds the report from the answers to the asked permissions (the others were granted
         * before); an asked permission without an answer counts as denied.
         */
        void deliver(Activity host, String[] asked, int[] grantResults) {
            PermissionReport report = new PermissionReport();
            for (String permission : permissions) {
                boolean granted = true;
                for (int i = 0; i < asked.length; i++) {
                    if (asked[i].equals(permission))
                        granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
                if (granted)
                    report.addGranted(permission);
                else
                    report.addDenied(new PermissionDeniedResponse(permission,
                            !ActivityCompat.shouldShowRequestPermissionRationale(host, permission)));
            }
            if (listener == null)
                return;
            if (report.areAllPermissionsGranted())
                listener.onPermissionGranted(report);
            else
                listener.onPermissionDenied(report.getDeniedResponses(), new PermissionRequest(permissions));
        }
    }

    /**
     * Headless fragment that asks for the permissions and receives the answer. It is retained
     * over configuration changes, so a rotation while the system dialog is open keeps the request.
     */
    public static class PermissionFragment extends Fragment {
        Request request;
        String[] pending;
        private boolean asked;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (request == null) {
                // recreated by the system without its request: nothing to ask for
                remove();
            } else if (!asked) {
                asked = true;
                requestPermissions(pending, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE)
                return;
            Activity host = getActivity();
            remove();
            if (request != null && host != null)
                request.deliver(host, permissions.length == 0 ? pending : permissions, grantResults);
            request = null;
        }

        private void remove() {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null)
                fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
