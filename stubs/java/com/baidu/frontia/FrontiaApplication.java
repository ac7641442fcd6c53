/* Stand-in for the Baidu push SDK's application base (not served by any registry): nothing to set up here. */
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

public class FrontiaApplication extends Application {

    public static void initFrontiaApplication(Context context) {
    }
}
