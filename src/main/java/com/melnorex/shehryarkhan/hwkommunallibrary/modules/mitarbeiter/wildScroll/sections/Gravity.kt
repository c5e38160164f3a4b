package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections

/**
 * The side of the list on which the section bar is drawn.
 */
enum class Gravity {
    /**
     * LEFT draws the bar at x 0; RIGHT, the default, draws it against the right edge.
     */
    LEFT,
    RIGHT
}
