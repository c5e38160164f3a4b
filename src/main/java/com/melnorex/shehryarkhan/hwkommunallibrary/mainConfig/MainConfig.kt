package com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig

/**
 * The app's configuration. An app flavour overrides DefaultConfig's open members here.
 */
open class MainConfig : DefaultConfig()
