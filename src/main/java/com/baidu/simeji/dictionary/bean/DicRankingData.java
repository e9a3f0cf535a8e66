/*
 * Holds one dictionary ranking entry, filled from JSON through the Gson field names and
 * serializable with Java serialization. Two entries count as equal when either their guid or their
 * id matches, and hashCode returns a constant to stay consistent with that.
 */
package com.baidu.simeji.dictionary.bean;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.baidu.simeji.annotations.NoProguard;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.ref.WeakReference;

@NoProguard
public class DicRankingData implements Serializable, Comparable {

    public static final String TREND = "trending";
    public static final String TOP = "top";
    public static final String LATEST = "latest";
    public static final String NO_RANK = "norank";

    @SerializedName("guid")
    public String mGuid;
    @SerializedName("id")
    public String mId;
    @SerializedName("candidate")
    public String mCandidate;
    @SerializedName("stroke")
    public String mStroke;
    @SerializedName("markNum")
    public int mMarkNum;
    @SerializedName("isMark")
    public boolean mIsMarked;
    @SerializedName("isLocal")
    public boolean mIsLocal;

    /**
     * createTime, rankType and rankNum have no SerializedName, so Gson uses the field names
     * themselves.
     */
    public long createTime;

    public String rankType = "";
    public int rankNum = 0;
    /**
     * Transient fields are skipped by Java serialization and by Gson's default settings, so they
     * hold only local, in-memory state.
     */
    public transient boolean mIsOwnAdd;

    /**
     * Defaults to Integer.MAX_VALUE, the largest int.
     */
    public transient int mRanking = Integer.MAX_VALUE;
    /**
     * A weak reference, so this entry does not keep the view alive.
     */
    public transient WeakReference<TextView> sharedTv;

    @Override
    public int compareTo(@NonNull Object o) {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // TextUtils.equals treats two nulls as equal, so two entries with null guids compare equal
        // even if their ids differ.
        if (obj instanceof DicRankingData) {
            return TextUtils.equals(mGuid, ((DicRankingData) obj).mGuid)
                    || TextUtils.equals(mId, ((DicRankingData) obj).mId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equality matches on either the guid or the id, so no single field can feed the hash;
        // a constant keeps equal items in the same bucket.
        return 0;
    }
}
