package com.melnorex.shehryarkhan.hwkommunallibrary.webView

/** The detail screens' name for HWWebChromeClient. */
typealias CustomWebChromeClient = HWWebChromeClient
