/*
 * Stores eight SysUser fields as strings in one private preferences file and rebuilds a SysUser
 * from them. The phone entry decides whether anyone is signed in. Saving and clearing write
 * synchronously with commit.
 */
package com.yc.parkcharge2.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.yc.parkcharge2.entity.SysUser;

/**
 * Keeps the signed-in user in the SharedPreferences "user_info".
 */
public class UserStoreUtil {

    private static final String NAME = "user_info";

    /**
     * MODE_PRIVATE limits the file to this app; each call reopens it by name, and Android returns
     * the same cached instance.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nobody is signed in.
     */
    public static SysUser getUserInfo(Context context) {
        SharedPreferences sp = getPreferences(context);
        // Phone is the sign-in marker: a user saved with a null phone reads back as nobody signed
        // in, because putString with null removes the key.
        if (sp.getString("phone", null) == null) {
            return null;
        }
        SysUser user = new SysUser();
        // Any other missing entry comes back as a null field rather than failing.
        user.setId(sp.getString("id", null));
        user.setName(sp.getString("name", null));
        user.setPhone(sp.getString("phone", null));
        user.setParkId(sp.getString("parkId", null));
        user.setParkName(sp.getString("parkName", null));
        user.setCaculateModel(sp.getString("caculateModel", null));
        user.setCaculateModelTitle(sp.getString("caculateModelTitle", null));
        user.setAuths(sp.getString("auths", null));
        return user;
    }

    public static void saveUserInfo(Context context, SysUser user) {
        // All eight keys go in one edit, so they are written together; commit blocks until the
        // file is stored.
        getPreferences(context).edit()
                .putString("id", user.getId())
                .putString("name", user.getName())
                .putString("phone", user.getPhone())
                .putString("parkId", user.getParkId())
                .putString("parkName", user.getParkName())
                .putString("caculateModel", user.getCaculateModel())
                .putString("caculateModelTitle", user.getCaculateModelTitle())
                .putString("auths", user.getAuths())
                .commit();
    }

    public static void clearUserInfo(Context context) {
        // clear empties the whole user_info file, not only the eight keys written above.
        getPreferences(context).edit().clear().commit();
    }
}
