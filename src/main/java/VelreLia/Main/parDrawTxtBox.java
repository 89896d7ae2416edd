/*
 * Draws a titled box: a border, a background and a centred bold title. DrawTxtBox reads size,
 * border, colours, style and text for element i from cLib, scales them through Parameters, and
 * branches on corner radius. A positive radius gives a rounded outline and a rounded fill.
 * Otherwise it draws a square outline (only when the border width is above zero) and a square
 * fill. Background style 1 is a top-to-bottom gradient from the title colour to that colour
 * blended 0.7 toward white. In the square branch, style 2 uses colour 0. If the title is wider
 * than the inner area, its font shrinks through FontAutoSize before the text is centred.
 * setClipPath clips a canvas to a rounded rectangle inset on all sides.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

public class parDrawTxtBox {
	/**
	 * The rectangle runs from (inset, inset) to (right - inset, bottom - inset), and the corner
	 * radius shrinks by the same inset so the curve matches an outer rounded rect of the given
	 * radius. Example: right 200, bottom 100, radius 12, inset 2 gives 2..198 by 2..98 with radius
	 * 10. The clip combines with any clip already on the canvas.
	 */
	static void setClipPath(Canvas canvas, int inset, int right, int bottom,
			int radius) {
		RectF rectf = new RectF();
		Path path = new Path();
		rectf.left = rectf.top = inset;
		rectf.right = right - inset;
		rectf.bottom = bottom - inset;
		float f = radius - inset;
		path.addRoundRect(rectf, f, f, android.graphics.Path.Direction.CCW);
		canvas.clipPath(path);
	}


	// lee la información del título y dibuja el cuadro con su texto
	static void DrawTxtBox(int i, Canvas canvas, Paint paint)
	{
		RectF rectf = new RectF();
		Rect rect = new Rect();

		int width = Parameters.scx(cLib.w(i));
		int height = Parameters.scy(cLib.h(i));
		int borderWidth = Parameters.scx(cLib.bw(i));
		int cornerRadius = Parameters.scx(cLib.BorderRadius(i));
		int TitleBackColor = cLib.TitleBackColor(i);
		String title = cLib.TitleText(i);
		int boxWidth;
		if(title.equals("Text2"))
		{
			boxWidth = Parameters.scx(cLib.w(i));
		}
		else
		{
			boxWidth = width;
		}
		paint.setAntiAlias(true);
		if (cornerRadius > 0) {
			paint.setStyle(android.graphics.Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			paint.setColor((int) cLib.BorderColor(i));
			// A stroke is centred on its path, so the outline rect is inset by half the border
			// width to keep the whole stroke inside the box. The integer division means a border
			// of 5 insets by 2.
			rectf.top = rectf.left = 0.0F + (float) (borderWidth / 2);
			rectf.bottom = (float) height - (float) (borderWidth / 2);
			rectf.right = boxWidth - borderWidth / 2;
			canvas.drawRoundRect(rectf, cornerRadius, cornerRadius, paint);
			if (cLib.TitleBackStyle(i) == 1) {
				int colors[] = new int[2];
				colors[0] = TitleBackColor;
				colors[1] = Parameters.ColorScaleRGB(TitleBackColor,
						Global.RGB(255, 255, 255), 0.7D);
				android.graphics.drawable.GradientDrawable.Orientation orientation = android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM;
				android.graphics.drawable.GradientDrawable gradientdrawable = new GradientDrawable(
						orientation, colors);
				gradientdrawable.setCornerRadius(cornerRadius);
				// The gradient is bounded inside the border and keeps the full cornerRadius, while
				// the solid fill in the else branch uses cornerRadius - borderWidth.
				gradientdrawable.setBounds(borderWidth, borderWidth, boxWidth - borderWidth,
						height - borderWidth);
				gradientdrawable.draw(canvas);
			} else {
				paint.setStyle(android.graphics.Paint.Style.FILL);
				paint.setColor(TitleBackColor);
				rectf.left = borderWidth;
				rectf.top = borderWidth;
				rectf.right = boxWidth - borderWidth;
				rectf.bottom = height - borderWidth;
				// The inner radius is reduced by the border width so the fill follows the inside
				// edge of the outline; radius 10 with border 3 gives 7.
				canvas.drawRoundRect(rectf, cornerRadius - borderWidth, cornerRadius
						- borderWidth, paint);
			}
		} else {
			if (borderWidth > 0) {
				paint.setStyle(android.graphics.Paint.Style.STROKE);
				paint.setStrokeWidth(borderWidth);
				paint.setColor((int) cLib.BorderColor(i));
				canvas.drawRect(borderWidth / 2, borderWidth / 2, boxWidth - borderWidth
						/ 2, height - borderWidth / 2, paint);
			}
			int backStyle = cLib.TitleBackStyle(i);
			if (backStyle == 1) {
				int colors1[] = new int[2];
				colors1[0] = TitleBackColor;
				colors1[1] = Parameters.ColorScaleRGB(TitleBackColor,
						Global.RGB(255, 255, 255), 0.7D);
				android.graphics.drawable.GradientDrawable.Orientation orientation1 = android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM;
				android.graphics.drawable.GradientDrawable gradientdrawable1 = new GradientDrawable(
						orientation1, colors1);
				gradientdrawable1.setBounds(borderWidth, borderWidth, boxWidth - borderWidth,
						height - borderWidth);
				gradientdrawable1.draw(canvas);
			} else {
				paint.setStyle(android.graphics.Paint.Style.FILL);
				paint.setColor(TitleBackColor);
				// estilo 2: fondo transparente
				if (backStyle == 2)
					paint.setColor(0);
				canvas.drawRect(borderWidth, borderWidth,
						boxWidth - borderWidth, height - borderWidth, paint);
			}
		}
		// The starting font size is 1.45 times the configured title size, scaled by
		// Parameters.scxy.
		paint.setTextSize(Parameters.scxy(1.45D
				* cLib.TitleFontSize(i)));
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		int textWidth = Global.TextWidth(paint, cLib.TitleText(i));
		int innerWidth = boxWidth - borderWidth * 2;
		// When the title is wider than the space inside both borders, FontAutoSize picks a size
		// for innerWidth by height - 2 * borderWidth. The width is then measured again so the
		// centring below uses the new size.
		if (textWidth > innerWidth) {
			paint.setTextSize(Parameters.FontAutoSize(paint, innerWidth, height
					- borderWidth * 2, 1, title));
			textWidth = Global.TextWidth(paint, title);
		}
		paint.setColor((int) cLib.TitleForeColor(i));
		paint.setStyle(android.graphics.Paint.Style.FILL);
		// Vertical placement uses the ascent of a sample string with tall glyphs, where rect.top
		// is negative. Example: height 60 and rect.top -14 give ascent 14 and baseline 30 + 7 =
		// 37.
		paint.getTextBounds("Agpq0", 0, 5, rect);
		int ascent = Math.abs(rect.top);
		int baseline = height / 2 + ascent / 2;
		// The x position centres the text in the inner area. With border 2, inner width 196 and
		// text width 100, x is 2 + 98 - 50 = 50.
		canvas
				.drawText(title, borderWidth + innerWidth / 2 - textWidth / 2,
						baseline, paint);

	}

}
