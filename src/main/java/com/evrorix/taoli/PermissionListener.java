/*
 * Callback for the outcome of a permission request, with the granted or denied permission names.
 */
package com.evrorix.taoli;

import java.util.List;

public interface PermissionListener {

    void onGranted();

    void onGranted(List<String> grantedPermission);

    void onDenied(List<String> deniedPermission);

}
