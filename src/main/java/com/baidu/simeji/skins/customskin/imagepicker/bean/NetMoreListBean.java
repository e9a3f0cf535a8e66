/*
 * Models a response with errno, errmsg and a single DataBean holding a total count and one list of
 * ListBean entries, unlike NetImageListBean, whose data is a list of groups.
 */
package com.baidu.simeji.skins.customskin.imagepicker.bean;

import com.baidu.simeji.annotations.NoProguard;

import java.util.List;

@NoProguard
public class NetMoreListBean {

    private int errno;
    private String errmsg;
    private DataBean data;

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

        /**
         * An int field, so it reads 0 when never set, which cannot be told apart from a real zero.
         */
        private int total;
        private List<ListBean> list;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }
}
