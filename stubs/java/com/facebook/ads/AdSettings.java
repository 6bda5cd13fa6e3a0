package com.facebook.ads;

/**
 * Stand-in for Meta Audience Network's settings (not served here): keeps the data processing
 * options.
 */
public class AdSettings {
    private static String[] sDataProcessingOptions = new String[0];

    public static void setDataProcessingOptions(String[] options) {
        sDataProcessingOptions = options;
    }
}
