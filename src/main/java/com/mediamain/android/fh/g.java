package com.mediamain.android.fh;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates: {@code g.b.d()} is today's date, one value for each calendar day. */
public class g {
    public static final g b = new g();

    public String d() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
