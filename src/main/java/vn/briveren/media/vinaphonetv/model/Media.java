/*
 * A catalogue item (video, film, show or event) parsed from a JSON object by key and passed
 * between screens as a Parcelable. Block sets type and relatedContentLink after construction. type
 * drives getWapLink and survives parcelling, while relatedContentLink and PlayURL are not
 * parcelled. getPriceText turns Price into display text and treats -1 as already bought.
 */
package vn.briveren.media.vinaphonetv.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONObject;

import vn.briveren.media.vinaphonetv.R;

public class Media implements Parcelable {
    /**
     * Block.getMediaType returns these values for the VOD, FILM and EVENT content types;
     * TYPE_EVENT and TYPE_HOME_TOP have no link in getWapLink.
     */
    public static final int TYPE_VOD = 1, TYPE_MOD = 2, TYPE_FILM = 3, TYPE_TV_SHOW = 4, TYPE_EVENT = 5, TYPE_HOME_TOP = 6;
    private static final String TAG = "Media";
    public String Description;
    public String PackReg;
    public int VoteCounter;
    public int POS;
    public int Trailer;
    public String Name;
    public int Chapter;
    public int Category;
    public int Time;
    public String Image;
    public String ImageNgang;
    public int Price;
    public String Popup;
    public int ID;
    public String PackDetail;
    public int ViewCounter;
    public String URL;
    public String ImageDoc;
    public int PriceOnline;
    public int Profile_config;
    /**
     * Not read from JSON; it stays 0, which matches no TYPE_ constant, until a caller such as
     * Block.loadMedia assigns it.
     */
    public int type;
    public String PlayURL;
    public String relatedContentLink;

    public Media() {
    }

    public int getType() {
        return type;
    }

    public String getPriceText(Context context) {
        // Example: Price -1 gives the price_bought string; Price 5000 is formatted into the VND
        // string resource with 5000 as its argument.
        return Price == -1 ? context.getString(R.string.price_bought) : String.format(context.getString(R.string.VND), Price);
    }

    /**
     * Missing keys give "" for strings and 0 for numbers, so an item without Price shows as 0
     * rather than as bought.
     */
    public Media(JSONObject jsonObject) {
        try {
            Description = jsonObject.optString("Description");
            PackReg = jsonObject.optString("PackReg");
            VoteCounter = jsonObject.optInt("VoteCounter");
            POS = jsonObject.optInt("POS");
            Trailer = jsonObject.optInt("Trailer");
            Name = jsonObject.optString("Name");
            Chapter = jsonObject.optInt("Chapter");
            Category = jsonObject.optInt("Category");
            Time = jsonObject.optInt("Time");
            Image = jsonObject.optString("Image");
            ImageNgang = jsonObject.optString("ImageNgang");
            Price = jsonObject.optInt("Price");
            Popup = jsonObject.optString("Popup");
            ID = jsonObject.optInt("ID");
            PackDetail = jsonObject.optString("PackDetail");
            ViewCounter = jsonObject.optInt("ViewCounter");
            URL = jsonObject.optString("URL");
            ImageDoc = jsonObject.optString("ImageDoc");
            PriceOnline = jsonObject.optInt("PriceOnline");
            Profile_config = jsonObject.optInt("Profile_config");

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Reads the 21 values in exactly the order writeToParcel writes them; type is last in both,
     * and a new field must go at the same position on both sides.
     */
    public Media(Parcel source) {
        Description = source.readString();
        PackReg = source.readString();
        VoteCounter = source.readInt();
        POS = source.readInt();
        Trailer = source.readInt();
        Name = source.readString();
        Chapter = source.readInt();
        Category = source.readInt();
        Time = source.readInt();
        Image = source.readString();
        ImageNgang = source.readString();
        Price = source.readInt();
        Popup = source.readString();
        ID = source.readInt();
        PackDetail = source.readString();
        ViewCounter = source.readInt();
        URL = source.readString();
        ImageDoc = source.readString();
        PriceOnline = source.readInt();
        Profile_config = source.readInt();
        type = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Description);
        dest.writeString(PackReg);
        dest.writeInt(VoteCounter);
        dest.writeInt(POS);
        dest.writeInt(Trailer);
        dest.writeString(Name);
        dest.writeInt(Chapter);
        dest.writeInt(Category);
        dest.writeInt(Time);
        dest.writeString(Image);
        dest.writeString(ImageNgang);
        dest.writeInt(Price);
        dest.writeString(Popup);
        dest.writeInt(ID);
        dest.writeString(PackDetail);
        dest.writeInt(ViewCounter);
        dest.writeString(URL);
        dest.writeString(ImageDoc);
        dest.writeInt(PriceOnline);
        dest.writeInt(Profile_config);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Maps type to a portal detail page, e.g. TYPE_FILM with ID 42 gives
     * ".../sp/vod/dfilm.jsp?vid=42"; TYPE_MOD uses the mid parameter, and TYPE_EVENT,
     * TYPE_HOME_TOP or an unset type return "".
     */
    public String getWapLink() {
        String link;
        switch (type) {
            case TYPE_VOD:
                link = "http://portal.example/sp/vod/dvod.jsp?vid=" + ID;
                break;
            case TYPE_FILM:
                link = "http://portal.example/sp/vod/dfilm.jsp?vid=" + ID;
                break;
            case TYPE_TV_SHOW:
                link = "http://portal.example/sp/tvod/tdvod.jsp?vid=" + ID;
                break;
            case TYPE_MOD:
                link = "http://portal.example/sp/mod/dmod.jsp?mid=" + ID;
                break;
            default:
                link = "";
        }
        return link;
    }

    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
