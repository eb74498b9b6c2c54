// Stand-in for the display-cutout helper library (com.c.a): the listener for the cutout answer.
package com.c.a.c;

import com.c.a.a.a_2;

public interface d {
    void a(a_2 info);
}
