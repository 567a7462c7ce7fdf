package com.selbero.azimov.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbero.azimov.interfaces.PSNMessage;
import com.selbero.azimov.pojo.Picture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A post of the private social network: its author, text, pictures, likes, comments and hash tags,
 * and whether it was synced with the stream service (a post written offline is not, until sent).
 */
public class SocialMessage implements PSNMessage {

    /**
     * A like of a post: who liked it.
     */
    public static class Like implements Parcelable {
        public String name;
        public long attendeeId;

        public Like() {
        }

        protected Like(Parcel in) {
            name = in.readString();
            attendeeId = in.readLong();
        }

        public static final Creator<Like> CREATOR = new Creator<Like>() {
            @Override
            public Like createFromParcel(Parcel in) {
                return new Like(in);
            }

            @Override
            public Like[] newArray(int size) {
                return new Like[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeLong(attendeeId);
        }
    }

    private final String uuid;

    private final String parentUuid;

    private final Attendee author;

    private final String authorId;

    private final Date timestamp;

    private int likesCount;

    private int commentCount;

    private final Picture picture;

    private final Picture pictureBig;

    private final String message;

    private final List<Like> likes;

    private final List<Comment> comments;

    private final boolean anonymous;

    private final List<String> hashtags;

    private boolean synced;

    private boolean visible = true;

    /**
     * The local path of the picture of a post not yet sent, null when none.
     */
    private final String imagePath;

    private boolean liked;

    /**
     * A post of the stream, by an attendee.
     */
    public SocialMessage(String uuid, String parentUuid, Attendee author, Date timestamp, int likesCount,
                         int commentCount, Picture picture, Picture pictureBig, String message,
                         List<Like> likes, List<Comment> comments, boolean anonymous,
                         List<String> hashtags, boolean synced, String imagePath) {
        this(uuid, parentUuid, author, author != null ? String.valueOf(author.getSerial()) : null, timestamp,
                likesCount, commentCount, picture, pictureBig, message, likes, comments, anonymous, hashtags,
                synced, imagePath);
    }

    /**
     * A post by the author of the given id (the user's own new post).
     */
    public SocialMessage(String uuid, String parentUuid, String authorId, Date timestamp, int likesCount,
                         int commentCount, Picture picture, Picture pictureBig, String message,
                         List<Like> likes, List<Comment> comments, boolean anonymous,
                         List<String> hashtags, boolean synced, String imagePath) {
        this(uuid, parentUuid, null, authorId, timestamp, likesCount, commentCount, picture, pictureBig,
                message, likes, comments, anonymous, hashtags, synced, imagePath);
    }

    private SocialMessage(String uuid, String parentUuid, Attendee author, String authorId, Date timestamp,
                          int likesCount, int commentCount, Picture picture, Picture pictureBig, String message,
                          List<Like> likes, List<Comment> comments, boolean anonymous,
                          List<String> hashtags, boolean synced, String imagePath) {
        this.uuid = uuid;
        this.parentUuid = parentUuid;
        this.author = author;
        this.authorId = authorId;
        this.timestamp = timestamp;
        this.likesCount = likesCount;
        this.commentCount = commentCount;
        this.picture = picture;
        this.pictureBig = pictureBig;
        this.message = message;
        this.likes = likes != null ? likes : new ArrayList<>();
        this.comments = comments != null ? comments : new ArrayList<>();
        this.anonymous = anonymous;
        this.hashtags = hashtags != null ? hashtags : new ArrayList<>();
        this.synced = synced;
        this.imagePath = imagePath;
    }

    public String getUuid() {
        return uuid;
    }

    public String getParentUuid() {
        return parentUuid;
    }

    /**
     * The author, null when only the author's id is known.
     */
    public Attendee getAuthor() {
        return author;
    }

    public String getAuthorId() {
        return authorId;
    }

    @Override
    public String getAuthorName() {
        return author != null ? author.name() : null;
    }

    @Override
    public String getBody() {
        return message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public Date getTimestamp() {
        return timestamp;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public Picture getPicture() {
        return picture;
    }

    public Picture getPictureBig() {
        return pictureBig;
    }

    public String getImagePath() {
        return imagePath;
    }

    public List<Like> getLikes() {
        return Collections.unmodifiableList(likes);
    }

    public List<Comment> getComments() {
        return Collections.unmodifiableList(comments);
    }

    /**
     * The comment at the given position of the comment list.
     */
    public Comment getComment(int position) {
        return comments.get(position);
    }

    /**
     * The author's attendee serial: the author's, else the author id as a number (-1 when it is none).
     */
    public long getAttendeeSerial() {
        if (author != null) {
            return author.getSerial();
        }
        try {
            return authorId != null ? Long.parseLong(authorId) : -1L;
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * The author's picture URL, null without an author.
     */
    public String getAttendeeImageUrl() {
        return author != null ? author.getDescription() : null;
    }

    /**
     * Add a comment the user wrote (shown before the stream returns it).
     */
    public void addComment(Comment comment) {
        comments.add(comment);
        commentCount++;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public List<String> getHashtags() {
        return Collections.unmodifiableList(hashtags);
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * The user liked (or unliked) the post: the count follows.
     */
    public void setLiked(boolean liked) {
        if (liked != this.liked) {
            likesCount += liked ? 1 : -1;
            if (likesCount < 0) {
                likesCount = 0;
            }
        }
        this.liked = liked;
    }

    /**
     * A message can be liked until it is liked.
     */
    public boolean canLike() {
        return !liked;
    }
}
