/*
 * Builds the town server's request URLs and shows the app's shared dialogs. Each AppConfig reads
 * the base URL once, when it is constructed, and every getter appends a fixed path to it. The
 * paged methods pass their list URL through unlimitedUrl, so the page window always comes last.
 * The dialog methods take their texts from a new MainConfig, so an app flavour can change them.
 * The remaining helpers check whether a location provider is on, and turn an auth error code into
 * a German message.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.appConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.melnorex.shehryarkhan.hwkommunallibrary.R;
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication;
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig;

/**
 * The town server's URLs and the app-wide dialogs. Every URL is built on one base URL, the string
 * resource base_url. A list URL already holds a '?', because the filter screens append their
 * parameters with '&'; the page window is appended as limitStart and limitAmount.
 * Written in Java because callers use the property, the function and the getter form alike.
 */
public class AppConfig {

    public static final String USER_LOCATION_FLAG = "USER_LOCATION_FLAG";

    /**
     * Read from the application's resources when each instance is built, so GlobalApplication must
     * already expose its resources by then. The paths are appended with no separator, so the
     * resource must end in a slash: a base ending in "/" gives "…/api/news?format=json".
     */
    private final String base = GlobalApplication.Companion.getResoursesIn().getString(R.string.base_url);

    public String getNewsUrl() { return base + "api/news?format=json"; }
    /**
     * Example: newsUrl(20, 10) returns getNewsUrl() followed by "&limitStart=20&limitAmount=10",
     * which is the eleven-item window after the first twenty.
     */
    public String newsUrl(int limitStart, int limitAmount) { return unlimitedUrl(getNewsUrl(), limitStart, limitAmount); }
    public String getNewsFilterUrl() { return base + "api/news/categories?format=json"; }
    /**
     * Same string as getNewsFilterUrl, so either name reaches the same categories endpoint.
     */
    public String getNewsCategoriesUrl() { return getNewsFilterUrl(); }
    /**
     * The int id is appended as it is, so a negative id gives for example "id=-1".
     */
    public String newsArticleSingleUrl(int id) { return base + "api/news/single?format=json&id=" + id; }

    public String getCalendarUrl() { return base + "api/calendar?format=json"; }
    public String calendarUrl(int limitStart, int limitAmount) { return unlimitedUrl(getCalendarUrl(), limitStart, limitAmount); }
    public String getCalendarFilterUrl() { return base + "api/calendar/categories?format=json"; }
    public String getCalendarCategoriesUrl() { return getCalendarFilterUrl(); }
    public String calendarArticleSingleUrl(int id) { return base + "api/calendar/single?format=json&id=" + id; }

    public String getAbfallkalenderUrl() { return base + "api/abfall?format=json"; }
    public String abfallkalenderUrl(int limitStart, int limitAmount) { return unlimitedUrl(getAbfallkalenderUrl(), limitStart, limitAmount); }
    public String getAbfallMuelltypeUrl() { return base + "api/abfall/types?format=json"; }
    public String getAbfallDistrictUrl() { return base + "api/abfall/districts?format=json"; }

    public String getFirmenUrl() { return base + "api/firmen?format=json"; }
    public String firmenUrl(int limitStart, int limitAmount) { return unlimitedUrl(getFirmenUrl(), limitStart, limitAmount); }
    public String getFirmenFilterUrl() { return base + "api/firmen/categories?format=json"; }
    public String getFirmenMarkersUrl() { return base + "api/firmen/markers?format=json"; }

    public String getGastronomieUrl() { return base + "api/gastronomie?format=json"; }
    public String gastronomieUrl(int limitStart, int limitAmount) { return unlimitedUrl(getGastronomieUrl(), limitStart, limitAmount); }
    public String getGastronomieFilterUrl() { return base + "api/gastronomie/categories?format=json"; }
    public String getGastronomieMarkersUrl() { return base + "api/gastronomie/markers?format=json"; }

    public String getVereinsUrl() { return base + "api/vereine?format=json"; }
    public String vereinsUrl(int limitStart, int limitAmount) { return unlimitedUrl(getVereinsUrl(), limitStart, limitAmount); }
    public String getVereinsFilterUrl() { return base + "api/vereine/categories?format=json"; }
    public String getVereinsMarkersUrl() { return base + "api/vereine/markers?format=json"; }

    /**
     * Notdienste has only the paged form; its list URL is written inline rather than through a
     * getter.
     */
    public String notdiensteUrl(int limitStart, int limitAmount) { return unlimitedUrl(base + "api/notdienste?format=json", limitStart, limitAmount); }
    public String getNotdiensteMarkersUrl() { return base + "api/notdienste/markers?format=json"; }

    public String getGeoMapIMarkersUrl() { return base + "api/geomap1/markers?format=json"; }
    public String getGeoMapIFilterUrl() { return base + "api/geomap1/categories?format=json"; }
    public String getGeoMapIIMarkersUrl() { return base + "api/geomap2/markers?format=json"; }
    public String getGeoMapIIFilterUrl() { return base + "api/geomap2/categories?format=json"; }

    public String getMitarbeiterUrl() { return base + "api/mitarbeiter?format=json"; }
    public String getWeatherUrl() { return base + "api/weather?format=json"; }
    public String getTodayWeatherUrl() { return base + "api/weather/today?format=json"; }
    /**
     * The only URL with no "?format=json" query. Passing it to unlimitedUrl would put '&' where a
     * '?' is needed.
     */
    public String getHomepageUrl() { return base + "homepage"; }
    public String getImpressumUrl() { return base + "api/impressum?format=json"; }
    public String getDatenschutzUrl() { return base + "api/datenschutz?format=json"; }

    /**
     * Adds the window with '&' only, so filterUrl must already contain a query; every list getter
     * here ends in "?format=json" for that reason. Neither number is checked, and the value goes
     * out as written.
     */
    public String unlimitedUrl(String filterUrl, int limitStart, int limitAmount) {
        return filterUrl + "&limitStart=" + limitStart + "&limitAmount=" + limitAmount;
    }

    /**
     * getText keeps any styling spans in the resource, which getString would drop.
     */
    public CharSequence getTermsDetailsText() { return GlobalApplication.Companion.getResoursesIn().getText(R.string.termsDetailsText); }
    public String getGenderManString() { return GlobalApplication.Companion.getResoursesIn().getString(R.string.genderManString); }

    /** Called from OkHttp's worker threads, so the dialog goes to the UI thread. */
    public void showCustomDialogForServerError(final Activity activity) {
        // runOnUiThread runs the block at once when the caller is already on the UI thread, and
        // otherwise posts it. The isFinishing check stops a late response from opening a window on
        // an activity that is closing. Showing a dialog there can throw a BadTokenException.
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) return;
            MainConfig mainConfig = new MainConfig();
            // The button has a null listener, so it only dismisses the dialog.
            new AlertDialog.Builder(activity)
                    .setTitle(mainConfig.getServerErrorTitle())
                    .setMessage(mainConfig.getServerErrorMessage())
                    .setPositiveButton(mainConfig.getServerErrorActionTitle(), null)
                    .show();
        });
    }

    /** Location is off: offers the system's location settings, and onResume retries once back. */
    public void showCustomDialogForInnerLocation(final Activity activity) {
        // Unlike the server error dialog, this one does not switch threads, so it must be called
        // on the UI thread.
        MainConfig mainConfig = new MainConfig();
        new AlertDialog.Builder(activity)
                .setTitle(mainConfig.getAlertLocationServicesTitle())
                .setMessage(mainConfig.getAlertLocationServicesMessage())
                .setNegativeButton(mainConfig.getLocationServicesActionTitleOne(), null)
                .setPositiveButton(mainConfig.getLocationServicesActionTitleTwo(), (dialog, which) -> {
                    // The flag is set before the settings screen opens, so it is already true when
                    // the activity's onResume runs on return. The negative button leaves the flag
                    // alone and only closes the dialog.
                    GlobalApplication.Companion.setSettingForLocationFlag(true);
                    activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                })
                .show();
    }

    /**
     * Returns true if either the GPS provider or the network provider is on. If there is no
     * LocationManager, it returns false. It does not look at location permission.
     */
    public boolean canGetLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * An unlisted code falls through to the default message. A null code throws a
     * NullPointerException, because a switch on a String calls hashCode on it.
     */
    public String firebaseErrorMessages(String code) {
        switch (code) {
            case "ERROR_INVALID_EMAIL": return "Die E-Mail-Adresse ist ungültig.";
            case "ERROR_WRONG_PASSWORD": return "Das Passwort ist falsch.";
            case "ERROR_USER_NOT_FOUND": return "Zu dieser E-Mail-Adresse gibt es kein Konto.";
            case "ERROR_USER_DISABLED": return "Dieses Konto ist gesperrt.";
            case "ERROR_EMAIL_ALREADY_IN_USE": return "Diese E-Mail-Adresse wird bereits verwendet.";
            case "ERROR_CREDENTIAL_ALREADY_IN_USE": return "Diese Anmeldedaten gehören bereits zu einem anderen Konto.";
            case "ERROR_WEAK_PASSWORD": return "Das Passwort ist zu schwach. Es braucht mindestens 6 Zeichen.";
            case "ERROR_TOO_MANY_REQUESTS": return "Zu viele Versuche. Bitte später erneut versuchen.";
            case "ERROR_REQUIRES_RECENT_LOGIN": return "Bitte melden Sie sich erneut an.";
            // The two token codes fall through to one shared message.
            case "ERROR_USER_TOKEN_EXPIRED":
            case "ERROR_INVALID_USER_TOKEN": return "Die Sitzung ist abgelaufen. Bitte melden Sie sich erneut an.";
            case "ERROR_INTERNET_BROKEN": return "Keine Internetverbindung. Bitte prüfen Sie Ihre Verbindung.";
            default: return "Ein unbekannter Fehler ist aufgetreten.";
        }
    }
}
