// Stand-in for com.hjq.permissions.OnPermissionCallback (getActivity/XXPermissions, repackaged).
package com.valrevia.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** @param all whether every requested permission is granted */
    void onGranted(List<String> permissions, boolean all);

    /** @param never whether some permission was denied for good (the system will not ask again) */
    void onDenied(List<String> permissions, boolean never);
}
