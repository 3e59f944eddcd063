package app.scene.common.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Starts other components for the app.
 */
public final class ComponentSwitcher {
    private ComponentSwitcher() {
    }

    /** Hands the APK to the package installer through the app's FileProvider. */
    public static void installApk(Context context, String authority, File apk) {
        Uri uri = FileProvider.getUriForFile(context, authority, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
