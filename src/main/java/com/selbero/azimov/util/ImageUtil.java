package com.selbero.azimov.util;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.LruCache;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.pojo.Picture;
import com.selbero.azimov.services.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Loads, decodes, caches and transforms images: the images of the app's views (downloaded through
 * the file cache), camera and gallery pictures, blurred backgrounds, QR codes.
 */
public final class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * The longest side of the pictures taken from the camera or the gallery.
     */
    private static final int DEFAULT_MAX_SIDE = 1024;

    /**
     * Decoded bitmaps by url (an eighth of the memory the app may use).
     */
    private static final LruCache<String, Bitmap> bitmapCache =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private ImageUtil() {
    }

    /**
     * A width and height in pixels.
     */
    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Receives a loaded bitmap (null when it could not be loaded).
     */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Receives the bitmap of a map pin.
     */
    public interface MapMarkerCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * The intent that takes a picture with the camera into a temporary file, or the message telling
     * why there is none.
     */
    public static class OpenCameraResult {
        public final Intent intent;
        public final File file;
        public final String message;

        OpenCameraResult(Intent intent, File file, String message) {
            this.intent = intent;
            this.file = file;
            this.message = message;
        }
    }

    /********************************************************************************
     * Cache
     ********************************************************************************/

    public static Bitmap getCachedBitmap(String url) {
        return TextUtils.isEmpty(url) ? null : bitmapCache.get(url);
    }

    private static void cacheBitmap(String url, Bitmap bitmap) {
        if (!TextUtils.isEmpty(url) && bitmap != null) {
            bitmapCache.put(url, bitmap);
        }
    }

    /**
     * Forget the images held in memory.
     */
    public static void clearCache() {
        bitmapCache.evictAll();
        FileCache.getInstance().clearMemoryCache();
    }

    /**
     * The memory a drawable's pixels take, in bytes.
     */
    public static long getDrawableSize(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap().getByteCount();
        }
        if (drawable == null) {
            return 0;
        }
        return 4L * Math.max(1, drawable.getIntrinsicWidth()) * Math.max(1, drawable.getIntrinsicHeight());
    }

    /********************************************************************************
     * Decoding
     ********************************************************************************/

    public static BitmapFactory.Options getDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Log.error(TAG, "decodeFile out of memory: " + path);
            return null;
        }
    }

    /**
     * Decode a file, scaled down (by powers of two) to about the given size; the full image when
     * size is null.
     */
    public static Bitmap decodeFileBitmap(File file, Size size) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        BitmapFactory.Options options = getDecodeOptions();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, size);
        return decodeFile(file.getPath(), options);
    }

    /**
     * Decode a picture file of the camera or the gallery, at most DEFAULT_MAX_SIDE pixels on its
     * longest side.
     */
    public static Bitmap decodeFileDefault(File file) {
        return scaleDown(decodeFileBitmap(file, new Size(DEFAULT_MAX_SIDE, DEFAULT_MAX_SIDE)), DEFAULT_MAX_SIDE);
    }

    /**
     * Decode a picture given by its uri (content:, file:), at most DEFAULT_MAX_SIDE pixels on its
     * longest side.
     */
    public static Bitmap decodeUriDefault(Uri uri) {
        return scaleDown(decodeBitmap(uri, new Size(DEFAULT_MAX_SIDE, DEFAULT_MAX_SIDE)), DEFAULT_MAX_SIDE);
    }

    /**
     * Decode the image at the uri (content:, file:, http(s): through the file cache, or a path),
     * scaled down to about the given size.
     */
    public static Bitmap decodeBitmap(Uri uri, Size size) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return decodeFileBitmap(new File(uri.getPath()), size);
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return decodeFileBitmap(FileCache.getInstance().downloadFileSync(uri.toString()), size);
        }
        ContentResolver resolver = Controller.getAppContext().getContentResolver();
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = getDecodeOptions();
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, size);
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            Log.error(TAG, "decodeBitmap failed: " + uri);
            return null;
        }
    }

    private static int sampleSize(int width, int height, Size size) {
        int sample = 1;
        if (size == null || size.width <= 0 || size.height <= 0 || width <= 0 || height <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= size.width && height / (sample * 2) >= size.height) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap scaleDown(Bitmap bitmap, int maxSide) {
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= maxSide) {
            return bitmap;
        }
        float scale = (float) maxSide / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Resources resources = (context != null ? context : Controller.getAppContext()).getResources();
        return new BitmapDrawable(resources, bitmap);
    }

    /********************************************************************************
     * Loading
     ********************************************************************************/

    /**
     * Load the bitmap of an image url (or uri) in the background; the callback runs on the main
     * thread.
     */
    public static void loadBitmap(String url, BitmapCallback callback) {
        Bitmap cached = getCachedBitmap(url);
        if (cached != null) {
            callback.onBitmapLoaded(cached);
            return;
        }
        ThreadManager.getImageWorker().execute(() -> {
            Bitmap bitmap = TextUtils.isEmpty(url) ? null : decodeBitmap(Uri.parse(url), null);
            cacheBitmap(url, bitmap);
            Util.runOnMainThread(() -> callback.onBitmapLoaded(bitmap));
        });
    }

    /**
     * Load the image of a map pin.
     */
    public static void loadMapPin(String url, MapMarkerCallback callback) {
        loadBitmap(url, callback::onBitmapReady);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /********************************************************************************
     * Transformations
     ********************************************************************************/

    /**
     * The bitmap cut to a circle (the centre square of it).
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
        return output;
    }

    /**
     * A blurred copy of the bitmap (box blur of the given radius, three passes), cached under the
     * key and radius.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, String cacheKey, Integer radius) {
        if (bitmap == null) {
            return null;
        }
        int r = radius != null ? Math.max(0, radius) : 0;
        String key = cacheKey != null ? "blur:" + r + ":" + cacheKey : null;
        Bitmap cached = key != null ? bitmapCache.get(key) : null;
        if (cached != null) {
            return cached;
        }
        // blur a quarter-size copy: faster, and the blur hides the lost detail
        int width = Math.max(1, bitmap.getWidth() / 4);
        int height = Math.max(1, bitmap.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int smallRadius = Math.max(1, r / 4);
        for (int pass = 0; pass < 3; pass++) {
            pixels = boxBlur(pixels, width, height, smallRadius, true);
            pixels = boxBlur(pixels, width, height, smallRadius, false);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        if (key != null) {
            bitmapCache.put(key, blurred);
        }
        return blurred;
    }

    private static int[] boxBlur(int[] in, int width, int height, int radius, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -radius; i <= radius; i++) {
                if (i >= 0 && i < length) {
                    int p = in[index(line, i, width, horizontal)];
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] = (int) ((a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count));
                int leave = i - radius;
                int enter = i + radius + 1;
                if (leave >= 0) {
                    int p = in[index(line, leave, width, horizontal)];
                    a -= p >>> 24; r -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                    count--;
                }
                if (enter < length) {
                    int p = in[index(line, enter, width, horizontal)];
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
        }
        return out;
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }

    /**
     * A QR code of the text, of the given size.
     */
    public static Drawable createQrDrawable(String text, int width, int height) {
        if (TextUtils.isEmpty(text) || width <= 0 || height <= 0) {
            return null;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return toDrawable(Controller.getAppContext(), bitmap);
        } catch (WriterException e) {
            Log.error(TAG, "createQrDrawable: " + e.getMessage());
            return null;
        }
    }

    /********************************************************************************
     * Camera and gallery
     ********************************************************************************/

    /**
     * Ask the user for a picture of the gallery; the result comes to the fragment's
     * onActivityResult with the request code.
     */
    public static void pickImageFromGallery(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            fragment.startActivityForResult(Intent.createChooser(intent, null), requestCode);
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, "no gallery app");
        }
    }

    /**
     * The file path of a gallery uri, null when the uri has none (the picture is then read through
     * the uri).
     */
    public static String getGalleryPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = Controller.getAppContext().getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = column >= 0 ? cursor.getString(column) : null;
                return path != null && new File(path).canRead() ? path : null;
            }
        } catch (RuntimeException e) {
            Log.error(TAG, "getGalleryPath: " + e.getMessage());
        }
        return null;
    }

    /**
     * Save the bitmap as a JPEG file in the app's cache; its path, null when it can't be written.
     */
    public static String saveBitmapToFile(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(Controller.getAppContext().getCacheDir(), "images");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "image_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            Log.error(TAG, "saveBitmapToFile: " + e.getMessage());
            return null;
        }
    }

    /**
     * The intent that takes a picture with the camera into a new temporary file, shared with the
     * camera app through the file provider of the given authority.
     */
    public static OpenCameraResult openCameraIntent(Context context, String authority) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return new OpenCameraResult(null, null, context.getString(com.selbero.azimov.R.string.camera_not_available));
        }
        try {
            File dir = new File(context.getCacheDir(), "camera");
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("can't create " + dir);
            }
            File file = File.createTempFile("camera_", ".jpg", dir);
            Uri uri = FileProvider.getUriForFile(context, authority, file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return new OpenCameraResult(intent, file, null);
        } catch (IOException | IllegalArgumentException e) {
            Log.error(TAG, "openCameraIntent: " + e.getMessage());
            return new OpenCameraResult(null, null, context.getString(com.selbero.azimov.R.string.camera_not_available));
        }
    }

    /********************************************************************************
     * Loaders
     ********************************************************************************/

    /**
     * Loads the bitmap of an url (memory cache, then the file cache, downloading when needed) and
     * gives it to the listener: at once with false when it was in memory, else from a background
     * thread with true (the listener posts its view work to the main thread).
     */
    public static class LoadBitmapFromUrl {

        private final String url;

        private final FileCache.ListenerBitmap listener;

        private Size size;

        private LoadBitmapFromUrl(String url, FileCache.ListenerBitmap listener) {
            this.url = url;
            this.listener = listener;
        }

        public static LoadBitmapFromUrl of(String url, FileCache.ListenerBitmap listener) {
            return new LoadBitmapFromUrl(url, listener);
        }

        /**
         * Decode the image to about this size (the full image when 0).
         */
        public LoadBitmapFromUrl setSize(int width, int height) {
            this.size = width > 0 && height > 0 ? new Size(width, height) : null;
            return this;
        }

        public void execute() {
            Bitmap cached = getCachedBitmap(url);
            if (cached != null) {
                listener.onBitmapResult(url, cached, false);
                return;
            }
            ThreadManager.getImageWorker().execute(() -> {
                Bitmap bitmap = TextUtils.isEmpty(url) ? null : decodeBitmap(Uri.parse(url), size);
                if (size == null) {
                    cacheBitmap(url, bitmap);
                }
                listener.onBitmapResult(url, bitmap, true);
            });
        }
    }

    /**
     * Shows an image (an url, a uri or a social network picture) in an image view: the placeholder
     * first, then the image once loaded in the background; told to the listeners.
     */
    public static class PopulateImageView {

        private final WeakReference<ImageView> imageViewRef;

        private final String url;

        private Drawable placeholder;

        private int placeholderRes;

        private ViewUtil.PLACEHOLDER_TYPE placeholderType;

        private boolean noTransition;

        private boolean hideOnFailure;

        private OnFinishListener onFinish;

        private OnFinishListener onSuccess;

        private PopulateImageView(ImageView imageView, String url) {
            this.imageViewRef = new WeakReference<>(imageView);
            this.url = url;
            if (imageView != null) {
                // the view shows the image of its latest request only
                imageView.setTag(com.selbero.azimov.R.id.image_util_url, url);
            }
        }

        public static PopulateImageView ofUrl(ImageView imageView, String url) {
            return new PopulateImageView(imageView, url);
        }

        public static PopulateImageView with(ImageView imageView, String url) {
            return new PopulateImageView(imageView, url);
        }

        public static PopulateImageView create(ImageView imageView, String url) {
            return new PopulateImageView(imageView, url);
        }

        public static PopulateImageView of(ImageView imageView, Uri uri) {
            return new PopulateImageView(imageView, uri != null ? uri.toString() : null);
        }

        public static PopulateImageView ofPicture(ImageView imageView, Picture picture) {
            return new PopulateImageView(imageView, picture != null ? picture.getUrl() : null);
        }

        public PopulateImageView setPlaceholder(Drawable placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public PopulateImageView setPlaceholderRes(int placeholderRes) {
            this.placeholderRes = placeholderRes;
            return this;
        }

        public PopulateImageView setPlaceholderType(ViewUtil.PLACEHOLDER_TYPE placeholderType) {
            this.placeholderType = placeholderType;
            return this;
        }

        /**
         * Whether the image replaces the placeholder without fading in.
         */
        public PopulateImageView setNoTransition(boolean noTransition) {
            this.noTransition = noTransition;
            return this;
        }

        /**
         * Whether the view is hidden when the image can't be loaded.
         */
        public PopulateImageView setHideOnFailure(boolean hideOnFailure) {
            this.hideOnFailure = hideOnFailure;
            return this;
        }

        /**
         * Told when the load finished, with its success.
         */
        public PopulateImageView setOnFinish(OnFinishListener onFinish) {
            this.onFinish = onFinish;
            return this;
        }

        public PopulateImageView setCallback(OnFinishListener callback) {
            return setOnFinish(callback);
        }

        /**
         * Told (with true) only when the image was shown.
         */
        public PopulateImageView setOnSuccess(OnFinishListener onSuccess) {
            this.onSuccess = onSuccess;
            return this;
        }

        public void start() {
            ImageView imageView = imageViewRef.get();
            if (imageView == null) {
                return;
            }
            Drawable ph = resolvePlaceholder(imageView.getContext());
            if (ph != null) {
                imageView.setImageDrawable(ph);
            }
            if (TextUtils.isEmpty(url)) {
                finish(null);
                return;
            }
            Bitmap cached = getCachedBitmap(url);
            if (cached != null) {
                noTransition = true;
                finish(cached);
                return;
            }
            ThreadManager.getImageWorker().execute(() -> {
                Bitmap bitmap = decode();
                cacheBitmap(url, bitmap);
                Util.runOnMainThread(() -> finish(bitmap));
            });
        }

        public void execute() {
            start();
        }

        public void load() {
            start();
        }

        private Drawable resolvePlaceholder(Context context) {
            if (placeholder != null) {
                return placeholder;
            }
            if (placeholderRes != 0) {
                return androidx.core.content.ContextCompat.getDrawable(context, placeholderRes);
            }
            if (placeholderType != null) {
                return ViewUtil.getPlaceholderDrawable(context, placeholderType);
            }
            return null;
        }

        private Bitmap decode() {
            Uri uri = Uri.parse(url);
            if (uri.getScheme() == null) {
                // a bundled drawable named by the url
                int id = com.selbero.azimov.model.Reflect.getResourceId("drawable", url);
                if (id != 0) {
                    return BitmapFactory.decodeResource(Controller.getAppContext().getResources(), id);
                }
            }
            return decodeBitmap(uri, null);
        }

        private void finish(Bitmap bitmap) {
            ImageView imageView = imageViewRef.get();
            boolean success = bitmap != null;
            if (imageView != null && TextUtils.equals(url, (String) imageView.getTag(com.selbero.azimov.R.id.image_util_url))) {
                if (success) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bitmap);
                    if (!noTransition) {
                        imageView.setAlpha(0f);
                        imageView.animate().alpha(1f).setDuration(200).start();
                    }
                } else if (hideOnFailure) {
                    imageView.setVisibility(View.GONE);
                }
            }
            if (onFinish != null) {
                onFinish.onFinish(success);
            }
            if (success && onSuccess != null) {
                onSuccess.onFinish(true);
            }
        }
    }
}
