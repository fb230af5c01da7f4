package com.mob.a;

/**
 * Stand-in for the share service's product description (no registry serves it), written from
 * its one implementer d_2: a() the product name, b() its key, c() its version.
 */
public interface b_2 {

    String a();

    String b();

    int c();
}
