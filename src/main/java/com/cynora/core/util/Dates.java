package com.cynora.core.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the API and of the local tables are "yyyy-MM-dd HH:mm:ss" in local time.
 */
public class Dates {

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    public static String getDateToBBDD() {
        return getDateToBBDD(System.currentTimeMillis());
    }

    public static String getDateToBBDD(long millis) {
        return format().format(new Date(millis));
    }

    /**
     * 0 when the date is missing or malformed.
     */
    public static long getMillis(String date) {
        if (date == null)
            return 0;
        try {
            return format().parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * How long ago millis was, e.g. "hace 3 horas", or "3 h" when cortado. "" for 0.
     */
    public static String timeAgo(Context c, long millis, boolean cortado) {
        if (millis <= 0)
            return "";
        long seconds = Math.max(0, (System.currentTimeMillis() - millis) / 1000);
        if (seconds < 60)
            return cortado ? "ahora" : "hace un momento";
        long[] limits = {60, 60 * 60, 24 * 60 * 60, 30L * 24 * 60 * 60, 365L * 24 * 60 * 60};
        String[] shortUnits = {"min", "h", "d", "mes", "a"};
        String[] units = {"minuto", "hora", "día", "mes", "año"};
        String[] plurals = {"minutos", "horas", "días", "meses", "años"};
        int i = limits.length - 1;
        while (seconds < limits[i])
            i--;
        long n = seconds / limits[i];
        if (cortado)
            return n + " " + shortUnits[i];
        return "hace " + n + " " + (n == 1 ? units[i] : plurals[i]);
    }
}
