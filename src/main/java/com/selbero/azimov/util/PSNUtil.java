/*
 * Helpers for social-feed messages. linkHashtags turns each of a message's hashtags into a
 * clickable span that opens a "/psn" nav filtered by that tag, and extractHashtags pulls tag words
 * out of raw text. The remaining helpers build the preference key that stores the newest loaded
 * message uuid for a tag (or for all messages), compare a message id with it, and load a post's
 * picture or its author's avatar into an ImageView.
 */
package com.selbero.azimov.util;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.Picture;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PSNUtil {
  /**
   * Each of msg.getHashtags() is matched against the lower-cased text, so only lower-case tags can
   * find a match; the returned spannable is one character longer than the message because of the
   * appended space.
   */
  public static SpannableString linkHashtags(SocialMessage msg) {
    String text = msg.getMessage();
    if (text == null) {
      text = "";
    }

    // The trailing space is always added, so a null message produces a spannable containing just "
    // ".
    text += " ";

    SpannableString spannable = new SpannableString(text);
    // Spans are placed by index found in the lower-cased copy, which is only valid while
    // lower-casing keeps every index unchanged.
    String originalLower = text.toLowerCase();
    List<String> tags = msg.getHashtags();

    for(int i = 0; i < tags.size(); i++) {
      final String f = tags.get(i);
      // The search is by substring; a match that runs on into a longer tag, as tag "art" in
      // "#artist", is skipped below.
      int startIndex = originalLower.indexOf("#" + f);

      while(startIndex >= 0) {
        // the span covers the '#' and the tag
        int endIndex = startIndex + 1 + f.length();
        // For "love #art! " and tag "art", the match is at 5 and endIndex is 9; '!' ends the tag,
        // so the span covers 5 to 9. In "#artist", the character at endIndex is 'i', so that match
        // is skipped.
        if (endIndex < originalLower.length() && !isTagTerminator(originalLower.charAt(endIndex))) {
          // The search continues one character after the rejected match, so a later real
          // occurrence of the same tag is still found.
          startIndex = originalLower.indexOf("#" + f, startIndex + 1);
          continue;
        }

        spannable.setSpan(
            new ClickableSpan() {
              @Override
              public void onClick(View widget) {
                Nav nav = new Nav("/psn");
                nav.setSomeFilters(f);
                nav.setTitle("#" + f);
                ReplaceInfoUtil.openNav(nav);
              }

              @Override
              public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
              }
            },
            startIndex,
            endIndex,
            0);

        // The next search starts after the span just added, so spans for one tag never overlap.
        startIndex = originalLower.indexOf("#" + f, endIndex);
      }
    }

    return spannable;
  }

  /**
   * Returns the words after each '#' in order, with duplicates kept and the '#' dropped; "#a
   * #b_c!" gives ["a", "b_c"]. \w here covers ASCII letters, digits and '_'.
   */
  public static List<String> extractHashtags(String text) {
    List<String> matchList = new ArrayList<>();
    Pattern regex = Pattern.compile("#(\\w+)");
    Matcher regexMatcher = regex.matcher(text);
    while (regexMatcher.find()) {
      matchList.add(regexMatcher.group(1));
    }
    return matchList;
  }

  /**
   * Projection "food" gives "last_social_message_id_food"; a null or empty projection gives
   * "last_social_message_id".
   */
  public static String lastMessageIdKey(String projectionId) {
    return "last_social_message_id" + suffixFor(projectionId);
  }

  /**
   * The preference key holding the uuid of the newest message loaded (for a hash tag, or all
   * messages when the tag is empty); the same key as lastMessageIdKey.
   */
  public static String getSinceUuidPrefKey(String tag) {
    return lastMessageIdKey(tag);
  }

  /**
   * Returns "_" + id, or "" for null or empty, so the unscoped key has no trailing underscore.
   */
  public static String suffixFor(String id) {
    return TextUtils.isEmpty(id) ? "" : "_" + id;
  }

  /**
   * Only letters, digits and '_' continue a tag; anything else, such as a space, '#' or
   * punctuation, ends it.
   */
  public static boolean isTagTerminator(char c) {
    return !Character.isLetterOrDigit(c) && c != '_';
  }

  /**
   * When nothing has been stored, the stored value is "", so only an empty or... TextUtils.equals
   * treats an empty messageId as matching while null does not.
   */
  public static boolean isLastMessageId(String projectionId, String messageId) {
    return TextUtils.equals(
        messageId,
        Prefs.getDefault().getString2(lastMessageIdKey(projectionId), "")
    );
  }

  /**
   * The Picture object takes priority over the plain image path; with neither, the view is cleared
   * so a recycled view does not keep the previous image.
   */
  public static void loadPicture(SocialMessage msg, ImageView imageView) {
    Picture picture = msg.getPicture();
    String url = msg.getImagePath();

    if (picture != null) {
      ImageUtil.PopulateImageView.ofPicture(imageView, picture)
          .setPlaceholderRes(R.drawable.p1)
          .setHideOnFailure(true)
          .start();
    } else if (!TextUtils.isEmpty(url)) {
      ImageUtil.PopulateImageView.ofUrl(imageView, url)
          .start();
    } else {
      imageView.setImageDrawable(null);
    }
  }

  /**
   * Loads the author's picture of the post, the attendee placeholder when there is none.
   */
  public static void loadAvatar(SocialMessage msg, ImageView imageView) {
    ImageUtil.PopulateImageView populate = ImageUtil.PopulateImageView.ofUrl(imageView, msg.getAttendeeImageUrl());
    populate.setPlaceholderType(ViewUtil.PLACEHOLDER_TYPE.ATTENDEE);
    populate.start();
  }
}
