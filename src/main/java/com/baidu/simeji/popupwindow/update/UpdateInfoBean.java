/*
 * An app-update notice that Gson parses from JSON, that can be checked and stored in user prefs,
 * and that passes between components as a Parcelable. optUpdateBean checks a parsed bean, saves
 * the result and the raw JSON, and returns the bean only if it passed. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.baidu.simeji.popupwindow.update;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.annotations.NoProguard;
import com.google.gson.Gson;

import prefs.UserPreference;

@NoProguard
public class UpdateInfoBean implements Parcelable {

    /**
     * The value of forced that marks an update as mandatory.
     */
    public static final int FORCE = 1;
    private String title; // 标题
    private String summary; // 描述
    private String cancel; // 取消按钮文案
    private String ok;// 确定按钮文案
    private String url;// 下载地址

    private int code;// 版本号
    private int forced;//1强制

    /**
     * The parameter cancle fills cancel, and force fills forced.
     */
    public UpdateInfoBean(String title, String summary, String cancle, String ok, String url, int code, int force) {
        this.title = title;
        this.summary = summary;
        this.cancel = cancle;
        this.ok = ok;
        this.url = url;
        this.code = code;
        this.forced = force;
    }

    /**
     * A bean passes when its code is above 487, its title is null or at most 50 characters, ok is
     * non-empty, and summary is 1 to 300 characters. For example, code 488 with a null title, ok
     * "Update" and a 120-character summary passes.
     */
    private static boolean checkDataCorrect(UpdateInfoBean data) {
        if (data == null) {
            return false;
        }
        // Only versions newer than this build (487) are accepted
        if (data.code <= 487) {
            return false;
        }
        // A null title is allowed, but a 51-character title fails.
        if (data.title != null && data.title.length() > 50) {
            return false;
        }
        if (TextUtils.isEmpty(data.ok)) {
            return false;
        }
        // The emptiness check comes before the length check, so a null summary returns false here
        // instead of failing on length().
        if (TextUtils.isEmpty(data.summary)) {
            return false;
        }
        if (data.summary.length() > 300) {
            return false;
        }
        return true;
    }

    public static UpdateInfoBean optUpdateBean(String json) {
        Gson gson = new Gson();
        UpdateInfoBean data = gson.fromJson(json, UpdateInfoBean.class);

        boolean correct = checkDataCorrect(data);
        // Both prefs are overwritten on every call, so invalid input clears any bean saved before.
        UserPreference.putBoolean(App.requireInstance(), "key_update_keyboard_show", correct);
        UserPreference.putString(App.requireInstance(), "key_update_keyboard_dialog", correct ? json : "");
        return correct ? data : null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public String getCancel() {
        return cancel;
    }

    /**
     * True only for a non-empty cancel text.
     */
    public boolean getCancleVisiable() {
        return !TextUtils.isEmpty(cancel);
    }

    public int getCode() {
        return code;
    }

    public int getForce() {
        return this.forced;
    }

    public String getOk() {
        return ok;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    /**
     * True only for a non-empty title.
     */
    public boolean getTitleVisiable() {
        return !TextUtils.isEmpty(title);
    }

    public String getUrl() {
        return url;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setForce(int forced) {
        this.forced = forced;
    }

    public void setOk(String okMessage) {
        ok = okMessage;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor: five strings, then
        // code, then forced.
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(cancel);
        dest.writeString(ok);
        dest.writeString(url);
        dest.writeInt(code);
        dest.writeInt(forced);
    }

    public static final Creator<UpdateInfoBean> CREATOR = new Creator<UpdateInfoBean>() {
        @Override
        public UpdateInfoBean createFromParcel(Parcel source) {
            return new UpdateInfoBean(source);
        }

        @Override
        public UpdateInfoBean[] newArray(int size) {
            return new UpdateInfoBean[size];
        }
    };

    /**
     * Reads the fields in the same order that writeToParcel wrote them.
     */
    protected UpdateInfoBean(Parcel in) {
        this.title = in.readString();

        this.summary = in.readString();

        this.cancel = in.readString();

        this.ok = in.readString();

        this.url = in.readString();

        this.code = in.readInt();

        this.forced = in.readInt();
    }
}
