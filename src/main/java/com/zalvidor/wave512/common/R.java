package com.zalvidor.wave512.common;

public final class R {
    private R() {
    }
}
