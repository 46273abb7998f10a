package cn.ixsarex.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests with one callback. chekPermissions reports at once when everything
 * is already granted; otherwise it asks the system, and the activity (or fragment) forwards its
 * onRequestPermissionsResult here, which reports granted or refused to the same callback.
 */
public class PermissionsUtils {

    private static final int REQUEST_CODE = 100;

    private static PermissionsUtils permissionsUtils;

    private IPermissionsResult mPermissionsResult;

    private PermissionsUtils() {
    }

    public static synchronized PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    public void chekPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
        if (context == null || permissions == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionsResult.passPermissons();
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            permissionsResult.passPermissons();
        } else {
            ActivityCompat.requestPermissions(context, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * To be called from Activity.onRequestPermissionsResult.
     */
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        dispatchResult(requestCode, grantResults);
    }

    /**
     * To be called from Fragment.onRequestPermissionsResult; same result handling.
     */
    public void onRequestFragmentPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        dispatchResult(requestCode, grantResults);
    }

    private void dispatchResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mPermissionsResult == null) {
            return;
        }
        boolean refused = grantResults == null || grantResults.length == 0;
        if (!refused) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    refused = true;
                    break;
                }
            }
        }
        IPermissionsResult callback = mPermissionsResult;
        mPermissionsResult = null;
        if (refused) {
            callback.forbitPermissons();
        } else {
            callback.passPermissons();
        }
    }

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}
