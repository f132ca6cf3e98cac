/*
 * Gives Html an empty LevelListDrawable placeholder to lay out at once. Glide loads the bitmap
 * asynchronously, then the callback adds it as level 1, sets the bounds and sets the TextView's
 * text again so the span is measured once more.
 */
package trip.lebian.com.frogtrip.custom;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Image getter for Html.fromHtml: each &lt;img&gt; starts empty, is loaded with Glide and then
 * shown in the TextView, scaled down to the view's width if wider.
 */
public class HtmlTagHandler implements Html.ImageGetter {
    private TextView textView;

    public HtmlTagHandler(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Has no levels and zero bounds, so it takes no space until the bitmap arrives.
        final LevelListDrawable drawable = new LevelListDrawable();
        Glide.with(textView.getContext()).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                int width = resource.getWidth();
                int height = resource.getHeight();
                // The width available for content is 0 before layout, in which case the image
                // keeps its own size.
                int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                if (maxWidth > 0 && width > maxWidth) {
                    // Keeps the aspect ratio, e.g. 1000x500 into 400 px gives 400x200; integer
                    // division rounds down.
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                drawable.addLevel(1, 1, new BitmapDrawable(textView.getResources(), resource));
                drawable.setBounds(0, 0, width, height);
                drawable.setLevel(1);
                // Setting the same text again forces a relayout, which picks up the new bounds.
                textView.setText(textView.getText());
            }
        });
        return drawable;
    }
}
