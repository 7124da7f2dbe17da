// Stand-in for Instabug (problem reports): keeps the identified user and data, and counts the
// times the report prompt was shown.
package com.instabug.library;

public final class Instabug {
    private static String userName, userEmail, userData;
    private static int showCount;

    private Instabug() {}

    public static void show() { showCount++; }

    public static void identifyUser(String name, String email) {
        userName = name;
        userEmail = email;
    }

    public static void setUserData(String data) { userData = data; }

    public static void logoutUser() { userName = userEmail = userData = null; }

    public static String getUserName() { return userName; }
    public static String getUserEmail() { return userEmail; }
    public static String getUserData() { return userData; }
    public static int getShowCount() { return showCount; }
}
