/*
 * Reads a compiled vector drawable XML resource and turns each start tag into a VectorPath that
 * holds the tag's name, fillColor and strokeColor attribute values. The companion's
 * extractVectorPaths walks the pull-parser events in document order and collects one entry per
 * element. The class itself is a mutable holder of three nullable strings.
 */
package tv.caldelio.threeready.ui.generic.helper

import android.content.Context
import android.content.res.XmlResourceParser

import org.xmlpull.v1.XmlPullParser

class VectorPath(
        var pathName: String? = null,
        var fillColor: String? = null,
        var strokeColor: String? = null
) {
    companion object {

        private const val STROKE_COLOR = "strokeColor"
        private const val PATH_NAME = "name"
        private const val FILL_COLOR = "fillColor"

        /**
         * Extract all the path from a vector resource.
         *
         * @param context Context used to retrieve the vector drawable.
         * @param drawableResId Vector drawable resource id.
         *
         * @return All the Vector path which are in the drawable.
         */
        fun extractVectorPaths(context: Context, drawableResId: Int): ArrayList<VectorPath> {
            var eventType: Int
            var parser: XmlResourceParser? = null
            val vectorPathList = arrayListOf<VectorPath>()

            try {
                parser = context.resources.getXml(drawableResId)

                //parse xml document
                eventType = parser.next()
                // Every START_TAG is counted, so the root vector and any group elements also
                // produce entries, with null fields for the attributes they lack.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        var pathName: String? = null
                        var strokeValue: String? = null
                        var fillColor: String? = null
                        val attributeCount = parser.attributeCount;

                        for (i in 0 until attributeCount) {
                            when (parser.getAttributeName(i)) {
                                // Attributes with other names are ignored, and if a name repeats
                                // on one tag, its last value wins.
                                PATH_NAME -> pathName = parser.getAttributeValue(i)
                                FILL_COLOR -> fillColor = parser.getAttributeValue(i)
                                STROKE_COLOR -> strokeValue = parser.getAttributeValue(i)
                            }
                        }

                        vectorPathList.add(VectorPath(pathName, fillColor, strokeValue))
                    }
                    // Get next token
                    eventType = parser.next()
                }
            } catch (ignored: Exception) {
            } finally {
                // This runs whether the walk ended normally or by an exception, so any failure
                // stops parsing and the list built so far is returned.
                parser?.close()
            }

            return vectorPathList
        }
    }
}
