/*
 * Holds fixed package-name lists that AppScanTask consults to leave packages out of the scan.
 * isSystemPackage checks a name for an exact match against a short list of launcher and core
 * system packages.
 */
package com.ucweb.master.appmanager.uninstall;

/**
 * System App Filter: packages that are left out of the app scan.
 */
public final class SystemAppFilter {

    /**
     * Prefix whitelist
     */
    private static final String[] PREFIX_WHITELIST = {
        "com.android",
        "com.google",
        "com.htc",
        "android",
        "com.sonyericsson",
        "com.adobe",
        "com.huawei",
        "com.cyanogenmod",
        "com.miui",
        "com.facebook",
        "com.xiaomi",
        "com.qualcomm",
        "com.mediatek",
        "com.lenovo",
        "com.samsung",
        "com.motorola",
        "com.zte",
        "com.meizu",
        "com.twitter",
        "com.lg",
        "com.sony",
        "com.rockchip",
        "com.spreadtrum",
        "com.asus",
        "com.dell",
        "com.philips",
        "com.haier",
        "com.aigo",
        "com.sharp",
        "com.oppo",
        "com.10moons",
        "com.nvidia",
        "com.nook",
        "com.lephone",
        "com.hisense",
        "com.sec",
        ".launcher"
        };

   /**
    *  Launcher and necessary system  apps
    */
   private static final String[] SYSTEM_PACKAGES =
   {
       "com.android.launcher",
       "com.android.phone",
       "android",
       "com.google.android.gsf",
       "com.android.systemui",
   };
   
   /**
    * Check if the package is on the whitelist
    */
   public static boolean isSystemPackage(String paramString)
    {
     // The match uses equals, so it is exact and case-sensitive. For example,
     // "com.android.launcher3" does not match "com.android.launcher". A null argument returns
     // false, because String.equals(null) is false.
     boolean isSystemPackage = false;
     for (String app : SYSTEM_PACKAGES)
         if (app.equals(paramString))
         {
             isSystemPackage = true;
             break;
         }
     
     return isSystemPackage;
    }
}
