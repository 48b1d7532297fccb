package org.cyvoza.vidanama;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The host's part: Android installs the app signed, so its package info carries the signing certificate. Robolectric
 * installs it unsigned; this gives it a release certificate (not the debug one) as an installed release build has.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class SignedPackageManagerShadow extends ShadowApplicationPackageManager {
    private static final String RELEASE_CERTIFICATE = "MIIBjDCCATGgAwIBAgIINF0kX3+9QxMwCgYIKoZIzj0EAwIwOTELMAkGA1UEBhMCSVIxDzANBgNVBAoTBkN5dm96YTEZMBcGA1UEAxMQVmlkYW5hbWEgUmVsZWFzZTAgFw0yNjEyMTYxMDI5MTRaGA8yMDgxMDkxODEwMjkxNFowOTELMAkGA1UEBhMCSVIxDzANBgNVBAoTBkN5dm96YTEZMBcGA1UEAxMQVmlkYW5hbWEgUmVsZWFzZTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABAcSJmXfoQz588CioUIGHMCS4AzsNqUaEWfU1+Supkplx11gxr8yXYIfJDOm3n+O1Pam7wLSOL0S+1Q74MhXdtajITAfMB0GA1UdDgQWBBRFwQUUYIP6ihvCxGAoLrD7whRcXjAKBggqhkjOPQQDAgNJADBGAiEAuY3DN7Is1kv+eYxQlVyKmP3D3R1D4cPplfjkSlJVtTICIQCaNUqFqHD/ocrkhcMRJ6ILnrWEzxHuwVw7/UaPX9S6ng==";

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        PackageInfo info = super.getPackageInfo(packageName, flags);
        if ((flags & PackageManager.GET_SIGNATURES) != 0 && info.signatures == null)
            info.signatures = new Signature[]{new Signature(Base64.decode(RELEASE_CERTIFICATE, Base64.DEFAULT))};
        return info;
    }
}
