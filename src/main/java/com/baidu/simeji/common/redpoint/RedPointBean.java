package com.baidu.simeji.common.redpoint;

import com.baidu.simeji.annotations.NoProguard;

import java.util.List;

/**
 * A "RedPoint" server message: under data, one entry per red point with its key and value, and
 * optionally the image of its style, the container folder the image goes to and its time. Gson
 * fills it by field name.
 */
@NoProguard
public class RedPointBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    @NoProguard
    public static class DataBean {
        private String key;
        private String value;
        private String style;
        private String time;
        private String container;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public String getStyle() {
            return style;
        }

        public String getTime() {
            return time;
        }

        public String getContainer() {
            return container;
        }
    }
}
