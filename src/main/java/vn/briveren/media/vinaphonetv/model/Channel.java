/*
 * A TV channel read from a JSON object and passed between Android components as a Parcelable. The
 * JSON constructor copies fields by key and then replaces image with a portal URL built from Name.
 * The Parcel constructor reads the same thirteen values in the order writeToParcel writes them.
 * getSchedule falls back to a schedule URL derived from ID when none was supplied.
 */
package vn.briveren.media.vinaphonetv.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONObject;

public class Channel implements Parcelable {

    private static final String TAG = "Channel";
    public String Name;
    public String logo;
    public String Description;
    /**
     * Read from outside only through getSchedule, which supplies the fallback URL.
     */
    private String Schedule;
    public int Reg;
    public int Price;
    public int ID;
    public String image;
    public String Group_Name;
    public String PreviewUrl;
    public int Group_ID;
    public String URL;
    public String Playing;
    /**
     * PlayURL is neither parsed from JSON nor parcelled, so it is null until set and again after a
     * Parcel round trip.
     */
    public String PlayURL;

    public Channel() {
    }

    public Channel(JSONObject jsonObject) {
        try {
            Name = jsonObject.optString("Name");
            logo = jsonObject.optString("logo");
            Description = jsonObject.optString("Description");
            Schedule = jsonObject.optString("Schedule");
            Reg = jsonObject.optInt("Reg");
            Price = jsonObject.optInt("Price");
            ID = jsonObject.optInt("ID");
            image = jsonObject.optString("image");
            Group_Name = jsonObject.optString("Group_Name");
            PreviewUrl = jsonObject.optString("PreviewUrl");
            Group_ID = jsonObject.optInt("Group_ID");
            URL = jsonObject.optString("URL");
            Playing = jsonObject.optString("Playing");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        // Runs after the try, so any image value from the JSON is always replaced; e.g. Name
        // "News" gives ".../images/channel/News.jpg", and a null Name yields "null.jpg".
        image = "http://portal.example/images/channel/" + Name + ".jpg";
    }

    public String getSchedule() {
        // An empty or null Schedule falls back to schedule.jsp with the channel ID, e.g. ID 12
        // gives "...schedule.jsp?id=12".
        return Schedule != null && Schedule.length() > 0 ? Schedule :
                "http://portal.example:80/WTV2/schedule.jsp?id=" + ID;
    }

    /**
     * Field order must mirror writeToParcel exactly; a new field has to be added at the same
     * position in both.
     */
    public Channel(Parcel source) {
        Name = source.readString();
        logo = source.readString();
        Description = source.readString();
        Schedule = source.readString();
        Reg = source.readInt();
        Price = source.readInt();
        ID = source.readInt();
        image = source.readString();
        Group_Name = source.readString();
        PreviewUrl = source.readString();
        Group_ID = source.readInt();
        URL = source.readString();
        Playing = source.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Name);
        dest.writeString(logo);
        dest.writeString(Description);
        dest.writeString(Schedule);
        dest.writeInt(Reg);
        dest.writeInt(Price);
        dest.writeInt(ID);
        dest.writeString(image);
        dest.writeString(Group_Name);
        dest.writeString(PreviewUrl);
        dest.writeInt(Group_ID);
        dest.writeString(URL);
        dest.writeString(Playing);
    }

    public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
