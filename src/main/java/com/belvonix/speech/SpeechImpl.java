/*
 * Holds one private string field that starts empty and has no methods.
 */
package com.belvonix.speech;

public class SpeechImpl {
    private String test = "";
}
