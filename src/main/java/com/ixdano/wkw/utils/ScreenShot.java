/*
 * Renders views into bitmaps; the only method builds an off-screen image of a ListView's full
 * adapter content.
 */
package com.ixdano.wkw.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Pictures of views. */
public final class ScreenShot {

    private ScreenShot() {
    }

    /**
     * The whole content of a list as one bitmap, as wide as the list: every row of its adapter
     * (headers and footers included) drawn one below the other on the list's background, the rows
     * scrolled out of sight too. A list with no rows or not laid out yet gives a picture of the list
     * as it is, at least 1x1 pixel.
     */
    public static Bitmap getbBitmap(ListView listView) {
        // Kept at least 1 because Bitmap.createBitmap throws for a zero size.
        int width = Math.max(listView.getWidth(), 1);
        ListAdapter adapter = listView.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // Without rows or a known width, rows cannot be measured to a useful width, so the list's
        // own visible state is drawn instead.
        if (count == 0 || listView.getWidth() <= 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, Math.max(listView.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            listView.draw(new Canvas(bitmap));
            return bitmap;
        }

        View[] rows = new View[count];
        int height = 0;
        int divider = listView.getDividerHeight();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // An UNSPECIFIED height lets each row take its natural height rather than the list's.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < count; i++) {
            // A null convertView makes the adapter build a fresh view for every row, so all count
            // rows exist at once and none is recycled; a long list costs memory for every row.
            View row = adapter.getView(i, null, listView);
            row.measure(widthSpec, heightSpec);
            // A view that was never laid out draws nothing, so each row gets its measured size at
            // 0,0 before drawing.
            row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
            rows[i] = row;
            height += row.getMeasuredHeight();
            // Dividers go only between rows; 3 rows of 100 px with a 2 px divider give 304 px.
            if (i < count - 1) {
                height += divider;
            }
        }

        // Clamped to 1 for rows that all measure 0 high.
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = listView.getBackground();
        if (background != null) {
            // The background is stretched over the full content height, not just the visible list.
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        Drawable dividerDrawable = listView.getDivider();
        int top = 0;
        for (int i = 0; i < count; i++) {
            // Each row draws at its own origin, so the canvas is shifted to the row's top and
            // restored afterwards.
            canvas.save();
            canvas.translate(0, top);
            rows[i].draw(canvas);
            canvas.restore();
            top += rows[i].getMeasuredHeight();
            // The gap is kept even when there is no divider drawable, so row positions match the
            // height summed above.
            if (i < count - 1 && divider > 0) {
                if (dividerDrawable != null) {
                    dividerDrawable.setBounds(0, top, width, top + divider);
                    dividerDrawable.draw(canvas);
                }
                top += divider;
            }
        }
        return bitmap;
    }
}
