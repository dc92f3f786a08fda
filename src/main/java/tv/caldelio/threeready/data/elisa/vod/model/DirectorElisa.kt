package tv.caldelio.threeready.data.elisa.vod.model

/**
 * Same data as a plain person; only the director flag differs.
 */
class DirectorElisa(name: String?) : PersonElisa(name) {
    override fun isDirector(): Boolean {
        return true
    }
}
