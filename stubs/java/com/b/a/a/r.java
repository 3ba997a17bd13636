// Stand-in for a method annotation of an outside library that StoryUpload carries. Nothing here
// reads it.
package com.b.a.a;

public @interface r {
}
