/*
 * Holds an account email and password pair as read from the stored preferences.
 */
package com.dorletec.android.iFlashcards;

public class CalvoVelAccountDetails {
    public String email;
    public String password;

    public CalvoVelAccountDetails(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
