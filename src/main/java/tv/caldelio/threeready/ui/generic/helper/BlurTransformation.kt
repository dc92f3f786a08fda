package tv.caldelio.threeready.ui.generic.helper

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class BlurTransformation(context: Context) : BitmapTransformation() {
    val rs: RenderScript = RenderScript.create(context)
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Every instance writes the same key, so cached blurred images are shared regardless of
        // radius or source context.
        messageDigest.update("blur transformation".toByteArray())
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // Works on a mutable ARGB_8888 copy, since RenderScript needs a writable 8888 bitmap and
        // the pooled input is left untouched.
        val blurredBitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true)

        // Allocate memory for Renderscript to work with
        val input = Allocation.createFromBitmap(
            rs, blurredBitmap, Allocation.MipmapControl.MIPMAP_FULL,
            Allocation.USAGE_SHARED
        )

        // The output has the same type and size as the input so it can be copied straight back
        // into blurredBitmap.
        val output = Allocation.createTyped(rs, input.type)

        // Load up an instance of the specific script that we want to use.
        val script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        // The radius of 25 set below is the largest ScriptIntrinsicBlur accepts.
        script.setInput(input)

        // Set the blur radius
        script.setRadius(25f)

        //Start the ScriptIntrinisicBlur
        script.forEach(output)

        // Copy the output to the blurred bitmap
        output.copyTo(blurredBitmap)
        // outWidth and outHeight are ignored; the result keeps the source dimensions.
        return blurredBitmap
    }

}
