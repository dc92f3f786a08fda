package tv.caldelio.threeready.ui.generic.helper

class DebuggingTools {


    companion object {
        /**
         * Every debug flag is bound to this, so flipping it turns them all on at once.
         */
        private const val DEFAULT = false


        /*
		 * Use this only for debugging purposes!!!
		 */
        const val DEBUG_SKIP_EPG_AUTO_START = DEFAULT

        /**
         * Show/Hide details in Player Fragment progress bar display 
         */
        const val DEBUG_SHOW_SEEKBAR_DETAILS = DEFAULT
    }
}
