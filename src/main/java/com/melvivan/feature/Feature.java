/*
 * Shows three dialogs: a rating prompt gated by a countdown kept in the "Noter" preferences, an
 * update prompt when an online version code exceeds the installed one, and an exit confirmation.
 * In the rating flow, answering yes or no stores hasRequest as "1" so later calls skip the prompt,
 * while "later" resets the countdown. The update flow is asynchronous: showVersioning asks
 * DataBaseAccess for the version and stores the dialog inputs in static fields, which
 * versionHandler and showUpdate read when message 0 arrives. Because those fields are static, only
 * the latest showVersioning call's activity, name, link and icon are used.
 */
package com.melvivan.feature;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.melvivan.connection.DataBaseAccess;
import com.melvivan.library.R;
import com.melvivan.utils.UtilsTools;

public class Feature {

    /**
     * Inputs of the latest showVersioning call, read later by versionHandler and showUpdate; a
     * newer call overwrites them.
     */
    private static int versionningAppIcon;
    private static String versionningAppName;
    private static String versionningPackageLink;
    private static Activity versionningActivity = null;

    /**
     * While no answer is saved, each call lowers the stored countdown by one, and the dialog
     * appears only once the count is zero or below. Example: from the fallback of 10, the first
     * call stores 9, the tenth stores 0 and the eleventh shows the dialog; if it is dismissed
     * without an answer, it shows again on every later call.
     */
    public static void showVoting(final Activity activity, String appName, String packageLink, int appIcon) {

        boolean hasRequest = UtilsTools.getPrefs(activity, "Noter", "hasRequest").equals("1");

        if (!hasRequest) {

            int numreq = 10;
            // A stored count that fails to parse leaves the fallback of 10 in place.
            try {

                numreq = Integer.parseInt(UtilsTools.getPrefs(activity, "Noter", "numRequest"));
            } catch (Exception e) {
            }

            if (numreq > 0) {

                numreq -= 1;
                UtilsTools.addPrefs(activity, "Noter", "numRequest", "" + numreq);

            } else
                new AlertDialog.Builder(activity)
                        .setTitle(appName)
                        .setMessage(activity.getString(R.string.voting).replace("_appName_", appName))
                        .setPositiveButton(activity.getString(R.string.yes_), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Saved before the store is opened, so the prompt stays off even
                                // if launching the store fails.
                                UtilsTools.addPrefs(activity, "Noter", "hasRequest", "1");

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + packageLink));
                                activity.startActivity(intent);

                            }
                        })
                        .setNeutralButton(activity.getString(R.string.later), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // "Later" stores 10 again, so ten more calls pass silently and the
                                // eleventh shows the dialog.
                                UtilsTools.addPrefs(activity, "Noter", "numRequest", "10");
                            }
                        })
                        .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                UtilsTools.addPrefs(activity, "Noter", "hasRequest", "1");
                            }
                        })
                        .setIcon(appIcon)
                        .show();

        }

    }

    /**
     * The version fetch starts before the fields below are stored; versionHandler reads those
     * fields when its message arrives.
     */
    public static void showVersioning(final Activity activity, String urlVersion, String appName, String packageLink, int appIcon) {

        DataBaseAccess.getInstance(activity).getVersion(versionHandler, urlVersion);

        versionningAppName = appName;
        versionningPackageLink = packageLink;
        versionningAppIcon = appIcon;
        versionningActivity = activity;

    }

    /**
     * What code 0 means comes from DataBaseAccess. On 0 it compares the installed versionCode with
     * the fetched one and prompts only when the online value is higher, for example 12 online
     * against 11 installed. Any exception, such as a failed package lookup, is swallowed and no
     * dialog appears.
     */
    private static Handler versionHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            int messageType = msg.what;

            if (messageType == 0) {

                try {
                    PackageInfo versionPackage = versionningActivity.getPackageManager().getPackageInfo(versionningActivity.getPackageName(), 0);

                    int currentVersion = versionPackage.versionCode;
                    int onlineVersion = DataBaseAccess.getInstance(versionningActivity).getVersion();

                    if (onlineVersion > currentVersion)
                        Feature.showUpdate();

                } catch (Exception e) {
                }

            }

        }

    };

    /**
     * Builds the update dialog only from the stored static fields; "no" just closes it.
     */
    private static void showUpdate() {

        new AlertDialog.Builder(versionningActivity)
                .setTitle(versionningAppName)
                .setMessage(versionningActivity.getString(R.string.updating).replace("_appName_", versionningAppName))
                .setPositiveButton(versionningActivity.getString(R.string.yes_), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + versionningPackageLink));

                        versionningActivity.startActivity(intent);
                    }
                })
                .setNegativeButton(versionningActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .setIcon(versionningAppIcon)
                .show();
    }

    /**
     * "Yes" finishes the given activity; "no" only dismisses the dialog.
     */
    public static void showQuit(final Activity activity, String appName, int appIcon) {

        new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.exiting).replace("_appName_", appName))
                .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        activity.finish();
                    }
                })
                .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).setIcon(appIcon)
                .show();
    }

}
