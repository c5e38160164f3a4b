/*
 * Lists the kinds of notification the library can name, as plain constants with no fields or
 * behaviour. They cover web view page loads, missing mail or browser apps, per-category filter URL
 * passes, weather refresh, and server, bookmark and sign-out results.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter

enum class NotificationType {
    WebViewOnPageFinished,
    WebViewOnPageFinishedTitles,
    WebViewOnPageFinishedLongImages,
    NoEmailAppFound,
    NoBrowserAppFound,
    NewsFilterUrlPass,
    CalendarFilterUrlPass,
    AbfallFilterUrlPass,
    InternetIsAvailable,
    FirmenFilterUrlPass,
    GastronomieFilterUrlPass,
    VereinsFilterUrlPass,
    GeoMapIFilterUrlPass,
    GeoMapIIFilterUrlPass,
    RefreshWeatherCurrent,
    ServerSuccess,
    BookmarkResponsePass,
    BookmarkListener,
    BookmarkFetchRefresh,
    BookmarkUrlWebView,
    SignOutResult,
    ServerSendData,
    TimerOnAfterHomepageDisappearNotification,
}
