/*
 * Read-only holder for a license's serial number, owner, description and two dates, which are
 * parsed from strings when the object is built. The constructor is private. A date that fails to
 * parse is logged and left null instead of throwing.
 */
package com.telnolin.android.ikaruslicensing;

import com.telnolin.android.internal.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class TorrilixLicenseMetaData {

    private final String serialNumber;

    private final String owner;

    private final String description;

    private final Calendar startDate;

    private final Calendar expirationDate;

    /**
     * The start date is parsed as year-month-day with hyphens in the English locale, which gives
     * midnight in the default time zone. An empty string gives null, and any parse exception is
     * logged and also gives null.
     */
    private static Calendar convertStartDateString(String startDateString) {
        if (startDateString.equals("")) {
            return null;
        }

        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date converted = sdf.parse(startDateString);
            cal.setTime(converted);
            return cal;

        } catch (Exception ex) {
            Log.e("convertStartDateString failed", ex);
            return null;
        }
    }

    private static Calendar convertExpirationDateString(String expirationDateString) {
        // The expiration string must hold day, month and year as comma-separated integers. Any
        // count of parts other than three gives null.
        String[] dateStringParts = expirationDateString.split(",");

        if (dateStringParts.length != 3) {
            return null;
        }

        try {
            int day = Integer.parseInt(dateStringParts[0]);

            int month = Integer.parseInt(dateStringParts[1]);

            int year = Integer.parseInt(dateStringParts[2]);

            // Calendar months are zero-based, so month part 1 becomes index 0, January.
            // GregorianCalendar is lenient by default, so a day of 32 rolls into the next month
            // instead of failing.
            return new GregorianCalendar(year, month - 1, day);

        } catch (Exception ex) {
            Log.e("convertExpirationDateString failed", ex);
            return null;
        }
    }

    private TorrilixLicenseMetaData(String serialNumber, String owner, String description, String startDateString, String expirationDateString) {
        this.serialNumber = serialNumber;
        this.owner = owner;
        this.description = description;
        // An empty start string means there is no start date.
        startDate = !startDateString.equals("") ? convertStartDateString(startDateString) : null;
        expirationDate = convertExpirationDateString(expirationDateString);
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public String getOwner() {
        return this.owner;
    }

    public String getDescription() {
        return this.description;
    }

    public Date getStartDate() {
        // Calendar.getTime returns a new Date, so callers get a separate object.
        return startDate == null ? null : startDate.getTime();
    }

    public Date getExpirationDate() {
        return expirationDate.getTime();
    }
}
