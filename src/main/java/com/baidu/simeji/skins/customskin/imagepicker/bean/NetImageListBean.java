/*
 * Models a response with an errno code, an errmsg text and a list of DataBean groups. Each group
 * carries a tag string, a list of LangsBean entries and a list of ListBean entries, all through
 * plain getters and setters.
 */
package com.baidu.simeji.skins.customskin.imagepicker.bean;

import com.baidu.simeji.annotations.NoProguard;

import java.util.List;

@NoProguard
public class NetImageListBean {

    private int errno;
    private String errmsg;
    /**
     * Null until setData runs; getData returns whatever is held, with no empty-list default.
     */
    private List<DataBean> data;

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    @NoProguard
    public static class DataBean {

        private String tag;
        /**
         * Exposed through getLangs and setLangs rather than accessors named after multi_lang.
         */
        private List<LangsBean> multi_lang;
        private List<ListBean> list;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public List<LangsBean> getLangs() {
            return multi_lang;
        }

        public void setLangs(List<LangsBean> multi_lang) {
            this.multi_lang = multi_lang;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

}
