// Stand-in for the WeChat SDK's web page media object (outside SDK, not in this project): the
// link a shared message points to.
package com.e.a.b.e;

public class ag {
    /** The page URL. */
    public String a;
}
