/*
 * Gathers the app's UI text, colors, sizes, map defaults and server addresses into one open class,
 * filling most properties from string resources while the instance is being built. Every
 * resource-backed initializer reads GlobalApplication.resoursesIn with a non-null assertion. That
 * shared Resources reference must therefore be assigned before the first DefaultConfig is created,
 * or construction fails with a NullPointerException. Numeric settings are kept as strings in
 * resources and parsed on the spot, so a malformed value also aborts construction. Subclasses can
 * override the open members to swap values, and a companion object resolves one tint color that
 * all instances share.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig

import android.os.Build

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication

 /**
  * Initializers run top to bottom on every instantiation, so each new instance repeats all the
  * resource lookups and holds its own copies. A subclass that overrides a property with its own
  * initializer still runs the base initializer here first. The resource read, and any exception it
  * throws, therefore happens even for overridden members.
  */
 open class DefaultConfig {
     /**
      * The literal 0 has no f suffix, so the inferred type is Int, not Float; a caller that needs
      * a Float has to call toFloat() on it.
      */
     open val zeroFloat = 0
     /**
      * Colors here are kept as strings read with getString, not as resolved color ints. To use one
      * as a color, a caller has to parse it first, for example with
      * android.graphics.Color.parseColor on a value shaped like "#2E7D32".
      */
     open val defaultGrayColor = GlobalApplication.resoursesIn!!.getString(R.string.defaultGrayColor)
     open val recyclerBackgroundColor = GlobalApplication.resoursesIn!!.getString(R.string.recyclerBackgroundColor)
     open val settingFragBackgroundColor = GlobalApplication.resoursesIn!!.getString(R.string.settingFragBackgroundColor)
     open val customDialogBackgroundColor = GlobalApplication.resoursesIn!!.getString(R.string.customDialogBackgroundColor)
     open val colorSearchBarHintText = GlobalApplication.resoursesIn!!.getString(R.string.colorSearchBarHintText)
     /**
      * Unlike its neighbours, this color is a hex literal rather than a resource. Changing it
      * needs a code edit or a subclass override, and it does not vary with resource qualifiers
      * such as night mode or locale.
      */
     open val successGreenColor = "#2E7D32"
     open val errorRedColor = GlobalApplication.resoursesIn!!.getString(R.string.errorRedColor)
     open val colorTableViewBackground = GlobalApplication.resoursesIn!!.getString(R.string.colorTableViewBackground)
     /**
      * Sixteen titles in fixed order; the declared type List<String> hides the mutable backing
      * list from callers. "ÄF" occurs at indices 3, 8 and 12, so a lookup by text such as
      * indexOf("ÄF") returns 3 and cannot tell the three entries apart; only their positions
      * distinguish them. The titles are literals, so resource translations do not reach them.
      */
     open val dashboardItemsTitles: List<String> = mutableListOf(
         "News",
         "Mängelmeldungs Formular",
         "Homepage",
         "ÄF",
         "Abfallkalender",
         "Notdienste",
         "Mitarbeiter",
         "Veranstaltungen",
         "ÄF",
         "Vereinsliste",
         "Geomap",
         "Geomap-II",
         "ÄF",
         "Wetter",
         "Gastronomie",
         "Firmenliste"
     )

     open val baseUrl = ""
     open val noMoreItemText = GlobalApplication.resoursesIn!!.getString(R.string.noMoreItemText)
     open val noMoreItemSnackBarMessage = GlobalApplication.resoursesIn!!.getString(R.string.noMoreItemSnackBarMessage)
     open val noMarkersMapSnackBarMessage = GlobalApplication.resoursesIn!!.getString(R.string.noMarkersMapSnackBarMessage)
     /**
      * Integer.parseInt accepts only an optional sign followed by decimal digits, so the resource
      * must hold a plain integer such as "180". Text like "180dp" or "180.0" throws
      * NumberFormatException during construction, and the resulting Int carries no unit.
      */
     open val topImageHeight = Integer.parseInt(GlobalApplication.resoursesIn!!.getString(R.string.topImageHeight))
     /**
      * From here on most members are var, so any code holding this instance can reassign a text at
      * runtime. Such a change stays on that one instance and touches neither the resource nor
      * other instances.
      */
     open var alertEmailServicesTitle = GlobalApplication.resoursesIn!!.getString(R.string.alertEmailServicesTitle)
     open var alertEmailServicesMessage = GlobalApplication.resoursesIn!!.getString(R.string.alertEmailServicesMessage)
     open var emailServicesActionTitleTwo = GlobalApplication.resoursesIn!!.getString(R.string.emailServicesActionTitleTwo)
     open var emailServicesActionTitleOne = GlobalApplication.resoursesIn!!.getString(R.string.emailServicesActionTitleOne)
     /**
      * The resource key here (notification_open) differs from the property name, as it also does
      * for the coordinates and cloud texts below. Searching strings.xml by property name will not
      * find these entries.
      */
     open var notificationOpenTitle = GlobalApplication.resoursesIn!!.getString(R.string.notification_open)
     open var alertBrowserServicesTitle = GlobalApplication.resoursesIn!!.getString(R.string.alertBrowserServicesTitle)
     open var alertBrowserServicesMessage = GlobalApplication.resoursesIn!!.getString(R.string.alertBrowserServicesMessage)
     open var browserServicesActionTitleTwo = GlobalApplication.resoursesIn!!.getString(R.string.browserServicesActionTitleTwo)
     open var browserServicesActionTitleOne = GlobalApplication.resoursesIn!!.getString(R.string.browserServicesActionTitleOne)
     open var noteForMaengelmeldung = GlobalApplication.resoursesIn!!.getString(R.string.noteForMaengelmeldung)
     open var defaultLatitude = GlobalApplication.resoursesIn!!.getString(R.string.default_latitude).toDouble()
     open var defaultLongitude = GlobalApplication.resoursesIn!!.getString(R.string.default_longitude).toDouble()
     /**
      * Parsed to Float with the same rules as the coordinates; a whole number such as "14" is
      * accepted and becomes 14.0f.
      */
     open var defaultMapZoomLevel = GlobalApplication.resoursesIn!!.getString(R.string.defaultMapZoomLevel).toFloat()
     open var titleDialog = GlobalApplication.resoursesIn!!.getString(R.string.titleDialog)
     open var cameraTitle = GlobalApplication.resoursesIn!!.getString(R.string.cameraTitle)
     open var galleryTitle = GlobalApplication.resoursesIn!!.getString(R.string.galleryTitle)
     open var cancelDialog = GlobalApplication.resoursesIn!!.getString(R.string.cancelDialog)
     /**
      * The server address is read verbatim from resources into a var, with no URL validation or
      * normalisation here. A malformed value is only noticed by whatever code later uses it.
      */
     open var maengelmeldungServerUrl = GlobalApplication.resoursesIn!!.getString(R.string.maengelmeldungServerUrl)
     open var nameEmailDetailsMessage = GlobalApplication.resoursesIn!!.getString(R.string.nameEmailDetailsMessage)
     open var nameMessage = GlobalApplication.resoursesIn!!.getString(R.string.nameMessage)
     open var emailMessage = GlobalApplication.resoursesIn!!.getString(R.string.emailMessage)
     open var detailsMessage = GlobalApplication.resoursesIn!!.getString(R.string.detailsMessage)
     open var messageMaengleAlert = GlobalApplication.resoursesIn!!.getString(R.string.messageMaengleAlert)
     open var titleMaengleSuccessAlert = GlobalApplication.resoursesIn!!.getString(R.string.titleMaengleSuccessAlert)
     open var messageMaengleAlertSuccessServer = GlobalApplication.resoursesIn!!.getString(R.string.messageMaengleAlertSuccessServer)
     /**
      * Hard-coded German literals like this one bypass string resources, so alternate resource
      * folders do not translate them. They have to be edited in code or overridden in a subclass.
      */
     open var waitMessage = "Bitte warten Sie, während Ihr Anliegen übertragen wird."
     open var titleMaengleFailureAlert = GlobalApplication.resoursesIn!!.getString(R.string.titleMaengleFailureAlert)
     open var messageMaengleAlertServerNotReach = GlobalApplication.resoursesIn!!.getString(R.string.messageMaengleAlertServerNotReach)
     open var cityName = GlobalApplication.resoursesIn!!.getString(R.string.cityName)
     open var cityEmail = GlobalApplication.resoursesIn!!.getString(R.string.cityEmail)
     open var noticeTermsAlert = GlobalApplication.resoursesIn!!.getString(R.string.noticeTermsAlert)
     open var termsTitleString = GlobalApplication.resoursesIn!!.getString(R.string.termsTitleString)
     open var fieldEmptyMessage = GlobalApplication.resoursesIn!!.getString(R.string.fieldEmptyMessage)
     open var passwordSimpleEmptyMessage = GlobalApplication.resoursesIn!!.getString(R.string.passwordSimpleEmptyMessage)
     open var passwordEmptyMessage = GlobalApplication.resoursesIn!!.getString(R.string.passwordEmptyMessage)
     open var passwordAgainEmptyMessage = GlobalApplication.resoursesIn!!.getString(R.string.passwordAgainEmptyMessage)
     open var passwordNotMatchAtertTitle = GlobalApplication.resoursesIn!!.getString(R.string.passwordNotMatchAtertTitle)
     open var passwordNotMatchAtertMessage = GlobalApplication.resoursesIn!!.getString(R.string.passwordNotMatchAtertMessage)
     /**
      * The three cloud texts come from snake_case keys (cloud_sync_details, cloud_services,
      * cloud_sync_ja), unlike the camelCase keys used almost everywhere else in this class.
      */
     open var cloudServiceDetailsLabelText = GlobalApplication.resoursesIn!!.getString(R.string.cloud_sync_details)
     open var cloudServiceTitleLabelText = GlobalApplication.resoursesIn!!.getString(R.string.cloud_services)
     open var cloudServiceAcceptLabelText = GlobalApplication.resoursesIn!!.getString(R.string.cloud_sync_ja)
     /**
      * passwordEmptySimpleMessage and passwordSimpleEmptyMessage above read two different resource
      * keys. Editing one string does not change the other.
      */
     open var passwordEmptySimpleMessage = GlobalApplication.resoursesIn!!.getString(R.string.passwordEmptySimpleMessage)
     /**
      * This literal names an action label in single quotes. Nothing here ties that quoted text to
      * any resource, so if the label's wording changes, this text has to be updated by hand.
      */
     open var resetPasswordDetailsLabelText = "Wenn Sie Ihre Zugangsdaten nicht mehr kennen, können Sie diese neu anfordern. Hierzu geben Sie bitte Ihre E-Mail-Adresse, mit der Sie Ihren Account erstellt haben, ein und drücken Sie auf 'Passwort zurücksetzen'"
     open var alertResetMessage = GlobalApplication.resoursesIn!!.getString(R.string.alertResetMessage)
     open var alertResetTitle = GlobalApplication.resoursesIn!!.getString(R.string.alertResetTitle)
     open var bookmarkDeleteMessage = GlobalApplication.resoursesIn!!.getString(R.string.bookmarkDeleteMessage)
     open var bookmarkAddMessage = GlobalApplication.resoursesIn!!.getString(R.string.bookmarkAddMessage)
     open var bookmarkEdit = GlobalApplication.resoursesIn!!.getString(R.string.bookmarkEdit)

     open var skyBlueColor = GlobalApplication.resoursesIn!!.getString(R.string.skyBlueColor)
     open var selectedText = GlobalApplication.resoursesIn!!.getString(R.string.selectedText)
     open var deleteBookmarksTitle = GlobalApplication.resoursesIn!!.getString(R.string.deleteBookmarksTitle)
     open var deleteBookmarksMessage = GlobalApplication.resoursesIn!!.getString(R.string.deleteBookmarksMessage)
     open var deleteBookmarksActionTitleOne = GlobalApplication.resoursesIn!!.getString(R.string.deleteBookmarksActionTitleOne)
     open var deleteBookmarksActionTitleTwo = GlobalApplication.resoursesIn!!.getString(R.string.deleteBookmarksActionTitleTwo)
     /**
      * The server-error texts are val, so they are fixed once constructed; only a subclass
      * override of the property can supply a different value.
      */
     open val serverErrorTitle = GlobalApplication.resoursesIn!!.getString(R.string.serverErrorTitle)
     open val serverErrorMessage = GlobalApplication.resoursesIn!!.getString(R.string.serverErrorMessage)
     open val serverErrorActionTitle = GlobalApplication.resoursesIn!!.getString(R.string.serverErrorActionTitle)
     open val filterActiveTitle = GlobalApplication.resoursesIn!!.getString(R.string.filterActiveTitle)
     open var errorLabelText = GlobalApplication.resoursesIn!!.getString(R.string.errorLabelText)
     open var alertInternetBrokenServicesTitle = GlobalApplication.resoursesIn!!.getString(R.string.alertInternetBrokenServicesTitle)
     open var alertInternetBrokenServicesMessage = GlobalApplication.resoursesIn!!.getString(R.string.alertInternetBrokenServicesMessage)
     open var internetBrokenServicesActionTitleTwo = GlobalApplication.resoursesIn!!.getString(R.string.internetBrokenServicesActionTitleTwo)
     open var internetBrokenServicesActionTitleOne = GlobalApplication.resoursesIn!!.getString(R.string.internetBrokenServicesActionTitleOne)
     /**
      * Three separate map heights, each parsed with the same plain-integer rule as topImageHeight.
      * One malformed entry fails the whole object, not just its own field.
      */
     open val mapViewHeight = Integer.parseInt(GlobalApplication.resoursesIn!!.getString(R.string.mapViewHeight))
     open val vereinMapViewHeight = Integer.parseInt(GlobalApplication.resoursesIn!!.getString(R.string.vereinMapViewHeight))
     open val firmenMapViewHeight = Integer.parseInt(GlobalApplication.resoursesIn!!.getString(R.string.firmenMapViewHeight))
     open var alertContactServicesTitle = GlobalApplication.resoursesIn!!.getString(R.string.alertContactServicesTitle)
     open var alertContactServicesMessage = GlobalApplication.resoursesIn!!.getString(R.string.alertContactServicesMessage)
     open var contactServicesActionTitleOne = GlobalApplication.resoursesIn!!.getString(R.string.contactServicesActionTitleOne)
     open var contactServicesActionTitleTwo = GlobalApplication.resoursesIn!!.getString(R.string.contactServicesActionTitleTwo)
     /**
      * The window offsets are vars parsed from resources. A negative value such as "-20" parses
      * fine, because parseInt accepts a leading minus sign.
      */
     open var windowPositionX = Integer.parseInt(GlobalApplication.resoursesIn!!.getString(R.string.windowPositionX))
     open var windowPositionY = Integer.parseInt(GlobalApplication.resoursesIn!!.getString(R.string.windowPositionY))
     open var alertCameraServicesTitle = GlobalApplication.resoursesIn!!.getString(R.string.alertCameraServicesTitle)
     open var alertCameraServicesMessage = GlobalApplication.resoursesIn!!.getString(R.string.alertCameraServicesMessage)
     open var cameraServicesActionTitleOne = GlobalApplication.resoursesIn!!.getString(R.string.cameraServicesActionTitleOne)
     open var cameraServicesActionTitleTwo = GlobalApplication.resoursesIn!!.getString(R.string.cameraServicesActionTitleTwo)
     open var alertGalleryServicesTitle = GlobalApplication.resoursesIn!!.getString(R.string.alertGalleryServicesTitle)
     open var alertGalleryServicesMessage = GlobalApplication.resoursesIn!!.getString(R.string.alertGalleryServicesMessage)
     open var galleryServicesActionTitleOne = GlobalApplication.resoursesIn!!.getString(R.string.galleryServicesActionTitleOne)
     open var galleryServicesActionTitleTwo = GlobalApplication.resoursesIn!!.getString(R.string.galleryServicesActionTitleTwo)
     open var alertMaxImageTitle = GlobalApplication.resoursesIn!!.getString(R.string.alertMaxImageTitle)
     open var alertMaxImageMessage = GlobalApplication.resoursesIn!!.getString(R.string.alertMaxImageMessage)
     open var maxImageActionTitleOne = GlobalApplication.resoursesIn!!.getString(R.string.maxImageActionTitleOne)
     open var maxImageActionTitleTwo = GlobalApplication.resoursesIn!!.getString(R.string.maxImageActionTitleTwo)
     open var alertRemoveImageTitle = GlobalApplication.resoursesIn!!.getString(R.string.alertRemoveImageTitle)
     open var alertRemoveImageMessage = GlobalApplication.resoursesIn!!.getString(R.string.alertRemoveImageMessage)
     open var removeImageActionTitleOne = GlobalApplication.resoursesIn!!.getString(R.string.removeImageActionTitleOne)
     open var removeImageActionTitleTwo = GlobalApplication.resoursesIn!!.getString(R.string.removeImageActionTitleTwo)
     open val mapTypeTitle = GlobalApplication.resoursesIn!!.getString(R.string.mapTypeTitle)
     open val mapTypeStandardTitle = GlobalApplication.resoursesIn!!.getString(R.string.mapTypeStandardTitle)
     open val mapTypeSatelliteTitle = GlobalApplication.resoursesIn!!.getString(R.string.mapTypeSatelliteTitle)
     open val mapTypeGroundsTitle = GlobalApplication.resoursesIn!!.getString(R.string.mapTypeGroundsTitle)
     open val colorSelectedTypeTitleText = GlobalApplication.resoursesIn!!.getString(R.string.colorSelectedTypeTitleText)
     open val colorUnSelectedTypeTitleText = GlobalApplication.resoursesIn!!.getString(R.string.colorUnSelectedTypeTitleText)
     open var dataSyncDetailsLabelText = GlobalApplication.resoursesIn!!.getString(R.string.dataSyncDetailsLabelText)
     /**
      * yes, no and the four members after them are not open. Subclasses cannot override them, but
      * any holder of the instance can still reassign them, since they are var.
      */
     var yes = GlobalApplication.resoursesIn!!.getString(R.string.yes)
     var no = GlobalApplication.resoursesIn!!.getString(R.string.no)
     /**
      * A single space is prepended to the resource text, so a resource "Sync" yields " Sync". Code
      * that compares this title with the raw resource string has to allow for that extra leading
      * character, as does the next member.
      */
     var dataSyncBtnTitleText = " " + GlobalApplication.resoursesIn!!.getString(R.string.dataSyncBtnTitleText)
     var noSyncBtnTitleText = " " + GlobalApplication.resoursesIn!!.getString(R.string.noSyncBtnTitleText)
     var informationDetailsLabelText = GlobalApplication.resoursesIn!!.getString(R.string.informationDetailsLabelText)
     var dataSyncVCDetailsLabelText = GlobalApplication.resoursesIn!!.getString(R.string.dataSyncVCDetailsLabelText)
     open val snackbarLocationBtnTitle = GlobalApplication.resoursesIn!!.getString(R.string.snackbarLocationBtnTitle)
     open var snackbarLocationMessage = GlobalApplication.resoursesIn!!.getString(R.string.snackbarLocationMessage)
     open var alertLocationServicesTitle = GlobalApplication.resoursesIn!!.getString(R.string.alertLocationServicesTitle)
     open var alertLocationServicesMessage = GlobalApplication.resoursesIn!!.getString(R.string.alertLocationServicesMessage)
     open var locationServicesActionTitleOne = GlobalApplication.resoursesIn!!.getString(R.string.locationServicesActionTitleOne)
     open var locationServicesActionTitleTwo = GlobalApplication.resoursesIn!!.getString(R.string.locationServicesActionTitleTwo)
     open var alertEventServicesTitle = GlobalApplication.resoursesIn!!.getString(R.string.alertEventServicesTitle)
     open var alertEventServicesMessage = GlobalApplication.resoursesIn!!.getString(R.string.alertEventServicesMessage)
     open var eventServicesActionTitleOne = GlobalApplication.resoursesIn!!.getString(R.string.eventServicesActionTitleOne)
     open var eventServicesActionTitleTwo = GlobalApplication.resoursesIn!!.getString(R.string.eventServicesActionTitleTwo)
     open val snackbarCalendarBtnTitle = GlobalApplication.resoursesIn!!.getString(R.string.snackbarCalendarBtnTitle)
     open var snackbarCalendarMessage = GlobalApplication.resoursesIn!!.getString(R.string.snackbarCalendarMessage)
     open val snackbarContactBtnTitle = GlobalApplication.resoursesIn!!.getString(R.string.snackbarContactBtnTitle)
     open var snackbarContactMessage = GlobalApplication.resoursesIn!!.getString(R.string.snackbarContactMessage)
     /**
      * Parsed to Int like the other numeric resources; zero or negative values are not rejected at
      * this point.
      */
     open var maxLinesSnackBar = Integer.parseInt(GlobalApplication.resoursesIn!!.getString(R.string.maxLinesSnackBar))
     /**
      * A literal again, so this settings title does not follow resource translations, unlike the
      * section titles read just below it.
      */
     open val titleSettings = "Einstellungen"
     open val sectionAccountTitle = GlobalApplication.resoursesIn!!.getString(R.string.sectionAccountTitle)
     open val sectionNotificationTitle = GlobalApplication.resoursesIn!!.getString(R.string.sectionNotificationTitle)
     open val sectionGeneralTitle = GlobalApplication.resoursesIn!!.getString(R.string.sectionGeneralTitle)
     open val versiontitle = GlobalApplication.resoursesIn!!.getString(R.string.versiontitle)
     /**
      * The displayed version comes from a string resource, not from the package's versionName. It
      * therefore has to be kept in step with the build separately.
      */
     open var version = GlobalApplication.resoursesIn!!.getString(R.string.version)
     open val sectionAccountItem = GlobalApplication.resoursesIn!!.getString(R.string.sectionAccountItem)
     open val dateschutz = GlobalApplication.resoursesIn!!.getString(R.string.dateschutz)
     open val impresum = GlobalApplication.resoursesIn!!.getString(R.string.impresum)
     open val newsName = GlobalApplication.resoursesIn!!.getString(R.string.newsName)
     open val calendarName = GlobalApplication.resoursesIn!!.getString(R.string.calendarName)
     open var alertPushNotificationServicesTitle = GlobalApplication.resoursesIn!!.getString(R.string.alertPushNotificationServicesTitle)
     open var alertPushNotificationServicesMessage = GlobalApplication.resoursesIn!!.getString(R.string.alertPushNotificationServicesMessage)
     open var pushNotificationServicesActionTitleOne = GlobalApplication.resoursesIn!!.getString(R.string.pushNotificationServicesActionTitleOne)
     open var pushNotificationServicesActionTitleTwo = GlobalApplication.resoursesIn!!.getString(R.string.pushNotificationServicesActionTitleTwo)
     /**
      * A var read from resources, so it can be pointed at another address at runtime on this
      * instance without touching the resource file.
      */
     open var pushServerUrl = GlobalApplication.resoursesIn!!.getString(R.string.pushServerUrl)
     open val sectionAccountDatensyncTitle = GlobalApplication.resoursesIn!!.getString(R.string.sectionAccountDatensyncTitle)
     open val einloggenItem = GlobalApplication.resoursesIn!!.getString(R.string.einloggenItem)
     open val registrierenItem = GlobalApplication.resoursesIn!!.getString(R.string.registrierenItem)
     open val settingsHinweis = GlobalApplication.resoursesIn!!.getString(R.string.settingsHinweis)
     open var loginBtnTitleText = GlobalApplication.resoursesIn!!.getString(R.string.loginBtnTitleText)
     open var titleRegister = GlobalApplication.resoursesIn!!.getString(R.string.titleRegister)
     open var loginHinweis = GlobalApplication.resoursesIn!!.getString(R.string.loginHinweis)
     open var registerHinweis = GlobalApplication.resoursesIn!!.getString(R.string.registerHinweis)
     /**
      * The password-entry dialog mixes two literals (this message and the title two lines down)
      * with a placeholder read from resources. Translating that dialog means changing both code
      * and resources.
      */
     open var deleteTextFieldAlertMessage = "Bitte geben Sie Ihr Passwort korrekt ein."
     open var deleteTextFieldPlaceholder = GlobalApplication.resoursesIn!!.getString(R.string.deleteTextFieldPlaceholder)
     open var deleteTextFieldAlertTitle = "Passwort eingeben"
     open var alertDeleteTitle = GlobalApplication.resoursesIn!!.getString(R.string.alertDeleteTitle)
     open var alertDeleteMessage = GlobalApplication.resoursesIn!!.getString(R.string.alertDeleteMessage)
     open var deleteLogoutActionTitleOne = GlobalApplication.resoursesIn!!.getString(R.string.deleteLogoutActionTitleOne)
     open var deleteLogoutActionTitleTwo = GlobalApplication.resoursesIn!!.getString(R.string.deleteLogoutActionTitleTwo)
     open var titleLoggedAccount = GlobalApplication.resoursesIn!!.getString(R.string.titleLoggedAccount)
     open var alertLogoutTitle = GlobalApplication.resoursesIn!!.getString(R.string.alertLogoutTitle)
     open var alertLogoutMessage = GlobalApplication.resoursesIn!!.getString(R.string.alertLogoutMessage)
     open var logoutActionTitleOne = GlobalApplication.resoursesIn!!.getString(R.string.logoutActionTitleOne)
     open var logoutActionTitleTwo = GlobalApplication.resoursesIn!!.getString(R.string.logoutActionTitleTwo)
     open var changePasswordTitle = GlobalApplication.resoursesIn!!.getString(R.string.changePasswordTitle)
     open var unknownUser = GlobalApplication.resoursesIn!!.getString(R.string.unknownUser)
     open var allPasswordSame = GlobalApplication.resoursesIn!!.getString(R.string.allPasswordSame)

     /**
      * Companion members belong to the class, not to instances. defaultTintColor is resolved once,
      * when the class is first initialized, and then shared. Because it is a var, a reassignment
      * anywhere is seen by every reader. The same non-null assertion applies, so first touching
      * DefaultConfig before resoursesIn is set throws.
      */
     companion object {
         // Theme-independent lookup on API 23+, legacy lookup before that
         var defaultTintColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
             // The two-argument getColor with a null theme returns the color as defined in
             // resources, without resolving theme attributes. The result is a color int, unlike
             // the string colors held by the instance properties.
             GlobalApplication.resoursesIn!!.getColor(R.color.colorDefaultTint,null)
         } else {
             // The single-argument overload is deprecated from API 23 on, which is why it is
             // confined to this branch; both branches yield the same kind of color int.
             GlobalApplication.resoursesIn!!.getColor(R.color.colorDefaultTint)
         }
     }

 }
