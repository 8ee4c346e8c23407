/*
 * Starts the player after a device boot or after this package has been replaced. An update is
 * signalled either by the system's package-replaced action or by the package-specific
 * install-complete action. It always leads to a restart or a launch, chosen by a boolean resource.
 * A boot launches only when boot start is enabled and the app allows it, and passes 5 where an
 * update passes 0. Any other action does nothing.
 */
package com.melrizo.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.resource.AppBoolResources;

import com.melrizo.player.App;
import com.melrizo.player.util.AppExecutors;
import com.melrizo.player.util.LaunchHelper;
import com.melrizo.player.util.Logger;
import com.melrizo.player.vo.LaunchReason;

public class RebootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        App app = App.getInstance();
        final String action = intent.getAction();
        final boolean isBoot = Intent.ACTION_BOOT_COMPLETED.equals(action);
        final boolean isReplace =
                Intent.ACTION_MY_PACKAGE_REPLACED.equals(action) ||
                        (context.getPackageName() + ".INSTALL_COMPLETE").equals(action);

        Logger.error("RebootCompleteReceiver::onReceive action: " + action
                + " isBoot: " + isBoot + ", isReplace: " + isReplace);
        if (isBoot || isReplace) {
            // The update branch skips the boot-start checks, so an update brings the app back even
            // when starting on boot is turned off.
            if (isReplace) {
                if (context.getResources().getBoolean(AppBoolResources.restartOnUpdate)) {
                    LaunchHelper.restartApp(context, LaunchReason.APP_UPDATED.getValue());
                } else {
                    LaunchHelper.launch(context, 0, LaunchReason.APP_UPDATED.getValue());
                }
            } else if(AppExecutors.isBootStartEnabled(context) && app.canStartOnBoot()) {
                LaunchHelper.launch(context, 5, LaunchReason.BOOT.getValue());
            }
        }
    }
}
