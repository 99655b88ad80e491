/*
 * Parcelable user profile holding contact, business, emergency-contact, referral, spend and
 * position fields. Most accessors store and return values as given. The name, email and avatar
 * getters pass through suppressNullStringValue, and getNickname falls back to the full name.
 * Parcelling writes the fields in one fixed sequence and reads them back in that same sequence
 * through the Parcel constructor, which CREATOR calls. Any field that is added must go into
 * writeToParcel and readFromParcel at the same position.
 */
package au.com.quasavel.OnTapPassenger.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Profile extends AbstractModel implements Parcelable
{
    /**
     * Strings start as "" so a new Profile has no null text. Setters and parcel reads can still
     * store null, since Parcel.readString returns null for a null that was written.
     */
    private String emergencyPerson  = "";
    private String phone            = "";
    private String businessSuburb   = "";
    private int    referredById;
    private String firstName        = "";
    private String phoneAlternate   = "";
    private String businessPostcode = "";
    private int    userId;
    private float  spend            = 0;
    private String emergencyPhone   = "";
    private String birthDate        = "";
    private String nickname         = "";
    private int    percentage;
    private String middleName       = "";
    private String businessStreet   = "";
    private String  avatar          = "";
    private String businessState    = "";
    private String emailAlternate   = "";
    private String pubnubToken      = "";
    private String businessName     = "";
    private String businessPhone    = "";
    private String nick             = "";
    /**
     * The position is kept as text, not as numbers.
     */
    private String currentLatitude  = "";
    private String email            = "";
    private String lastName         = "";
    private String currentLongitude = "";

    public Profile()
    {
    }

    /**
     * Used by CREATOR to rebuild a profile. It depends on the parcel being positioned at data
     * written by writeToParcel.
     */
    public Profile( Parcel in )
    {
        readFromParcel( in );
    }

    public String getEmergencyPerson()
    {
        return emergencyPerson;
    }

    public void setEmergencyPerson( String emergencyPerson )
    {
        this.emergencyPerson = emergencyPerson;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone( String phone )
    {
        this.phone = phone;
    }

    public String getBusinessSuburb()
    {
        return businessSuburb;
    }

    public void setBusinessSuburb( String businessSuburb )
    {
        this.businessSuburb = businessSuburb;
    }

    public int getReferredById()
    {
        return referredById;
    }

    public void setReferredById( int referredById )
    {
        this.referredById = referredById;
    }

    public String getFirstName()
    {
        return suppressNullStringValue( firstName );
    }

    public void setFirstName( String firstName )
    {
        this.firstName = firstName;
    }

    public String getPhoneAlternate()
    {
        return phoneAlternate;
    }

    public void setPhoneAlternate( String phoneAlternate )
    {
        this.phoneAlternate = phoneAlternate;
    }

    public String getBusinessPostcode()
    {
        return businessPostcode;
    }

    public void setBusinessPostcode( String businessPostcode )
    {
        this.businessPostcode = businessPostcode;
    }

    public int getUserId()
    {
        return userId;
    }

    public void setUserId( int user_id )
    {
        this.userId = user_id;
    }

    public float getSpend()
    {
        return spend;
    }

    public void setSpend( float spend )
    {
        this.spend = spend;
    }

    public String getEmergencyPhone()
    {
        return emergencyPhone;
    }

    public void setEmergencyPhone( String emergencyPhone )
    {
        this.emergencyPhone = emergencyPhone;
    }

    public String getBirthDate()
    {
        return birthDate;
    }

    public void setBirthDate( String birthDate )
    {
        this.birthDate = birthDate;
    }

    /**
     * Falls back to the first and last names when the nickname is blank. For example, a nickname
     * of "  " with first name "A" and last name "B" trims to "", so the result is "A B". With both
     * names empty, the joined text is a single space, which the second check turns into "". With
     * only a first name, the joined text keeps its trailing space, because trimming is used only
     * for the checks.
     */
    public String getNickname()
    {
        // The trim runs before suppression, so a nickname of " null " becomes "null" and is then
        // suppressed to "".
        String temp = suppressNullStringValue( nickname.trim() );

        if ( TextUtils.isEmpty( temp.trim() ) )
        {
            // getFirstName and getLastName already turn null or "null" into "", so the format
            // never prints the word null.
            temp = String.format( "%s %s", getFirstName(), getLastName() );
        }

        if ( TextUtils.isEmpty( temp.trim() ) )
        {
            temp = "";
        }

        return temp;
    }

    public void setNickname( String nickname )
    {
        this.nickname = nickname;
    }

    public int getPercentage()
    {
        return percentage;
    }

    public void setPercentage( int percentage )
    {
        this.percentage = percentage;
    }

    public String getMiddleName()
    {
        return middleName;
    }

    public void setMiddleName( String middleName )
    {
        this.middleName = middleName;
    }

    public String getBusinessStreet()
    {
        return businessStreet;
    }

    public void setBusinessStreet( String businessStreet )
    {
        this.businessStreet = businessStreet;
    }

    public String getAvatar()
    {
        return suppressNullStringValue( avatar );
    }

    public void setAvatar( String avatar )
    {
        // The path is cleaned on the way in, so getAvatar returns text that no longer has escaped
        // slashes or quotes.
        this.avatar = removeImagePathInvalidCharacters(avatar);
    }

    public String getBusinessState()
    {
        return businessState;
    }

    public void setBusinessState( String businessState )
    {
        this.businessState = businessState;
    }

    public String getEmailAlternate()
    {
        return emailAlternate;
    }

    public void setEmailAlternate( String emailAlternate )
    {
        this.emailAlternate = emailAlternate;
    }

    public String getPubnubToken()
    {
        return pubnubToken;
    }

    public void setPubnubToken( String pubnubToken )
    {
        this.pubnubToken = pubnubToken;
    }

    public String getBusinessName()
    {
        return businessName;
    }

    public void setBusinessName( String businessName )
    {
        this.businessName = businessName;
    }

    public String getBusinessPhone()
    {
        return businessPhone;
    }

    public void setBusinessPhone( String businessPhone )
    {
        this.businessPhone = businessPhone;
    }

    public String getNick()
    {
        return nick;
    }

    public void setNick( String nick )
    {
        this.nick = nick;
    }

    public String getCurrentLatitude()
    {
        return currentLatitude;
    }

    public void setCurrentLatitude( String currentLatitude )
    {
        this.currentLatitude = currentLatitude;
    }

    public String getEmail()
    {
        return suppressNullStringValue( email );
    }

    public void setEmail( String email )
    {
        this.email = email;
    }

    public String getLastName()
    {
        return suppressNullStringValue( lastName );
    }

    public void setLastName( String lastName )
    {
        this.lastName = lastName;
    }

    public String getCurrentLongitude()
    {
        return currentLongitude;
    }

    public void setCurrentLongitude( String currentLongitude )
    {
        this.currentLongitude = currentLongitude;
    }

    /**
     * The read order must match writeToParcel field for field. A shift by one puts values into the
     * wrong fields, and it can throw or misread where an int sits next to a string.
     */
    private void readFromParcel( Parcel in )
    {
        emergencyPerson  = in.readString();
        phone            = in.readString();
        businessSuburb   = in.readString();
        referredById     = in.readInt();
        firstName        = in.readString();
        phoneAlternate   = in.readString();
        businessPostcode = in.readString();
        userId           = in.readInt();
        spend            = in.readFloat();
        emergencyPhone   = in.readString();
        birthDate        = in.readString();
        nickname         = in.readString();
        percentage       = in.readInt();
        middleName       = in.readString();
        businessStreet   = in.readString();
        avatar           = in.readString();
        businessState    = in.readString();
        emailAlternate   = in.readString();
        pubnubToken      = in.readString();
        businessName     = in.readString();
        businessPhone    = in.readString();
        nick             = in.readString();
        currentLatitude  = in.readString();
        email            = in.readString();
        lastName         = in.readString();
        currentLongitude = in.readString();
    }

    @Override
    public int describeContents()
    {
        // 0 because the parcel carries only strings and numbers and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // The write order is the parcel format: 26 values, with the ints and the float interleaved
        // between strings. readFromParcel reads them back in exactly this order.
        dest.writeString( emergencyPerson );
        dest.writeString( phone );
        dest.writeString( businessSuburb );
        dest.writeInt( referredById );
        dest.writeString( firstName );
        dest.writeString( phoneAlternate );
        dest.writeString( businessPostcode );
        dest.writeInt( userId );
        dest.writeFloat( spend );
        dest.writeString( emergencyPhone );
        dest.writeString( birthDate );
        dest.writeString( nickname );
        dest.writeInt( percentage );
        dest.writeString( middleName );
        dest.writeString( businessStreet );
        dest.writeString( avatar );
        dest.writeString( businessState );
        dest.writeString( emailAlternate );
        dest.writeString( pubnubToken );
        dest.writeString( businessName );
        dest.writeString( businessPhone );
        dest.writeString( nick );
        dest.writeString( currentLatitude );
        dest.writeString( email );
        dest.writeString( lastName );
        dest.writeString( currentLongitude );
    }

    /**
     * The platform uses this field to rebuild profiles from a parcel, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<Profile> CREATOR
            = new Parcelable.Creator<Profile>()
    {
        public Profile createFromParcel( Parcel in )
        {
            return new Profile( in );
        }

        public Profile[] newArray( int size )
        {
            // The returned array has the requested length, and all of its slots are null.
            return new Profile[ size ];
        }
    };
}
