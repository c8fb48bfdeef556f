/*
 * Turns bitmaps into round images, either a plain circle or a circle framed by a white ring, by
 * drawing through a shader onto a new transparent ARGB_8888 bitmap; getImageRoundBorder builds on
 * getImageRound.
 */
package ru.galvoria.instonmap.Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Round images for the map markers and the avatars.
 */
public class ImageWork {

    /**
     * The centre square of the bitmap cut to a circle, transparent outside.
     */
    public static Bitmap getImageRound(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // The shift centres the square crop: for a 200x120 bitmap, size is 120 and the shader
        // moves left by 40, so columns 40 to 159 fill the circle.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /**
     * The round image inside a white ring 2 dp wide.
     */
    public static Bitmap getImageRoundBorder(Bitmap bitmap, Context context) {
        Bitmap round = getImageRound(bitmap);
        // Example: at density 2.0 the ring is 4 px, so a 120 px round image becomes 128 px wide;
        // the cast truncates, so density 0.75 gives 1 px.
        int border = (int) (2 * context.getResources().getDisplayMetrics().density);
        int size = round.getWidth() + 2 * border;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // The white disc fills the whole output first, then the image is drawn inset by the
        // border, so only a ring of white stays visible around it.
        canvas.drawBitmap(round, border, border, null);
        return output;
    }
}
