package com.zalroto.config;

public class AppState {
    private static int counter;
    public static int getCounter() {
        return counter;
    }
    public static void setCounter(int counter) {
        AppState.counter = counter;
    }

}
