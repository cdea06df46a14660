/*
 * Meeting room record filled by Gson through its two String fields; Gson writes the fields
 * directly, so parsing does not need the setters.
 */
package com.garbeno.yzfgwoa.bean;

/**
 * 会议室（由Gson填充）
 */
public class RoomInfo {

    private String id;
    private String roomname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }
}
