package com.belvonix.speech;

public final class R {
    private R() {
    }
}
