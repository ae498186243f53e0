package com.welrovia;

import android.content.SharedPreferences;

import com.welrovia.models.AccountMessage;
import com.welrovia.models.UserInfo;

public class Application extends android.app.Application
{
    //Single instance of the application, set when it is created
    private static Application instance;
    private UserInfo userProfile;/**We store the information about the user here during the session*/
    private AccountMessage accountMessage;/**Same as the userProfile*/

    /**Preferences file name and key under which the user's ID is stored*/
    private final String prefsName = "user_info", userIdKey = "user_id";

    /** Constructor that will only be called once in application*/
    public Application () { instance = this; }


    /**Method to obtain the static istance of the Application class */
    public static Application getInstance () { return instance; }


    /**Method to set member userProfile*/
    public void setUserProfile (UserInfo u){ userProfile = u; }


    /**Method to set member accountMessage*/
    public void setAccountMessage (AccountMessage a){ accountMessage = a; }


    /**Method that stores the user's unique ID in sharedPreferences*/
    public void setUserId (String userId)
    {
        // The ID is kept in the private "user_info" preferences file, so it outlives the session
        // fields above, which are lost when the process dies.
        SharedPreferences.Editor settings = getSharedPreferences(prefsName, MODE_PRIVATE).edit();
        settings.putString(userIdKey, userId);
        // commit() writes synchronously before returning, so a getSavedUserId() call right after this
        // one sees the new value.
        settings.commit();
    }


    /**Method to get the User's unique ID (not named getUserId: Context has a hidden int getUserId())*/
    public String getSavedUserId ()
    {
        // Returns an empty string, never null, when no ID has been stored yet.
        return getSharedPreferences(prefsName, MODE_PRIVATE).getString(userIdKey, "");
    }

    public UserInfo getUserProfile(){return userProfile;}/**Return the UserInfo element to what ever class needs this member*/
    public AccountMessage getAccountMessage( ){return accountMessage;}/**Return the AccountMessage element to what ever class needs this member*/

}
