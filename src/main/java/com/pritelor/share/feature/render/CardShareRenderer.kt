package com.pritelor.share.feature.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import androidx.annotation.ColorInt
import com.pritelor.share.feature.data.ShareData
import com.pritelor.share.feature.semantics.ShareSemantics
import kotlin.math.absoluteValue

/**
 * Share renderer that generates a clean and focused sharing image for the shared resource.
 */
internal class CardShareRenderer(
    context: Context,
    @ColorInt private val cardColor: Int,
    @ColorInt private val borderColor: Int,
    @ColorInt private val imageBackgroundColor: Int,
    @ColorInt private val titleColor: Int,
    @ColorInt private val nameColor: Int,
    @ColorInt private val subtitleColor: Int,
    @ColorInt private val shadowColor: Int,
    private val semantics: ShareSemantics
): ShareRenderer {

    /**
     * Sizes are pixels in the output bitmap. The bitmap is CARD_WIDTH plus a CARD_MARGIN on each
     * side, so 1080 + 2 * 8 = 1096 px wide.
     */
    companion object {
        private const val CARD_WIDTH: Float = 1080f
        private const val CARD_MARGIN: Float = 8f

        private const val CARD_RADIUS: Float = 17f

        private const val PADDING: Float = 64f

        private const val IMAGE_SIZE: Float = 208f
        private const val IMAGE_CORNERS: Float = 24f
        private const val IMAGE_ELEVATION: Float = 4f

        private const val BORDER_WIDTH: Float = 3f

        private const val SPACING: Float = 32f
        private const val LINE_SPACING: Float = 12f

        private const val TITLE_MAX_LINES: Int = 3
        private const val SUBTITLE_MAX_LINES: Int = 3

        private const val NAME_TEXT_SIZE: Float = 48f
        private const val TITLE_TEXT_SIZE: Float = 60f
        private const val SUBTITLE_TEXT_SIZE: Float = 44f
    }

    private val imageMatrix = Matrix()

    private val regularTypeface: Typeface = Typeface.DEFAULT
    private val boldTypeface: Typeface = Typeface.DEFAULT_BOLD

    // Prepare paints
    private val cardPaint = Paint().apply {
        isAntiAlias = true
        color = cardColor
        style = Paint.Style.FILL
    }
    private val borderPaint = Paint().apply {
        isAntiAlias = true
        color = borderColor
        style = Paint.Style.STROKE
        strokeWidth = BORDER_WIDTH
    }

    private val imagePaint = Paint().apply {
        isAntiAlias = true
        color = imageBackgroundColor
        style = Paint.Style.FILL
    }

    private val textPaint = TextPaint().apply {
        isAntiAlias = true
        isSubpixelText = true
        typeface = regularTypeface
    }

    /**
     * Draw the [text] of the provided [paint] into the [canvas] in the region defined by [rect].
     * If the provided [text] does not fit [maxLines] lines it will be truncated with an ellipsis.
     */
    private fun drawText(
        canvas: Canvas,
        rect: RectF,
        paint: TextPaint,
        text: String,
        maxLines: Int
    ): Int {
        // absoluteValue keeps the layout width non-negative even if rect.right < rect.left. The
        // returned value is the laid-out height, capped by maxLines.
        val frame = StaticLayout.Builder.obtain(text, 0, text.length, paint, rect.width().absoluteValue.toInt())
            .setMaxLines(maxLines)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setEllipsize(TextUtils.TruncateAt.END)
            .build()

        // Align vertically
        val centeredTop = when {
            // A rect with no height (bottom <= top) means "no box": the text is top-aligned at
            // rect.top. Text taller than the rect starts above rect.top.
            rect.top < rect.bottom -> {
                rect.top + (rect.bottom - rect.top - frame.height) / 2
            }
            else -> { // keep the top
                rect.top
            }
        }

        val left = rect.left
        val top = centeredTop
        // Restoring to saveCount undoes the translate even if draw throws, so later drawing uses
        // untranslated coordinates.
        val saveCount = canvas.save()
        canvas.translate(left, top)
        try {
            frame.draw(canvas)
        } finally {
            canvas.restoreToCount(saveCount)
        }

        return frame.height
    }

    /**
     * Draw the provided [bitmap] into the [canvas] using the [paint] and in the region defined by [rect].
     * The image will be center cropped with rounded corners of maximum [size].
     */
    private fun drawRoundedImage(canvas: Canvas, bitmap: Bitmap, paint: Paint, rect: RectF, size: Float) {
        // Compute scale and offset to center-crop the image
        val imageWidth = bitmap.width.toFloat()
        val imageHeight = bitmap.height.toFloat()

        var dx = 0f
        var dy = 0f
        // size appears on both sides, so for a positive size this compares width to height.
        // Example: a 400x200 bitmap at size 208 scales by 1.04 to 416x208, giving dx = 0.5 * (208
        // - 416) = -104 so the middle stays visible.
        if (imageWidth * size > imageHeight * size) {
            val scale = size / imageHeight
            dx = 0.5f * (size - imageWidth * scale)
            imageMatrix.setScale(scale, scale)
        } else {
            val scale = size / imageWidth
            dy = 0.5f * (size - imageHeight * scale)
            imageMatrix.setScale(scale, scale)
        }

        // setScale above replaces the whole matrix, so this translate never stacks onto an earlier
        // call's offset.
        imageMatrix.postTranslate(dx + rect.left, dy + rect.top)

        // Rounded corners
        val path = Path().apply {
            addRoundRect(rect, IMAGE_CORNERS, IMAGE_CORNERS, Path.Direction.CW)
        }
        // The paint's shadow layer is set by the caller. This fill also shows behind any
        // transparent pixels of the bitmap.
        canvas.drawPath(path, paint) // draws a shadow

        // Clip the path of the canvas to round corners for the drawing of the bitmap
        val clippedSaveCount = canvas.save()
        canvas.clipPath(path)
        try {
            // A null paint draws the bitmap without the shadow layer.
            canvas.drawBitmap(bitmap, imageMatrix, null)
        } finally {
            canvas.restoreToCount(clippedSaveCount)
        }
    }

    /**
     * Paints and imageMatrix are mutated during each call, so calls must not overlap. Returns a
     * new ARGB_8888 Bitmap.
     */
    override fun render(data: ShareData): Any {
        // Measure heights of the text blocks

        // Measure title layout
        textPaint.textSize = TITLE_TEXT_SIZE
        textPaint.typeface = boldTypeface
        textPaint.color = titleColor

        // 1080 - 2 * 64 = 952 px.
        val titleFrameWidth = CARD_WIDTH - 2 * PADDING
        val titleFrame = StaticLayout.Builder.obtain(data.title, 0, data.title.length, textPaint, titleFrameWidth.toInt())
            .setMaxLines(TITLE_MAX_LINES)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setEllipsize(TextUtils.TruncateAt.END)
            .build()

        // Create subtitle based on the app name
        val subtitleText = semantics.buildShareSubtitle(appName = data.appName?.text)
        val subtitleFrameWidth = CARD_WIDTH - 2 * PADDING
        textPaint.textSize = SUBTITLE_TEXT_SIZE
        textPaint.typeface = regularTypeface
        val subtitleFrame = StaticLayout.Builder
            .obtain(subtitleText, 0, subtitleText.length, textPaint, subtitleFrameWidth.toInt())
            .setMaxLines(SUBTITLE_MAX_LINES)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setEllipsize(TextUtils.TruncateAt.END)
            .build()

        // Fixed part is 64 + 208 + 32 + 64 = 368 px. Each text height comes from a layout measured
        // with its own size and typeface set above.
        val cardHeight =
            PADDING + // top padding
                    IMAGE_SIZE + // event resource image
                    SPACING + // space between image and title
                    titleFrame.height +
                    subtitleFrame.height +
                    PADDING // bottom padding

        // Compute size of the bitmap
        val width = (CARD_WIDTH + 2 * CARD_MARGIN).toInt()
        // toInt truncates any fractional text height.
        val height = (CARD_MARGIN + cardHeight + CARD_MARGIN).toInt()

        // Initialize bitmap
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Draw transparent background
        canvas.drawColor(Color.TRANSPARENT)

        // Margin rectangle
        val frame = RectF()
        // This one rect is reused and reassigned for every region below.
        frame.left = CARD_MARGIN
        frame.top = CARD_MARGIN
        frame.right = CARD_MARGIN + CARD_WIDTH
        frame.bottom = CARD_MARGIN + cardHeight

        // Draw background card
        val path = Path().apply {
            addRoundRect(frame, CARD_RADIUS, CARD_RADIUS, Path.Direction.CW)
        }
        canvas.drawPath(path, cardPaint) // draws the card
        // The stroke is centred on the path, so 1.5 px of the border falls inside the 8 px margin.
        canvas.drawPath(path, borderPaint) // draws the border

        // Draw image
        frame.left += PADDING
        frame.top += PADDING
        frame.right = frame.left + IMAGE_SIZE
        frame.bottom = frame.top + IMAGE_SIZE

        imagePaint.setShadowLayer(16f, 0f, IMAGE_ELEVATION, shadowColor)
        drawRoundedImage(canvas, data.thumbnail, imagePaint, frame, IMAGE_SIZE)

        // Draw first and second subtitle
        frame.left += IMAGE_SIZE + SPACING
        // The text beside the image runs from x = 8 + 64 + 208 + 32 = 312 to the card's right edge
        // at 1088, a width of 776.
        frame.right = CARD_WIDTH + CARD_MARGIN
        frame.top += 12f
        // bottom becomes 72 while top is 84, so drawText top-aligns instead of centring.
        frame.bottom = CARD_MARGIN + PADDING

        textPaint.textSize = NAME_TEXT_SIZE
        textPaint.color = nameColor
        textPaint.typeface = boldTypeface
        // Throws if subtitles is empty. A null text draws nothing, and the name is limited to 2
        // lines. The new bottom makes frame.height() equal to the drawn height.
        frame.bottom = frame.top + drawText(canvas, frame, textPaint, data.subtitles[0].text ?: "", 2)

        // The next line starts LINE_SPACING below the name. Setting bottom = top again forces top
        // alignment.
        frame.top +=LINE_SPACING + frame.height()
        frame.bottom = frame.top

        textPaint.textSize = SUBTITLE_TEXT_SIZE
        textPaint.typeface = regularTypeface
        textPaint.color = subtitleColor
        drawText(canvas, frame, textPaint, data.eventName?.text ?: "", 1)

        // Draw title
        frame.left = CARD_MARGIN + PADDING
        frame.right = CARD_WIDTH + CARD_MARGIN
        frame.top = CARD_MARGIN + PADDING + IMAGE_SIZE + SPACING
        frame.bottom = frame.top + titleFrame.height

        // A StaticLayout draws with its paint's state at draw time, so the title settings must be
        // restored before drawing.
        textPaint.textSize = TITLE_TEXT_SIZE
        textPaint.typeface = boldTypeface
        textPaint.color = titleColor

        val titleSaveCount = canvas.save()
        canvas.translate(frame.left, frame.top)
        try {
            titleFrame.draw(canvas)
        } finally {
            canvas.restoreToCount(titleSaveCount)
        }

        // Draw subtitle
        frame.top = CARD_MARGIN + PADDING + IMAGE_SIZE + SPACING + titleFrame.height
        frame.bottom = frame.top

        // Drawn at 44 px regular, the same settings its height was measured with.
        textPaint.textSize = SUBTITLE_TEXT_SIZE
        textPaint.typeface = regularTypeface
        textPaint.color = subtitleColor

        val subtitleSaveCount = canvas.save()
        canvas.translate(frame.left, frame.top)
        try {
            subtitleFrame.draw(canvas)
        } finally {
            canvas.restoreToCount(subtitleSaveCount)
        }

        // Return bitmap
        return bitmap
    }
}
