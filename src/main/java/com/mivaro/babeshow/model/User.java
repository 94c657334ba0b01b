/*
 * Keeps the logged-in user's account data in the application's shared preferences. Each string
 * getter other than getName reads its key through MainApplication, defaulting to "", and stores
 * the value in the matching field before returning it; each setter updates the field and writes
 * the key. The family list and current family are Java-serialized, Base64-encoded and kept as
 * strings, and getCurrentFamily can fall back to the first entry of the stored list. The fields
 * hold only what the last read or write left; the preferences supply the values.
 */
package com.mivaro.babeshow.model;

import android.content.SharedPreferences;
import android.util.Base64;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: 登录用户类
 */
public class User implements Serializable {
    /**
     * These initial values are overwritten by the getters from storage, so apart from name a new
     * User still sees previously saved data.
     */
    private String id = "";
    private String name = "";
    private String password = "";
    private String token = "";
    private String iconUrl = "";
    //账号
    private String snAccount = "";
    //手机号
    private String phoneNum = "";
    private String regToken = "";

    /**
     * Returned by getFamilyList when nothing can be read from storage, so a failed read yields the
     * last list set or read, or an empty list at first.
     */
    private List<FamilylistBean> familyList = new ArrayList<>();

    /**
     * Kept when no stored current family can be read and the stored list is empty.
     */
    private FamilylistBean currentFamily = new FamilylistBean();

    /**
     * Public fields can be read directly, but then give only what the last get or set left in
     * them; the getters refresh them from storage.
     */
    public String rdsMe;
    public String nick;
    public String nick2;
    public String authId;
    public String secureToken;
    public String logonStatus;
    public String idsLoginUserIdLastTime;
    public String custno;
    public String TGC;


    //得到用户登录id
    public String getId() {
        // Storage key is "userID", not "id"; the field is ignored and storage is read on every
        // call.
        id = MainApplication.getInstance().getString("userID", "");
        return id;
    }

    public void setId(String id) {
        this.id = id;
        MainApplication.getInstance().putString("userID", this.id);
    }

    /**
     * Returns only the in-memory field; setName writes "userName" but nothing here reads it back,
     * so a new User returns "".
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        MainApplication.getInstance().putString("userName", this.name);
    }

    public String getPassword() {
        password = MainApplication.getInstance().getString("Password", "");
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        MainApplication.getInstance().putString("Password", this.password);
    }

    public String getToken() {
        token = MainApplication.getInstance().getString("Token", "");
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        MainApplication.getInstance().putString("Token", this.token);
    }

    public String getRdsMe() {
        rdsMe = MainApplication.getInstance().getString("RdsMe", "");
        return rdsMe;
    }

    public void setRdsMe(String rdsMe) {
        this.rdsMe = rdsMe;
        MainApplication.getInstance().putString("RdsMe", this.rdsMe);
    }

    public String getTGC() {
        TGC = MainApplication.getInstance().getString("TGC", "");
        return TGC;
    }

    public void setTGC(String TGC) {
        this.TGC = TGC;
        MainApplication.getInstance().putString("TGC", this.TGC);
    }

    public String getnick() {
        nick = MainApplication.getInstance().getString("nick", "");
        return nick;
    }

    public void setnick(String nick) {
        this.nick = nick;
        MainApplication.getInstance().putString("nick", this.nick);
    }

    public String getauthId() {
        authId = MainApplication.getInstance().getString("authId", "");
        return authId;
    }

    public void setauthId(String authId) {
        this.authId = authId;
        MainApplication.getInstance().putString("authId", this.authId);
    }

    public String getsecureToken() {
        secureToken = MainApplication.getInstance().getString("secureToken", "");
        return secureToken;
    }

    public void setsecureToken(String secureToken) {
        this.secureToken = secureToken;
        MainApplication.getInstance().putString("secureToken", this.secureToken);
    }

    public String getlogonStatus() {
        logonStatus = MainApplication.getInstance().getString("logonStatus", "");
        return logonStatus;
    }

    public void setlogonStatus(String logonStatus) {
        this.logonStatus = logonStatus;
        MainApplication.getInstance().putString("logonStatus", this.logonStatus);
    }

    public String getidsLoginUserIdLastTime() {
        idsLoginUserIdLastTime = MainApplication.getInstance().getString("idsLoginUserIdLastTime", "");
        return idsLoginUserIdLastTime;
    }

    public void setidsLoginUserIdLastTime(String idsLoginUserIdLastTime) {
        this.idsLoginUserIdLastTime = idsLoginUserIdLastTime;
        MainApplication.getInstance().putString("idsLoginUserIdLastTime", this.idsLoginUserIdLastTime);
    }

    public String getcustno() {
        custno = MainApplication.getInstance().getString("custno", "");
        return custno;
    }

    public void setcustno(String custno) {
        this.custno = custno;
        MainApplication.getInstance().putString("custno", this.custno);
    }


    public List<FamilylistBean> getFamilyList() {
        try {
            // Reads the raw preferences directly rather than through MainApplication's getString
            // helper. An empty value decodes to no bytes, so the ObjectInputStream constructor
            // throws EOFException, handled by the IOException branch, and the last held list is
            // returned.
            String familyListBase64 = MainApplication.getInstance().getPrefs().getString("FamilyList", "");
            LogBabyShow.d("getFamilyList:" + familyListBase64);
            byte[] base64decode = Base64.decode(familyListBase64.getBytes(), Base64.DEFAULT);

            ByteArrayInputStream bais = new ByteArrayInputStream(base64decode);
            ObjectInputStream ois = new ObjectInputStream(bais);

            // Unchecked cast; a stored null gives a null list, which getCurrentFamily tests for.
            familyList = (List<FamilylistBean>) ois.readObject();
            ois.close();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return familyList;
    }

    public void setFamilyList(List<FamilylistBean> familyList) {
        this.familyList = familyList;


        try {
            SharedPreferences sharedPreferences = MainApplication.getInstance().getPrefs();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(baos);
            // Needs FamilylistBean to be Serializable; otherwise writeObject throws
            // NotSerializableException, caught below as an IOException, and nothing is stored
            // while the field already holds the new list.
            out.writeObject(familyList);
            // Base64.DEFAULT inserts line breaks into long output; decoding with DEFAULT in the
            // getters accepts them.
            String familyListBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            LogBabyShow.d("setFamilyList:" + familyListBase64);
            editor.putString("FamilyList", familyListBase64);
            // commit writes before returning, so a getter called right after reads the new value.
            editor.commit();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public FamilylistBean getCurrentFamily() {
        // Set only by the plain IOException branch, which includes the EOFException from an empty
        // stored string on first use; a corrupt stream header lands in the
        // StreamCorruptedException branch and leaves it false, so the earlier value is returned
        // unless it is null.
        boolean readFailed = false;
        try {
            SharedPreferences sharedPreferences = MainApplication.getInstance().getPrefs();

            String currentFamilyBase64 = sharedPreferences.getString("currentFamily", "");
            LogBabyShow.d("getCurrentFamily:" + currentFamilyBase64);
            byte[] base64decode = Base64.decode(currentFamilyBase64.getBytes(), Base64.DEFAULT);

            ByteArrayInputStream bais = new ByteArrayInputStream(base64decode);
            ObjectInputStream ois = new ObjectInputStream(bais);

            // Deserialization builds a new object on each call, so changes made to a returned
            // family are not saved until setCurrentFamily is called with it.
            currentFamily = (FamilylistBean) ois.readObject();
            ois.close();

        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            readFailed = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // The fallback to the first family fires when a null was stored or nothing could be read;
        // with no family in the list, the previous value, a new FamilylistBean at start, is kept.
        // Each getFamilyList call here deserializes again.
        if ((currentFamily == null || readFailed) && getFamilyList() != null && getFamilyList().size() > 0) {
            currentFamily = getFamilyList().get(0);
        }
        return currentFamily;
    }


    public void setCurrentFamily(FamilylistBean currentFamily) {
        // Sets the field before writing, so if serialization fails the in-memory and stored values
        // differ until the next get reads storage again.
        this.currentFamily = currentFamily;
        try {
            SharedPreferences sharedPreferences = MainApplication.getInstance().getPrefs();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(baos);
            // A null argument is stored as a serialized null, which getCurrentFamily then replaces
            // with the first family in the list.
            out.writeObject(currentFamily);
            String currentFamilyBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            LogBabyShow.d("setCurrentFamily:" + currentFamilyBase64);
            editor.putString("currentFamily", currentFamilyBase64);
            editor.commit();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getIconUrl() {
        // Key "IconUrl"; key spelling and case differ from accessor to accessor, so any new
        // accessor must reuse the exact key string.
        iconUrl = MainApplication.getInstance().getString("IconUrl", "");
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        MainApplication.getInstance().putString("IconUrl", this.iconUrl);
    }

    public String getPhoneNum() {
        phoneNum = MainApplication.getInstance().getString("PhoneNum", "");
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
        MainApplication.getInstance().putString("PhoneNum", this.phoneNum);
    }

    public String getSnAccount() {
        snAccount = MainApplication.getInstance().getString("snAccount", "");
        return snAccount;
    }

    public void setSnAccount(String snAccount) {
        this.snAccount = snAccount;
        MainApplication.getInstance().putString("snAccount", this.snAccount);
    }

    public String getRegToken() {
        regToken = MainApplication.getInstance().getString("regToken", "");
        return regToken;
    }

    public void setRegToken(String regToken) {
        this.regToken = regToken;
        MainApplication.getInstance().putString("regToken", this.regToken);
    }
}
