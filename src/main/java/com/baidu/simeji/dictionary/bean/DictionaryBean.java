package com.baidu.simeji.dictionary.bean;

import com.baidu.simeji.annotations.NoProguard;

import java.util.List;

/**
 * The dictionary list the server answers: errno, and under data the list's md5 and one entry per
 * language with the url and md5 of its system and emoji dictionaries. Gson fills it by field
 * name.
 */
@NoProguard
public class DictionaryBean {
    private int errno;
    private DataEntity data;

    public int getErrno() {
        return errno;
    }

    public DataEntity getData() {
        return data;
    }

    @NoProguard
    public static class DataEntity {
        private String md5;
        private List<ListEntity> list;

        public String getMd5() {
            return md5;
        }

        public List<ListEntity> getList() {
            return list;
        }

        @NoProguard
        public static class ListEntity {
            private String language;
            private FileEntity sys;
            private FileEntity emoji;

            /** An entry with no files, for a language the list doesn't name. */
            public static ListEntity getDefaultListEntity() {
                return new ListEntity();
            }

            public String getLanguage() {
                return language;
            }

            public void setLanguage(String language) {
                this.language = language;
            }

            public FileEntity getSys() {
                return sys;
            }

            public FileEntity getEmoji() {
                return emoji;
            }

            @NoProguard
            public static class FileEntity {
                private String url;
                private String md5;

                public String getUrl() {
                    return url;
                }

                public String getMd5() {
                    return md5;
                }
            }
        }
    }
}
