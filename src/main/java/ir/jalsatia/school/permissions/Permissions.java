package ir.jalsatia.school.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.DrawableRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import ir.jalsatia.school.components.dialogs.RationaleDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a runtime permission request and its callbacks. A request that reaches the system prompt
 * waits under its request code until the host forwards the answer to onRequestPermissionsResult.
 */
public class Permissions {

    private static final Map<Integer, PermissionsBuilder> PENDING = new HashMap<>();

    /**
     * Request codes stay within the lower 16 bits that FragmentActivity accepts.
     */
    private static int lastRequestCode = 0;

    public static PermissionsBuilder with(Activity activity) {
        return new PermissionsBuilder(activity, null);
    }

    public static PermissionsBuilder with(Fragment fragment) {
        return new PermissionsBuilder(null, fragment);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        onResult(activity, null, requestCode, permissions, grantResults);
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        onResult(null, fragment, requestCode, permissions, grantResults);
    }

    /**
     * Runs the pending request's callback: all granted, or any permanently denied (denied and the
     * system would show no rationale any more, that is "don't ask again"), or else any denied. An
     * empty answer, from an interrupted prompt, counts as denied. Unknown codes are ignored.
     */
    private static void onResult(Activity activity, Fragment fragment, int requestCode,
                                 String[] permissions, int[] grantResults) {
        PermissionsBuilder request = PENDING.remove(requestCode);
        if (request == null) {
            return;
        }
        boolean allGranted = grantResults.length > 0;
        boolean anyPermanentlyDenied = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                boolean showRationale = activity != null
                        ? ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])
                        : fragment.shouldShowRequestPermissionRationale(permissions[i]);
                anyPermanentlyDenied |= !showRationale;
            }
        }
        if (allGranted) {
            run(request.allGranted);
        } else if (anyPermanentlyDenied && request.anyPermanentlyDenied != null) {
            run(request.anyPermanentlyDenied);
        } else {
            run(request.anyDenied);
        }
    }

    private static void run(Runnable callback) {
        if (callback != null) {
            callback.run();
        }
    }

    public static class PermissionsBuilder {
        private final Activity activity;
        private final Fragment fragment;
        private String[] permissions = new String[0];
        private boolean ifNecessary;
        private String rationale;
        private int[] rationaleImages;
        private Runnable allGranted;
        private Runnable anyDenied;
        private Runnable anyPermanentlyDenied;

        private PermissionsBuilder(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        public PermissionsBuilder request(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * Permissions already granted are left out of the prompt; when all are granted, no prompt
         * shows and onAllGranted runs at once.
         */
        public PermissionsBuilder ifNecessary() {
            this.ifNecessary = true;
            return this;
        }

        /**
         * Shows this rationale with the images before the system prompt. Declining it counts as
         * denied.
         */
        public PermissionsBuilder withRationaleDialog(String rationale, @DrawableRes int... images) {
            this.rationale = rationale;
            this.rationaleImages = images;
            return this;
        }

        public PermissionsBuilder onAllGranted(Runnable callback) {
            this.allGranted = callback;
            return this;
        }

        public PermissionsBuilder onAnyDenied(Runnable callback) {
            this.anyDenied = callback;
            return this;
        }

        /**
         * Runs instead of onAnyDenied when a denied permission can no longer be asked for.
         */
        public PermissionsBuilder onAnyPermanentlyDenied(Runnable callback) {
            this.anyPermanentlyDenied = callback;
            return this;
        }

        public void execute() {
            Activity host = activity != null ? activity : fragment.getActivity();
            List<String> needed = new ArrayList<>();
            for (String permission : permissions) {
                if (!ifNecessary || ContextCompat.checkSelfPermission(host, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    needed.add(permission);
                }
            }
            if (needed.isEmpty()) {
                run(allGranted);
                return;
            }
            String[] asked = needed.toArray(new String[0]);
            if (rationale == null) {
                requestPermissions(asked);
                return;
            }
            RationaleDialog.createFor(host, rationale, rationaleImages)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> requestPermissions(asked))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> run(anyDenied))
                    .setCancelable(false)
                    .show();
        }

        private void requestPermissions(String[] asked) {
            lastRequestCode = lastRequestCode % 0xffff + 1;
            PENDING.put(lastRequestCode, this);
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, asked, lastRequestCode);
            } else {
                fragment.requestPermissions(asked, lastRequestCode);
            }
        }
    }
}
