/*
 * Free-edition application that raises the free flag before the shared startup runs.
 */
package com.dorletec.android.iFlashcards;

public class FlashcardsAppFree extends FlashcardsApp {
    @Override
    public void onCreate() {
        FlashcardsApp app = FlashcardsApp.getApp(this);
        app.kFreeVersion = true;

        super.onCreate();
    }
}
