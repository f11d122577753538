/*
 * Reports the default locale's language and the default time zone ID statically; the constructor
 * is protected, so only subclasses or this package create the change-notifier instance.
 */
package com.ucweb.master.base.locale;

import com.ucweb.data.ChangeNotifier;

import java.util.Locale;
import java.util.TimeZone;

public class LocaleInfo extends ChangeNotifier {

    protected LocaleInfo() {
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

}
