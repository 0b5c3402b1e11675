package de.valvidex.core.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * IDnowDataOptions define a structure for any options
 * that a user should be able to pick from.
 *
 */

public final class DataOption implements Parcelable
{
    /**
     * String value
     */
    public String value;

    /**
     * Position index
     */
    public int position;

    /**
     * Label
     */
    public String label;

    /**
     * Parameter order is position, label, value, while the fields are stored and parcelled as
     * value, position, label.
     */
    public DataOption(int position, String label, String value)
    {
        super();
        this.value = value;
        this.position = position;
        this.label = label;
    }

    /**
     * This constructor creates a simple data option without an
     * index position.
     * 
     * @param label the label
     * @param value the option value
     */
    public DataOption(String label, String value)
    {
        // Position stays at the int default of 0 here.
        super();
        this.label = label;
        this.value = value;
    }

    /**
     *
     * @return a string containing the option
     */
    @Override
    public String toString()
    {
        // Value is left out of this text.
        return "IDnowDataOption{" + "position=" + position
                + ", label='" + label + "'" + '}';
    }

    /**
     * Fields are read in the order writeToParcel writes them: value, position, label. Changing one
     * order without the other mixes up the fields.
     */
    private DataOption(Parcel other) {
        value = other.readString();
        position = other.readInt();
        label = other.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeInt(position);
        dest.writeString(label);
    }

    public static final Creator<DataOption> CREATOR
            = new Creator<DataOption>() {
        public DataOption createFromParcel(Parcel in) {
            return new DataOption(in);
        }

        public DataOption[] newArray(int size) {
            return new DataOption[size];
        }
    };

}
