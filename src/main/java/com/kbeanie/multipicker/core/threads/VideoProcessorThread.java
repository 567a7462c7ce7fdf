/*
 * Background worker that finishes picked videos after the superclass's own run step. It first
 * reads each video's duration, rotation, height and width when metadata extraction is on. When
 * thumbnails are on, it also writes a full-size JPEG frame plus two downscaled copies. It then
 * hands the whole list to the callback on the UI thread. A video is marked failed only when a
 * PickerException escapes its processing; metadata errors are logged and ignored. The setters are
 * plain fields read during run, so they take effect only if called before the thread starts.
 */
package com.kbeanie.multipicker.core.threads;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;

import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenFile;
import com.kbeanie.multipicker.api.entity.ChosenVideo;
import com.kbeanie.multipicker.api.exceptions.PickerException;
import com.kbeanie.multipicker.utils.LogUtils;
import com.kbeanie.multipicker.utils.StreamHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public final class VideoProcessorThread extends FileProcessorThread {

   private static final String logTag = VideoProcessorThread.class.getSimpleName();

   private VideoPickerCallback callback;
   private boolean extractMetadata;
   private boolean generateThumbnails;
   /**
    * Used only for the two downscaled copies; the full-size frame is always saved at JPEG quality
    * 100.
    */
   private int thumbnailQuality = 100;

   public VideoProcessorThread(final Context context,
                                final List<? extends ChosenFile> files, final int pickerType) {
      super(context, files, pickerType);
   }

   /**
    * Returns null when the platform yields no frame, and the caller stores that null as the
    * thumbnail path. The stream is flushed and closed in finally even when compression fails, and
    * the IOException is rethrown as a PickerException.
    */
   private String saveVideoThumbnail(final String videoFilePath) throws PickerException {
      // kind 2: full-screen thumbnail
      final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFilePath, 2);
      String path = null;
      if (bitmap != null) {
         path = createNewFilePath();
         final File file = new File(path);
         FileOutputStream outputStream = null;
         try {
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
         } catch (final IOException e) {
            throw new PickerException(e);
         } finally {
            StreamHelper.flush(outputStream);
            StreamHelper.close(outputStream);
         }
      }
      return path;
   }

   /**
    * Metadata failures, including a value that does not parse as a number, are caught here and
    * never reach the caller. A field that is missing or unreadable on the device's API level stays
    * unset. Thumbnail failures, in contrast, propagate as PickerException.
    */
   private void postProcessVideo(final ChosenVideo chosenVideo) throws PickerException {
      if (extractMetadata) {
         final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
         String duration = null;
         String orientation = null;
         String height = null;
         String width = null;
         try {
            retriever.setDataSource(chosenVideo.getOriginalPath());
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
               orientation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
               height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
               width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            }

            if (duration != null) {
               chosenVideo.setDuration(Long.parseLong(duration));
            }

            if (orientation != null) {
               chosenVideo.setOrientation(Integer.parseInt(orientation));
            }

            if (height != null) {
               chosenVideo.setHeight(Integer.parseInt(height));
            }

            if (width != null) {
               chosenVideo.setWidth(Integer.parseInt(width));
            }
         } catch (final Exception ex) {
            LogUtils.log(logTag, "postProcessVideo: Error generating metadata");
            ex.printStackTrace();
         } finally {
            // Released in finally so the native retriever is freed even when setDataSource or
            // parsing fails.
            retriever.release();
         }
      }

      if (generateThumbnails) {
         final String thumbnailOriginalImagePath = saveVideoThumbnail(chosenVideo.getOriginalPath());
         chosenVideo.setThumbnailPath(thumbnailOriginalImagePath);
         // Both copies are made from the full-size frame just saved, so they depend on that path.
         final String thumbnailSmallImagePath = downScaleAndSaveImage(thumbnailOriginalImagePath,
                 1,
                 this.thumbnailQuality);
         final String thumbnailMediumImagePath = downScaleAndSaveImage(thumbnailOriginalImagePath,
                 2,
                 this.thumbnailQuality);
         chosenVideo.setThumbnailSmallPath(thumbnailSmallImagePath);
         chosenVideo.setThumbnailMediumPath(thumbnailMediumImagePath);
      }
   }

   /**
    * Each entry is cast to ChosenVideo, so the list must hold only videos. A failure in one video
    * does not stop the others.
    */
   private void postProcessVideos() {
      for (final ChosenFile file : files) {
         final ChosenVideo chosenVideo = (ChosenVideo) file;
         try {
            this.postProcessVideo(chosenVideo);
            chosenVideo.setSuccess(true);
         } catch (final PickerException ex) {
            ex.printStackTrace();
            chosenVideo.setSuccess(false);
         }
      }
   }

   /**
    * Nothing is delivered when no callback is set. A NullPointerException raised while posting to
    * the UI thread is printed, and the callback is then skipped.
    */
   private void deliverVideosToCallback() {
      try {
         if (callback != null) {
            getActivity().runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  callback.onVideosChosen((List<ChosenVideo>) files);
               }
            });
         }
      } catch (final NullPointerException e) {
         e.printStackTrace();
      }
   }

   public void setExtractMetadata(final boolean extractMetadata) {
      this.extractMetadata = extractMetadata;
   }

   public void setGenerateThumbnails(final boolean generateThumbnails) {
      this.generateThumbnails = generateThumbnails;
   }

   public void setThumbnailQuality(int quality) {
      this.thumbnailQuality = quality;
   }

   public void setCallback(final VideoPickerCallback callback) {
      this.callback = callback;
   }

   /**
    * The order matters: the superclass step must finish before the videos are enriched, and the
    * list is delivered only after every video has been processed.
    */
   @Override
   public void run() {
      super.run();
      postProcessVideos();
      deliverVideosToCallback();
   }
}
