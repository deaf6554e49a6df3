/*
 * Holds the push device token and the QR seat-assignment user number for the whole process,
 * through plain getters and setters that accept any value, null included.
 */
package com.kt.android.PolytechnicUniversity;

public class Application extends android.app.Application {

    private String token;   // 푸시 디바이스 토큰
    private String userSno; // QR 좌석배정 사용자 번호

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserSno() {
        return userSno;
    }

    public void setUserSno(String userSno) {
        this.userSno = userSno;
    }
}
