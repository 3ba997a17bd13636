// Stand-in for a class annotation of an outside library that StoryUpload carries (its element b
// as used there). Nothing here reads it.
package com.b.a.a;

public @interface s {
    boolean b() default false;
}
