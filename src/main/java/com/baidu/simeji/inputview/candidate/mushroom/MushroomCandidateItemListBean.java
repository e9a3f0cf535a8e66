package com.baidu.simeji.inputview.candidate.mushroom;

import com.baidu.simeji.annotations.NoProguard;

/**
 * The toolbar setting the server gave a language family: its id and the family it is for. Gson
 * fills it by field name.
 */
@NoProguard
public class MushroomCandidateItemListBean {
    private String id;
    private String family;

    public String getId() {
        return id;
    }

    public String getFamily() {
        return family;
    }
}
