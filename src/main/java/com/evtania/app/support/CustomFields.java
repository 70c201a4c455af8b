package com.evtania.app.support;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of custom form fields (or HTTP headers) sent with a document request and posted
 * with the upload. Parcelable for the service messages, Serializable for broadcast extras, and
 * written to a data stream for the PDF viewer's saved launch arguments.
 */
public class CustomFields implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    public final ArrayList<CustomFieldKeyPair> fieldsList = new ArrayList<CustomFieldKeyPair>();

    public CustomFields() {
    }

    protected CustomFields(Parcel in) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            fieldsList.add(new CustomFieldKeyPair(in.readString(), in.readString()));
        }
    }

    /**
     * @return a new list without fields
     */
    public static CustomFields empty() {
        return new CustomFields();
    }

    /**
     * Appends a field; chainable.
     */
    public CustomFields add(String key, String value) {
        fieldsList.add(new CustomFieldKeyPair(key, value));
        return this;
    }

    public List<CustomFieldKeyPair> getFieldsList() {
        return fieldsList;
    }

    public int size() {
        return fieldsList.size();
    }

    public static final Creator<CustomFields> CREATOR = new Creator<CustomFields>() {
        @Override
        public CustomFields createFromParcel(Parcel in) {
            return new CustomFields(in);
        }

        @Override
        public CustomFields[] newArray(int size) {
            return new CustomFields[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fieldsList.size());
        for (CustomFieldKeyPair pair : fieldsList) {
            dest.writeString(pair.getKey());
            dest.writeString(pair.getValue());
        }
    }

    /**
     * Writes the count, then each key and value; a null key or value is written as a flag byte 0.
     */
    public void write(DataOutputStream dest) throws IOException {
        dest.writeInt(fieldsList.size());
        for (CustomFieldKeyPair pair : fieldsList) {
            writeNullable(dest, pair.getKey());
            writeNullable(dest, pair.getValue());
        }
    }

    /**
     * Reads what {@link #write(DataOutputStream)} wrote.
     */
    public static CustomFields read(DataInputStream in) throws IOException {
        CustomFields fields = new CustomFields();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = readNullable(in);
            String value = readNullable(in);
            fields.fieldsList.add(new CustomFieldKeyPair(key, value));
        }
        return fields;
    }

    static void writeNullable(DataOutputStream dest, String value) throws IOException {
        dest.writeBoolean(value != null);
        if (value != null) {
            dest.writeUTF(value);
        }
    }

    static String readNullable(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }
}
