/*
 * Maps each screen category to the lowercase string held in type.
 */
package tv.caldelio.threeready.api.drm

enum class ScreenType(val type: String) {
    MOBILE("mobile"),
    TABLET("tablet"),
    COMPUTER("computer"),
    TV("tv"),
    STB("stb")
}
