/*
 * Carries one scene's id, name and type across an Android Parcel for use in Intent extras, in the
 * same three-string layout as the device entity. Reading and writing must follow one order: id,
 * name, type.
 */
package com.belvonix.speech.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A scene ("model") as sent to the voice app (id, name, type) in the "modelList" extra. */
public class ModelEntity implements Parcelable {
    private final String id;
    private final String name;
    private final String type;

    public ModelEntity(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    /**
     * Must read the strings in the order writeToParcel wrote them. A null string that was written
     * is read back as null.
     */
    protected ModelEntity(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getType() { return type; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<ModelEntity> CREATOR = new Creator<ModelEntity>() {
        @Override
        public ModelEntity createFromParcel(Parcel in) { return new ModelEntity(in); }

        @Override
        public ModelEntity[] newArray(int size) { return new ModelEntity[size]; }
    };
}
