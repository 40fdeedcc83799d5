/*
 * Holds a versioned list of entries, where each entry pairs a cpu string and a link with its own
 * version number. The outer toString embeds each entry's toString through the List, so printing a
 * LibBean prints every entry.
 */
package com.alpha.runes.bean;

import java.util.List;

public class LibBean {

    private int version;
    /**
     * The list is stored as passed, so the caller and this bean share one List, and getList hands
     * back that same reference.
     */
    private List<ListBean> list;

    public LibBean(int version, List<ListBean> list) {
        this.version = version;
        this.list = list;
    }

    public List<ListBean> getList() {
        return list;
    }

    public int getVersion() {
        return version;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "LibBean{" +
                "version=" + version +
                ", list=" + list +
                '}';
    }

    /**
     * The class is static, so entries can be built on their own, without an enclosing LibBean.
     */
    public static class ListBean {

        private String cpu;
        private String link;
        /**
         * An entry's version is separate from the outer LibBean version, and nothing here compares
         * the two.
         */
        private int version;

        public ListBean(String cpu, String link, int version) {
            this.cpu = cpu;
            this.link = link;
            this.version = version;
        }

        public String getCpu() {
            return cpu;
        }

        public String getLink() {
            return link;
        }

        public int getVersion() {
            return version;
        }

        public void setCpu(String cpu) {
            this.cpu = cpu;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        @Override
        public String toString() {
            return "ListBean{" +
                    "cpu='" + cpu + '\'' +
                    ", link='" + link + '\'' +
                    ", version=" + version +
                    '}';
        }
    }
}
