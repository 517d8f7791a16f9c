/*
 * Plain record linking an id, a userId and a managerId with a text field named recoder. Each
 * setter stores its value as given, and each getter returns it unchanged.
 */
package com.lanrenia.entity;

public class RemerberEntity {
    private int id,userId,managerId;
    private String recoder;

    public void setId(int id) {
        this.id = id;
    }

    public void setRecoder(String recoder) {
        this.recoder = recoder;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setManagerId(int managerId) {
        this.managerId = managerId;
    }

    public int getId() {
        return id;
    }

    public String getRecoder() {
        return recoder;
    }

    public int getUserId() {
        return userId;
    }

    public int getManagerId() {
        return managerId;
    }
}
