/*
 * Holds one news category as a value: an integer id plus four name strings, all set once by the
 * constructor and read through getters. With no setters an instance never changes after it is
 * built, and nothing checks the strings for null.
 */
package com.zalroto.news.bean;

/**
 * 资讯分类
 */
public class NewsType {

    private int id;

    private String name;

    private String subName;

    private String englishName;

    private String enSubName;

    public NewsType(int id, String name, String subName, String englishName, String enSubName) {
        this.id = id;
        this.name = name;
        this.subName = subName;
        this.englishName = englishName;
        this.enSubName = enSubName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubName() {
        return subName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getEnSubName() {
        return enSubName;
    }
}
