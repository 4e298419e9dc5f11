/*
 * Holds an integer id paired with a name, both public and set once in the constructor.
 */
package com.garsavel.online_study.model;

public class MSSPBean {
    public int id;
    public String name;

    public MSSPBean(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
