// Stand-in for MobSDK, the base of ShareSDK (Mob's own repository, not on Maven Central). Sharing
// and third-party sign-in need the platforms' apps, which this build never has; nothing to set up.
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context context) {
    }
}
