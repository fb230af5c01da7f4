package com.youth.banner.a;

/**
 * Stand-in for the banner library's click listener (no registry serves it), written from its
 * callers: a(int) gets the tapped image's 1-based position.
 */
public interface a_2 {

    void a(int position);
}
