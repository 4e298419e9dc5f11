/*
 * Carries one video resource as nineteen fields, one int ResourceId and eighteen strings, so
 * Android can pass it through a Parcel between components. Each field has a plain getter and
 * setter. writeToParcel flattens the fields, and the protected Parcel constructor, reached through
 * CREATOR, rebuilds an object by reading them back in exactly the same order.
 */
package com.garsavel.mskt.video.performance;

import android.os.Parcel;
import android.os.Parcelable;

public class JimeiVideoParcel implements Parcelable {
    private String Album;
    private int ResourceId;
    private String Name;
    private String Intro;
    private String Cover;
    private String Age;
    private String Sex;
    private String Language;
    private String ExpiredAt;
    private String Scene;
    private String IntroLink;
    private String Tag;
    private String FileUrl;
    private String Category;
    private String FullCategory;
    private String SecondCategory;
    private String MediaType;
    private String Picture;
    private String AlbumContent;

    /**
     * The no-argument constructor leaves every string null and ResourceId at 0 until the setters
     * fill them in.
     */
    public JimeiVideoParcel() { }

    /**
     * A Parcel stores values by position and not by name, so each read here must match the write
     * at the same position in writeToParcel. Swapping two lines, or adding a field to only one of
     * the two methods, shifts every later value. A string written as null reads back as null, so
     * unset fields survive the round trip.
     */
    protected JimeiVideoParcel(Parcel in) {
        this.Album = in.readString();
        // ResourceId is the only int and sits second; reading it with readString would misalign
        // every field after it.
        this.ResourceId = in.readInt();
        this.Name = in.readString();
        this.Intro = in.readString();
        this.Cover = in.readString();
        this.Age = in.readString();
        this.Sex = in.readString();
        this.Language = in.readString();
        this.ExpiredAt = in.readString();
        this.Scene = in.readString();
        this.IntroLink = in.readString();
        this.Tag = in.readString();
        this.FileUrl = in.readString();
        this.Category = in.readString();
        this.FullCategory = in.readString();
        this.SecondCategory = in.readString();
        this.MediaType = in.readString();
        this.Picture = in.readString();
        this.AlbumContent = in.readString();
    }

    /**
     * Parcel looks for a public static field named CREATOR to rebuild this type. createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of the requested size
     * filled with nulls.
     */
    public static final Creator<JimeiVideoParcel> CREATOR = new Creator<JimeiVideoParcel>() {
        @Override
        public JimeiVideoParcel createFromParcel(Parcel in) {
            return new JimeiVideoParcel(in);
        }

        @Override
        public JimeiVideoParcel[] newArray(int size) {
            return new JimeiVideoParcel[size];
        }
    };

    public String getAlbum() { return Album; }
    public void setAlbum(String value) { this.Album = value; }

    public int getResourceId() { return ResourceId; }
    public void setResourceId(int value) { this.ResourceId = value; }

    public String getName() { return Name; }
    public void setName(String value) { this.Name = value; }

    public String getIntro() { return Intro; }
    public void setIntro(String value) { this.Intro = value; }

    public String getCover() { return Cover; }
    public void setCover(String value) { this.Cover = value; }

    public String getAge() { return Age; }
    public void setAge(String value) { this.Age = value; }

    public String getSex() { return Sex; }
    public void setSex(String value) { this.Sex = value; }

    public String getLanguage() { return Language; }
    public void setLanguage(String value) { this.Language = value; }

    public String getExpiredAt() { return ExpiredAt; }
    public void setExpiredAt(String value) { this.ExpiredAt = value; }

    public String getScene() { return Scene; }
    public void setScene(String value) { this.Scene = value; }

    public String getIntroLink() { return IntroLink; }
    public void setIntroLink(String value) { this.IntroLink = value; }

    public String getTag() { return Tag; }
    public void setTag(String value) { this.Tag = value; }

    public String getFileUrl() { return FileUrl; }
    public void setFileUrl(String value) { this.FileUrl = value; }

    public String getCategory() { return Category; }
    public void setCategory(String value) { this.Category = value; }

    public String getFullCategory() { return FullCategory; }
    public void setFullCategory(String value) { this.FullCategory = value; }

    public String getSecondCategory() { return SecondCategory; }
    public void setSecondCategory(String value) { this.SecondCategory = value; }

    public String getMediaType() { return MediaType; }
    public void setMediaType(String value) { this.MediaType = value; }

    public String getPicture() { return Picture; }
    public void setPicture(String value) { this.Picture = value; }

    public String getAlbumContent() { return AlbumContent; }
    public void setAlbumContent(String value) { this.AlbumContent = value; }

    /**
     * Returns zero because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must mirror the Parcel constructor field for field; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Album);
        dest.writeInt(this.ResourceId);
        dest.writeString(this.Name);
        dest.writeString(this.Intro);
        dest.writeString(this.Cover);
        dest.writeString(this.Age);
        dest.writeString(this.Sex);
        dest.writeString(this.Language);
        dest.writeString(this.ExpiredAt);
        dest.writeString(this.Scene);
        dest.writeString(this.IntroLink);
        dest.writeString(this.Tag);
        dest.writeString(this.FileUrl);
        dest.writeString(this.Category);
        dest.writeString(this.FullCategory);
        dest.writeString(this.SecondCategory);
        dest.writeString(this.MediaType);
        dest.writeString(this.Picture);
        dest.writeString(this.AlbumContent);
    }
}
