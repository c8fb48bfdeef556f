/*
 * Turns a timestamp in epoch seconds into one rough age unit such as "5 ч" or "3 д".
 */
package ru.galvoria.instonmap.Helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateForm{
    public static String dateForm(String dateServer){
        // The difference now minus dateLong is read as a UTC date, so each field counts time
        // elapsed since 1970-01-01. For example, 90 minutes gives 1970-01-01 01:30, so the year,
        // month and day passes find nothing and the hour pass returns "1 ч". Likewise 40 days
        // gives February 10, so month 2 minus 1 returns "1 м".
        final long dateLong = 1000L * Long.parseLong(dateServer);

        long now = new Date().getTime();

        String[] formats = {"yyyy", "MM", "dd", "HH", "mm", "ss"};

        String res = null;

        for(int i=0; i<formats.length; i++) {

            final SimpleDateFormat sdf = new SimpleDateFormat(formats[i]);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            int dateNow = Integer.parseInt(sdf.format(new Date(now-dateLong)));

            switch (i) {
                case 0:
                    // A year of 1969 means the timestamp lies up to a year in the future, which
                    // shows as "0 сек". One to four elapsed years use "г" and more use "лет".
                    if(dateNow - 1970 > 0 || dateNow - 1970 == -1)
                        res = "0 сек";
                    if (dateNow - 1970 > 0) {
                        if (dateNow - 1970 >4)
                            res = String.valueOf(dateNow - 1970) + " лет";
                        else
                            res = String.valueOf(dateNow - 1970) + " г";
                    }
                    break;

                case 1:
                    if(dateNow-1>0) {
                        res = String.valueOf(dateNow-1) + " м";
                    }
                    break;

                case 2:
                    if(dateNow-1>0) {
                        res = String.valueOf(dateNow-1) + " д";
                    }
                    break;

                case 3:
                    if(dateNow>0) {
                        res = String.valueOf(dateNow) + " ч";
                    }
                    break;

                case 4:
                    if(dateNow>0) {
                        res = String.valueOf(dateNow) + " мин";
                    }
                    break;

                case 5:
                    // The seconds field is never negative, so the last pass always returns a
                    // result.
                    if(dateNow>=0) {
                        res = String.valueOf(dateNow) + " сек";
                    }
                    break;
            }

            if(res!=null)
                return res;
        }

        return res;
    }
}
