// Stand-in for LazyList's ImageLoader (not served by the registries): hands the loading, caching and
// per-view replacement on to Picasso. A missing URL clears the view, so what lies beneath shows.
package lazylist;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageLoader {

    private final Context mContext;

    public ImageLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    public void DisplayImage(String url, ImageView imageView) {
        Picasso picasso = Picasso.with(mContext);
        if (TextUtils.isEmpty(url) || "false".equals(url) || "null".equals(url)) {
            picasso.cancelRequest(imageView);
            imageView.setImageDrawable(null);
            return;
        }
        // Picasso loads and caches here, not LazyList's own memory and file caches.
        picasso.load(url).into(imageView);
    }
}
