package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity

/**
 * Helpers of the staff list's section bar.
 */
object HelpersNew {

    /**
     * Maps the index of each letter of [alphabet] to the index in [present] of the section that
     * the letter jumps to: its own section, or else the next present one (the last at the end).
     */
    fun sectionsHelper(present: ArrayList<String>, alphabet: ArrayList<String>): HashMap<Int, Int> {
        val translator = HashMap<Int, Int>()
        // Letters after the last present section fall back to it; with present empty, every letter
        // maps to -1.
        var next = present.size - 1
        // Walking backwards carries the nearest later present section down: present [A, C] and
        // alphabet [A, B, C, D] give 0→0, 1→1, 2→1, 3→1.
        for (i in alphabet.indices.reversed()) {
            val found = present.indexOf(alphabet[i])
            if (found >= 0) next = found
            translator[i] = next
        }
        return translator
    }
}
